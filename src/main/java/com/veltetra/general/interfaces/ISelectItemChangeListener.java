package com.veltetra.general.interfaces;

import com.veltetra.obd.preference.Profile;

//
// ISelectItemChangeListener - Called when an item has been changed
//
public interface ISelectItemChangeListener 
{
	/**
	 * NewProfile is the profile that has just become the selection.
	 */
	void OnNewItemSelected(Profile NewProfile);
}
