/*
 * Edits three vehicle limits, maximum speed, maximum RPM and redline RPM, through titled text
 * fields. The handles are looked up from the inflated layout and filled from the current vehicle,
 * and each edit is parsed as an integer and written back to that vehicle.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.util.AttributeSet;

import com.veltetra.R;
import com.veltetra.obd.preference.Vehicle;
import com.jalnenix.ui.widgets.TitleEditTextView;

public class DisplayScreen extends ScreenBase
{
	private TitleEditTextView MaxSpeed = null;
	private TitleEditTextView MaxRPM = null;
	private TitleEditTextView RedLineRPM = null;
	
	public DisplayScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setBackgroundDrawable(null);
		MaxSpeed = null;
		MaxRPM = null;
		RedLineRPM = null;
	}
	@Override
	public void OnValueChanged(Object O)
	{
		// O must be one of the three edit views: it is cast before the identity checks, and any
		// other TitleEditTextView changes nothing.
		Vehicle V = GetCurrentVehicle();
		// An emptied field keeps the value stored; the fields take digits only.
		if (((TitleEditTextView) O).getText().length() == 0)
			return;
		if (O == MaxSpeed)
		{
			V.SetMaxSpeed(Integer.parseInt(MaxSpeed.getText().toString()));
		}
		else if (O == MaxRPM)
		{			
			V.SetMaxRPM(Integer.parseInt(MaxRPM.getText().toString()));
		}
		else if (O == RedLineRPM)
		{			
			V.SetRedlineRPM(Integer.parseInt(RedLineRPM.getText().toString()));
		}
	}
	@Override
	protected void SetUpViewHandles()
	{
		MaxSpeed = (TitleEditTextView)findViewById(R.id.tt_maxspeed);
		MaxRPM = (TitleEditTextView)findViewById(R.id.tt_maxrpm);
		RedLineRPM = (TitleEditTextView)findViewById(R.id.tt_redlinerpm);
		SetupTextEdits(MaxSpeed, true);
		SetupTextEdits(MaxRPM, true);		
		SetupTextEdits(RedLineRPM, true);		
	}
	@Override
	protected void OnUpdateDisplayValues()
	{
		Vehicle V = GetCurrentVehicle();
		// Concatenating with an empty string turns each int into its decimal text for the field.
		MaxSpeed.setText("" + V.GetMaxSpeed());
		MaxRPM.setText("" + V.GetMaxRPM());
		RedLineRPM.setText("" + V.GetRedLineRPM());

	}

}
