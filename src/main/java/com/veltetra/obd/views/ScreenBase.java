/*
 * Abstract base for profile detail screens: it receives the selected profile through
 * OnNewItemSelected, stores it and asks the subclass to refresh its displayed values. After
 * inflation it takes focus and lets the subclass look up its child views.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veltetra.R;
import com.veltetra.general.interfaces.ISelectItemChangeListener;
import com.veltetra.obd.preference.Profile;
import com.veltetra.obd.preference.Vehicle;
import com.jalnenix.ui.navigation.interfaces.IOnChangeListener;
import com.jalnenix.ui.widgets.TitleEditTextView;

public abstract class ScreenBase  extends FrameLayout implements IOnChangeListener,ISelectItemChangeListener
{
	
	private Profile CurrProfile = null;
	
	public ScreenBase(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	
	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		setBackgroundDrawable(null);
		
		CurrProfile = null;
	}

	
	@Override
	public void onFinishInflate()
	{
		setFocusable(true);
		setFocusableInTouchMode(true); 
		requestFocus();

		SetUpViewHandles();
	}
	
	
	
	@Override
	public void OnNewItemSelected(Profile P)
	{
		CurrProfile = P;
		OnUpdateDisplayValues();
	}
	
	
	/**
	 * Retrieve the current selected vehicle
	 * @return the vehicle of the current profile
	 */
	protected Vehicle GetCurrentVehicle()
	{
		// Throws if called before any profile has been selected, since the stored profile starts
		// as null and is cleared on detach.
		return CurrProfile.GetVehicle();
	}
	
	
	protected void SetupTextEdits(TitleEditTextView TE, boolean OnlyDigits)
	{
		if( OnlyDigits )
			TE.SetDigitsOnly();
		
		// This screen becomes the change listener for each edit it sets up.
		TE.SetOnChangeListener(this);
		TE.SetEmptyDisplayString(getContext().getResources().getString(R.string.T_NoValueEntered));
	}
	
	

	protected abstract void OnUpdateDisplayValues();	
	protected abstract void SetUpViewHandles();
}
