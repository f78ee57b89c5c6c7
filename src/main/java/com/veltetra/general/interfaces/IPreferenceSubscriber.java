package com.veltetra.general.interfaces;

//*****************************************************************************
//
//  Title       :   IPreferenceSubscriber.java
//  Description :	This allows a user to get a preference change
//
//*****************************************************************************
public interface IPreferenceSubscriber 
{
	/**
	 * Called with no arguments; the subscriber must read the new values itself.
	 */
	void OnPreferenceChanged();
}
