/*
 * Scopes SharedPreferences keys to one profile by putting the profile's number in front of each
 * key, so profile 2's "MAXSPEED" is stored as "2MAXSPEED". Reads go straight to the preferences.
 * Writes go through an editor that OpenEditor creates and CommitEditor saves.
 */
package com.veltetra.obd.preference;

import android.content.SharedPreferences;

public class PreferenceHelper {

	private String PROFILE_ID_TAG = null;
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor Ed = null;
	
	public PreferenceHelper(int Id, SharedPreferences prefs)
	{
		PROFILE_ID_TAG=""+Id;
		this.prefs=prefs;

	}
	public void OpenEditor()
	{
		// Each call replaces the editor, and uncommitted writes made through the old editor are
		// lost.
		Ed = prefs.edit();
	}
	public void CommitEditor()
	{
		Ed.commit();
	}

	public void PutString(String Key, String Value)
	{
		// Requires OpenEditor first, because Ed is null until then.
		Ed.putString(PROFILE_ID_TAG+Key, Value);
	}
	public String GetString(String Key, String DefaultValue)
	{
		return prefs.getString(PROFILE_ID_TAG+Key, DefaultValue);
	}
	
	public void PutInt(String Key, int Value)
	{
		Ed.putInt(PROFILE_ID_TAG+Key, Value);
	}
	public int GetInt(String Key, int DefaultValue)
	{
		return prefs.getInt(PROFILE_ID_TAG+Key, DefaultValue);
	}
	
	public void PutFloat(String Key, float Value)
	{
		Ed.putFloat(PROFILE_ID_TAG+Key, Value);
	}
	public float GetFloat(String Key, float DefaultValue)
	{
		return prefs.getFloat(PROFILE_ID_TAG+Key, DefaultValue);
	}
}
