/*
 * Lets the user edit the current vehicle's make and model, and shows its VIN. SetUpViewHandles
 * finds the three fields in the layout and makes make and model editable. OnUpdateDisplayValues
 * fills the fields from GetCurrentVehicle. OnValueChanged writes an edited field back to that
 * vehicle.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.util.AttributeSet;

import com.veltetra.R;
import com.veltetra.general.interfaces.ISelectItemChangeListener;
import com.veltetra.obd.preference.Vehicle;
import com.jalnenix.ui.widgets.TitleEditTextView;
import com.jalnenix.ui.widgets.TitleTextView;

public class VehicleScreen extends ScreenBase implements ISelectItemChangeListener {

	private TitleEditTextView Make = null;
	private TitleEditTextView Model = null;
	private TitleTextView Vin = null;

	public VehicleScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setBackgroundDrawable(null);
		Make = null;
		Model = null;
		Vin = null;
	}

	@Override
	protected void SetUpViewHandles() {
		Make = (TitleEditTextView) findViewById(R.id.tt_make);
		Model = (TitleEditTextView) findViewById(R.id.tt_model);
		Vin = (TitleTextView) findViewById(R.id.tt_vin);

		// Only make and model are set up for editing. The VIN is display-only.
		SetupTextEdits(Make, false);
		SetupTextEdits(Model, false);

	}

	@Override
	public void OnValueChanged(Object Source) {
		Vehicle V = GetCurrentVehicle();

		// Matches the source by identity against the field references. Other sources change
		// nothing, and the VIN is never written back.
		if (Source == Make) {

			V.SetMake(Make.getText().toString());
		} else if (Source == Model) {
			V.SetModel(Model.getText().toString());

		}

	}

	@Override
	protected void OnUpdateDisplayValues() {
		Vehicle V = GetCurrentVehicle();

		Make.setText(V.GetMakeString());
		Model.setText(V.GetModelString());
		Vin.setText(V.GetVinNumber());
	}

}
