/*
 * Builds Android preference hierarchies in code. A subclass overrides DoBuildPreferenceScreen and
 * adds entries to whatever group is on top of a stack whose bottom is the root screen. OpenGroup
 * adds a category or sub-screen to the current top and pushes it, so later entries nest inside it
 * until CloseGroup pops it. AddTextEdit wraps an object field in a PreferenceValue, shows its
 * current text as the summary, and attaches a shared listener that writes edits back through that
 * value.
 */
package com.veltetra.obd.preference.ui;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.veltetra.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

/**
 * Preference screen builder class. Derive from this if you like to represent a object as a preference screen
 */
public class PreferenceBuilder
{
	private static final String											NO_PREF_TAG			= "NO_PREF_";
	public static final int													CATEGORY_GROUP	= 0;
	public static final int													CATEGORY_SUBSCREEN = 1;

	private PreferenceActivity															PrefActivity	= null;
	private Stack<PreferenceGroup>													CurrentPref		= null;
	private PrefChangelistener															DefaultChangeListsner = new PrefChangelistener();
	
	
	/**
	 * Builds a preference screen on the given preference activity with the given preference screen as root node.
	 * 
	 * @param PrefActivity
	 * @param Screen
	 */
	public final void BuildPreferenceScreen(PreferenceActivity PrefActivity, PreferenceScreen Screen)
	{
		this.PrefActivity = PrefActivity;
		this.CurrentPref = new Stack<PreferenceGroup>();
		this.CurrentPref.push(Screen);
		DoBuildPreferenceScreen();
	}

	public final void BuildPreferenceScreen(PreferenceBuilder Builder)
	{
		// Lets a nested builder continue inside another builder's current top group, so its
		// entries land under whatever group the caller left open. The caller must already have
		// been built, or its stack is null.
		this.PrefActivity = Builder.PrefActivity;
		this.CurrentPref = new Stack<PreferenceGroup>();
		this.CurrentPref.push(Builder.CurrentPref.peek());
		DoBuildPreferenceScreen();
	}

	
	protected void DoBuildPreferenceScreen()
	{
		
	}
	
	protected boolean IsPreferenceField(Field F)
	{
		// Any field whose name contains NO_PREF_ anywhere is excluded, e.g. NO_PREF_VinNumber.
		return ! F.getName().contains(NO_PREF_TAG);
	}
	
	protected void OpenGroup(String Title, String Summary, int Type) throws IllegalArgumentException 
	{
		switch (Type)
		{
			case CATEGORY_GROUP:
				AddCategory(Title, Summary);
				break;
			case CATEGORY_SUBSCREEN:
				AddSubScreen(Title, Summary);
				break;
			// Unknown types are rejected before the stack is touched, so they never leave an
			// unmatched push.
			default: throw new IllegalArgumentException("Illegal group category");
		}
	}
	
	protected void CloseGroup()
	{
		// Must pair with an earlier OpenGroup; if the root is popped too, the next peek or pop
		// throws EmptyStackException.
		CurrentPref.pop();
	}

	protected void AddTextEdit(Object O, Field F) throws IllegalArgumentException, SecurityException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException
	{
		PreferenceValue Val = new PreferenceValue(O, F);
		String CurrentValue = Val.GetCurrentValue();
		String Name = Val.GetName();
		// An empty value, e.g. a red line of 0 rendered as "", gets the txt_no_value_set text
		// instead of a blank summary.
		if (CurrentValue.length() == 0)
		{
			CurrentValue = PrefActivity.getResources().getString(R.string.txt_no_value_set);
		}
		AssociatedEditTextPreference Te = new AssociatedEditTextPreference(Val, PrefActivity);
		SetPreferenceValues(Te, Name, CurrentValue);
		// This listener is attached only here, which is why it can cast every preference it
		// receives to AssociatedEditTextPreference.
		Te.setOnPreferenceChangeListener(DefaultChangeListsner);
	}
	
	
	
	protected String getString(int ResId)
	{
		return PrefActivity.getResources().getString(ResId);
	}

	private void AddCategory(String Title, String Summary)
	{
		PreferenceCategory PC = new PreferenceCategory(PrefActivity);
		SetPreferenceValues(PC, Title, Summary);
		AddPreference(PC);
		CurrentPref.push(PC);
	}
	
	private void AddSubScreen(String Title, String Summary)
	{
		PreferenceScreen SubScreen = PrefActivity.getPreferenceManager().createPreferenceScreen(PrefActivity);
		SetPreferenceValues(SubScreen, Title, Summary);
		AddPreference(SubScreen);
		CurrentPref.push(SubScreen);
	}
	
	
	
	
	
	private void SetPreferenceValues(Preference P, String Title, String Summary)
	{
		if ((Title != null) && (Title.length() > 0))
		{
			P.setTitle(Title);
		}
		if ((Summary != null) && (Summary.length() > 0))
		{
			P.setSummary(Summary);
		}
		CurrentPref.peek().addPreference(P);
	}

	private void AddPreference(Preference P)
	{
		CurrentPref.peek().addPreference(P);
	}

	
	
	
	class PrefChangelistener implements Preference.OnPreferenceChangeListener
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			if (newValue instanceof String)
			{
				AssociatedEditTextPreference T = (AssociatedEditTextPreference)preference;
				T.GetAssociatedValue().SetCurrentValue((String) newValue);
				// The summary is re-read through the getter rather than set to the typed text, so
				// it shows the formatted result; e.g. typing 7000 for MaxRPM shows "7000 rpm".
				T.setSummary(T.GetAssociatedValue().GetCurrentValue());
			}
			// Returning true lets the EditTextPreference store the new value as well.
			return true;
		}

	}
}
