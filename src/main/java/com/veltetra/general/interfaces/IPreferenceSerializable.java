package com.veltetra.general.interfaces;

import android.content.SharedPreferences;

//*****************************************************************************
//
//  Title       :   IPreferenceSerializable
//  Description :	Enables a class to save and restore state
//
//*****************************************************************************
//
// IPreferenceSerializable
public interface IPreferenceSerializable
{
	//
	// Write the Data to a shared preference
	void  SaveState(SharedPreferences Preference);
	//
	// Read the Data from the shared preference
	void  RestoreState(SharedPreferences Preference);
}
