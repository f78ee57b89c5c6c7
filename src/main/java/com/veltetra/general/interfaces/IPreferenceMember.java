package com.veltetra.general.interfaces;

//*****************************************************************************
//
//  Title       :   IPreferenceMember
//  Description :	This is called to Register / UnRegister servers
//
//*****************************************************************************
public interface IPreferenceMember 
{
	//
	// Register a subscriber 
	public void RegisterSubscriber(IPreferenceService Subscriber);
	//
	// UnRegister a subscriber
	public void UnRegisterSubscriber(IPreferenceService Subscriber);
}
