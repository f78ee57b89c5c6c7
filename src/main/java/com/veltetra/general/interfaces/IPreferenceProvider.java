package com.veltetra.general.interfaces;

import android.content.SharedPreferences;

//
// IPreferenceProvider - Returns the preference
//
public interface IPreferenceProvider 
{
	// 
	// Get the preference 
	SharedPreferences GetPreference();
}
