/*
 * Adds two things to the profile adapter: a pluggable SharedPreferences source and a set of
 * serializable members that are restored and saved together. A provider must be attached, and at
 * least one member registered, before RestoreSerializedState or SaveSerializedState runs, since
 * both use the list and the preferences directly. Member changes reported by profiles go through
 * PreferenceChanged to the adapter's notifications.
 */
package com.veltetra.obd.preference;

import android.content.SharedPreferences;

import com.veltetra.general.interfaces.IPreferenceMember;
import com.veltetra.general.interfaces.IPreferenceProvider;
import com.veltetra.general.interfaces.IPreferenceSerializable;
import com.veltetra.general.interfaces.IPreferenceService;

import java.util.ArrayList;

public class PreferenceService extends PreferenceAdapter implements IPreferenceService {
	
	private IPreferenceProvider Provider = null;	
	private ArrayList<IPreferenceSerializable> Serializables = null;
	
	public void AttachPreferenceProvider(IPreferenceProvider P) {
		Provider = P;
	}
	/**
	 * Clears whichever provider is attached. The argument is not compared.
	 */
	public void DetachPreferenceProvider(IPreferenceProvider P) {
		Provider = null;
	}
	public SharedPreferences GetPreference() {
		return (Provider!=null) ? Provider.GetPreference() : null;
	}
	@Override
	public void RegisterSerializable(IPreferenceSerializable A) {
		if(Serializables==null)
		{
			Serializables = new ArrayList<IPreferenceSerializable>();
		}	
		// Duplicates are ignored, so each member restores and saves once per pass.
		if(!Serializables.contains(A))
		{
			Serializables.add(A);
		}
	}
	@Override
	public void UnRegisterSerializable(IPreferenceSerializable A) {
		if((Serializables!=null)&&(Serializables.contains(A)))
		{
			Serializables.remove(A);
		}	
	}
	public void RestoreSerializedState()
	{
		SharedPreferences Prefs = GetPreference();
		for(IPreferenceSerializable I : Serializables)
		{
			I.RestoreState(Prefs);
		}			
	}
	public void SaveSerializedState()
	{
		SharedPreferences Prefs = GetPreference();
		// Everything is wiped first, so keys from deleted profiles or unregistered members do not
		// survive. Every member must write its full state in this pass.
		Prefs.edit().clear().commit();
		for(IPreferenceSerializable I : Serializables)
		{
			I.SaveState(Prefs);
		}			
	}
	@Override
	public void OnMemberChanged(IPreferenceMember M) {
		PreferenceChanged();
	}
}
