package com.veltetra.obd.preference.ui;

import android.content.Context;
import android.preference.EditTextPreference;

/**
 * Simple class, that associates a preference value object with an EditTextPreference
 * @see PreferenceValue
 */
class AssociatedEditTextPreference extends EditTextPreference
{
	private PreferenceValue Val = null;
	
	public AssociatedEditTextPreference(PreferenceValue V, Context context)
	{
		super(context);
		Val = V;
	}
	
	/**
	 * Gets the preference value associated to this EditTextPreference
	 */
	public PreferenceValue GetAssociatedValue()
	{
		return Val;
	}
}
