package com.veltetra.general.interfaces;

//*****************************************************************************
//
//  Title       :   IPreferenceService
//  Description :	IPreferencenService - Notification of a preference change
//
//*****************************************************************************
//
// IPreferenceService - This manages the preferences. This can be used by the 
// activity
public interface IPreferenceService
{
	//
	// Register a class to receive preference changes
	void RegisterSubscriber(IPreferenceSubscriber Subscriber);
	//
	// UnRegister a class to receive preference changes
	void UnRegisterSubscriber(IPreferenceSubscriber Subscriber);
	//
	// Register / UnRegister a class to save / restore preferences
	void RegisterSerializable(IPreferenceSerializable Subscriber);
	/**
	 * Registered serializables are the ones asked to save and restore their state to preferences.
	 */
	void UnRegisterSerializable(IPreferenceSerializable Subscriber);
	//
	// Called when a member has changed
	void OnMemberChanged(IPreferenceMember Member);
}
