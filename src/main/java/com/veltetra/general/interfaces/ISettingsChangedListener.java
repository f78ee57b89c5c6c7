package com.veltetra.general.interfaces;

//
//	ISettingsChangedListener - This handles the preference changed callback
//
public interface ISettingsChangedListener 
{
	//
	// This is signalled when settings are changed
	void  OnSettingsChanged();
}
