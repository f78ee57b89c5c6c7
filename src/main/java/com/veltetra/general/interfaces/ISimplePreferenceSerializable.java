package com.veltetra.general.interfaces;

import com.veltetra.obd.preference.PreferenceHelper;

//*****************************************************************************
//
//  Title       :   ISimplePreferenceSerializable
//  Description :	Enables a class to save and restore state
//
//*****************************************************************************
//
// ISimplePreferenceSerializable
//
public interface ISimplePreferenceSerializable  extends IPreferenceMember
{
	//
	// Write the Data to a shared preference
	void  SaveState(PreferenceHelper Preference);
	//
	// Read the Data from the shared preference
	void  RestoreState(PreferenceHelper Preference);
	
}
