/*
 * Builds a profile's preference sub-screen, titled with the vehicle's make and model and
 * summarised by its VIN. A VehiclePreferenceScreen then adds the vehicle settings inside it.
 */
package com.veltetra.obd.preference.ui;

import com.veltetra.R;
import com.veltetra.obd.preference.Profile;
import com.veltetra.obd.preference.Vehicle;

/**
 * Creates a preference screen for manipulation of a given profile object
 */
public class ProfilePreferenceScreen extends PreferenceBuilder
{
	Profile P = null;
	
	public ProfilePreferenceScreen(Profile P)
	{
		this.P = P;
	}
	
	@Override
	public void DoBuildPreferenceScreen()
	{
		Vehicle V = P.GetVehicle();
		String Title = GetTitleString(V.GetMakeString(), V.GetModelString());
		
		OpenGroup(Title, V.GetVinNumber(), CATEGORY_SUBSCREEN);
		
		// add the vehicle setting category
		VehiclePreferenceScreen VehiclePrefScreen = new VehiclePreferenceScreen(V);
		// The sub-screen opened above stays on the stack, so the vehicle builder's entries nest
		// inside it.
		VehiclePrefScreen.BuildPreferenceScreen(this);
	}
	
	private String GetTitleString( String Make, String Model)
	{
		String Rtn;
		if ((Make.length() > 0) || (Model.length() > 0))
		{
			// E.g. make "" and model "X" give "X"; if both are empty, the title falls back to
			// txt_enter_make.
			Rtn = Make + (Make.length() > 0 ? " " : "") + Model;
		}
		else
		{
			Rtn = getString(R.string.txt_enter_make);
		}
		return Rtn;
	}
}
