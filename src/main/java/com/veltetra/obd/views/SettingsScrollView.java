/*
 * Builds a vertical stack of SettingsSet views, one per group of choices (length, volume,
 * temperature, torque and history chart delay), with each choice pre-selected from the values
 * OBDPreference holds when the view is built. BuildGroups produces plain SettingsGroup models,
 * SetUpUI turns each into a SettingsSet child, and onMeasure and onLayout stack those children top
 * to bottom at full width. One shared listener is handed to every set, so a change in any group
 * runs UpdateSettings, which walks every child's members and writes each selected id back to
 * OBDPreference.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenix.clerks.StringClerk;
import com.veltetra.R;
import com.veltetra.general.interfaces.ISettingsChangedListener;
import com.veltetra.obd.preference.OBDPreference;

import java.util.ArrayList;

public class SettingsScrollView extends ViewGroup
{

	/**
	 * Model for one titled group; each inner list in Members later becomes one ToggleControl
	 * inside the SettingsSet built from it.
	 */
	public static class SettingsGroup
	{
		public String Title = null ;
		
		ArrayList<ArrayList<SettingsSet.ToggleMember>> Members =
							new ArrayList<ArrayList<SettingsSet.ToggleMember>>() ;
		
		public void SetTitle(String Title)
		{
			this.Title = Title;
		}
		
		/**
		 * Wraps the single member in its own inner list, so it gets its own ToggleControl rather
		 * than sharing one with other members.
		 */
		public void AddMember(SettingsSet.ToggleMember Member)
		{
			ArrayList<SettingsSet.ToggleMember> Group = new ArrayList<SettingsSet.ToggleMember>() ;
			Group.add(Member) ;
			Members.add(Group) ;
		}
		
		/**
		 * Stores the caller's list itself, so later changes the caller makes to it are seen when
		 * SetUpUI reads Members.
		 */
		public void AddMemberGroup(ArrayList<SettingsSet.ToggleMember> MemberGroup)
		{
			Members.add(MemberGroup) ;
		}
	}
	
	/**
	 * Field initializers run after super(context, attrs) returns and before the rest of the
	 * constructor, so this is already non-null when the constructor passes it to SetUpUI. A change
	 * in any group reruns UpdateSettings, which re-reads all groups.
	 */
	private ISettingsChangedListener Listener = new ISettingsChangedListener()
	{
		public void OnSettingsChanged()
		{
			UpdateSettings() ;
		}
	};
	
	public SettingsScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		SetUpUI(Listener) ;
	}

	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

	}
	
	/**
	 * Children are added in BuildGroups order, and UpdateSettings relies on every child being a
	 * SettingsSet.
	 */
	private void SetUpUI(ISettingsChangedListener Listener)
	{
		ArrayList<SettingsGroup> Groups = BuildGroups() ;
		
		int Cnt = Groups.size() ;
		SettingsGroup G ;
		
		for (int GroupNo=0; GroupNo<Cnt; GroupNo++)
		{
			G = Groups.get(GroupNo) ;
			
			SettingsSet Set = new SettingsSet(getContext(), null) ;
			Set.SetTitle(G.Title); 
			// Must come before AddToggleMember, because the list overload hands the set's current
			// listener to each ToggleControl as it is created; controls added earlier would not
			// get it.
			Set.SetSettingsChangedListener(Listener);
			
			int MemCnt = G.Members.size() ;
			
			// Each inner list becomes one ToggleControl in the set.
			for (int i=0; i<MemCnt; i++)
				Set.AddToggleMember(G.Members.get(i));
			
			addView(Set) ;			
		}
		
	}
	
	/**
	 * A member starts selected only when its id equals the stored value, so if the stored unit
	 * matches none of a group's ids, that group starts with nothing selected.
	 */
	private ArrayList<SettingsGroup> BuildGroups()
	{
		ArrayList<SettingsGroup> Sets = new ArrayList<SettingsGroup>() ;
		StringClerk SC = StringClerk.Instance() ;
		OBDPreference Pref = OBDPreference.Instance() ;
		// The units are read once here; the IsSet flags below are fixed from these values at build
		// time.
		int LengthUnit = Pref.GetDistanceUnit() ;
		int VolUnit = Pref.GetVolumeUnit() ;
		int TempUnit = Pref.GetTemperatureUnit() ;
		int TorqueUnit = Pref.GetTorqueUnit() ;
		long HistoryBarTimeout =  Pref.GetHistoryBarTimeout() ;
		
		//-------------------------------------------
		SettingsGroup S = new SettingsGroup() ;
		S.SetTitle(SC.GetString(R.string.SL_length_unit)) ;
		
		ArrayList<SettingsSet.ToggleMember> Group = new ArrayList<SettingsSet.ToggleMember>() ;
		// Example: if GetDistanceUnit returns PERST_PREF_E_UNIT_MILES, kilometers starts with
		// IsSet false and miles with IsSet true.
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_kilometers),
				(LengthUnit==OBDPreference.PERST_PREF_E_UNIT_METER), OBDPreference.PERST_PREF_E_UNIT_METER));
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_miles),
				(LengthUnit==OBDPreference.PERST_PREF_E_UNIT_MILES), OBDPreference.PERST_PREF_E_UNIT_MILES));
		S.AddMemberGroup(Group) ;
		Sets.add(S) ;
		//-------------------------------------------
		
		S = new SettingsGroup() ;
		S.SetTitle(SC.GetString(R.string.SL_volume_unit)) ;
		
		Group = new ArrayList<SettingsSet.ToggleMember>() ;
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_litre),
				(VolUnit==OBDPreference.PERST_PREF_E_UNIT_LITRE), OBDPreference.PERST_PREF_E_UNIT_LITRE));
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_us_gallon),
				(VolUnit==OBDPreference.PERST_PREF_E_UNIT_US_GALLON),OBDPreference.PERST_PREF_E_UNIT_US_GALLON));
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_imperial_gallon),
				(VolUnit==OBDPreference.PERST_PREF_E_UNIT_IMP_GALLON),OBDPreference.PERST_PREF_E_UNIT_IMP_GALLON));
		
		S.AddMemberGroup(Group) ;
		Sets.add(S) ;	
		//-------------------------------------------			
		
		S = new SettingsGroup() ;
		S.SetTitle(SC.GetString(R.string.SL_temperature_unit)) ;
		
		Group = new ArrayList<SettingsSet.ToggleMember>() ;
		
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_Celcius),
				(TempUnit==OBDPreference.PERST_PREF_E_UNIT_CELCIUS), OBDPreference.PERST_PREF_E_UNIT_CELCIUS));
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_Fahrenheit),
				(TempUnit==OBDPreference.PERST_PREF_E_UNIT_FARENHEIT),
										  OBDPreference.PERST_PREF_E_UNIT_FARENHEIT));
		S.AddMemberGroup(Group) ; 
		Sets.add(S) ;			
		//-------------------------------------------
		
		S = new SettingsGroup() ;
		S.SetTitle(SC.GetString(R.string.SL_torque_unit)) ;
		Group = new ArrayList<SettingsSet.ToggleMember>() ;
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_NewtonMeter),
				(TorqueUnit==OBDPreference.PERST_PREF_E_UNIT_NEWTONMETER),OBDPreference.PERST_PREF_E_UNIT_NEWTONMETER));
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_FootPound),
				(TorqueUnit==OBDPreference.PERST_PREF_E_UNIT_FOOTPOUND),OBDPreference.PERST_PREF_E_UNIT_FOOTPOUND));
		S.AddMemberGroup(Group) ;
		Sets.add(S) ;	
		//-------------------------------------------
		
		S = new SettingsGroup() ;
		S.SetTitle(SC.GetString(R.string.SL_history_chart_delay)) ;
		Group = new ArrayList<SettingsSet.ToggleMember>() ;
		// The delay options compare the stored timeout in milliseconds, e.g. 60000L is one minute,
		// but carry PERST_PREF_HISTBAR_* ids rather than the millisecond value.
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_Hist_delay_30_Sec),
				(HistoryBarTimeout==30000L),
				OBDPreference.PERST_PREF_HISTBAR_30_SEC));
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_Hist_delay_1_min),
				(HistoryBarTimeout==60000L),
				OBDPreference.PERST_PREF_HISTBAR_1_MIN));
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_Hist_delay_5_min),
				(HistoryBarTimeout==300000L),
				OBDPreference.PERST_PREF_HISTBAR_5_MIN));
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_Hist_delay_10_min),
				(HistoryBarTimeout==600000L),
				OBDPreference.PERST_PREF_HISTBAR_10_MIN));
		// 1800000L is 30 * 60 * 1000 ms, i.e. thirty minutes, the same scale as the other delay
		// checks.
		Group.add(new SettingsSet.ToggleMember(SC.GetString(R.string.SM_Hist_delay_30_min),
				(HistoryBarTimeout==1800000L), 
				OBDPreference.PERST_PREF_HISTBAR_30_MIN));
		S.AddMemberGroup(Group) ;		
		Sets.add(S) ;

		return Sets ;		
	}
	
	/**
	 * The reported height is the sum of the children's measured heights, whatever
	 * heightMeasureSpec allows, so the view is as tall as all groups together.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int Cnt = getChildCount() ;
		int AccHeight = 0 ;
		
		for (int i=0; i<Cnt; i++)
		{
			View V = getChildAt(i) ;
			V.measure(widthMeasureSpec, widthMeasureSpec) ;

			AccHeight += V.getMeasuredHeight() ;
		}

		// Width is the size from the width spec, whatever its mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AccHeight) ;
	}

	/**
	 * Stacks the children at full width with no gaps. Example: child heights 120 and 90 give
	 * bounds 0..120 and 120..210.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int W = r-l ;
		int Ypos = 0 ;
		int Height ;
		
		int Cnt = getChildCount() ;
		
		for (int i=0; i<Cnt; i++)
		{
			View V = getChildAt(i) ;

			Height = V.getMeasuredHeight() ;
			V.layout(0, Ypos, W, Ypos+Height) ;

			Ypos += Height ;
		}
	}
	
	/*****************************************************************************************************************
	 * Method: UpdateSettings																						 *
	 * Usage:  Walks through the ToggleMember grid for each set and checks whether the settings are new or unchanged.*
	 *		   If new, store the new settings in the preferences.													 *
	 *****************************************************************************************************************/	
	private void UpdateSettings()
	{
		OBDPreference Pref = OBDPreference.Instance() ;

		int Cnt = getChildCount() ;

		for (int i=0; i<Cnt; i++)
		{
			// This cast holds only because SetUpUI adds nothing but SettingsSet children.
			SettingsSet SS = (SettingsSet) getChildAt(i) ;

			ArrayList<ArrayList<SettingsSet.ToggleMember>> Rtn = SS.GetMembers() ;
			int Cnt1 = Rtn.size() ;
			// Start walking through the set categories
			for (int k=0; k<Cnt1; k++)
			{
				ArrayList<SettingsSet.ToggleMember> Rtn2 = Rtn.get(k) ;
				int Cnt2 = Rtn2.size() ;
				// Walk through all the defined members
				for (int m=0; m<Cnt2; m++)
				{
					SettingsSet.ToggleMember T = Rtn2.get(m) ;

					// Unit ids are grouped by case, so any selected member writes to the
					// preference its group owns. If more than one member in a group were set, the
					// one visited last would decide the stored value.
					switch (T.ItemId)
					{
					// Length unit setting
					case OBDPreference.PERST_PREF_E_UNIT_METER :
					case OBDPreference.PERST_PREF_E_UNIT_MILES :
						// A member that is not set writes nothing, so the stored value changes
						// only through the member that is selected.
						if (T.IsSet)
							// See if it's a new setting or not
							if (Pref.GetDistanceUnit() != T.ItemId)
								Pref.SetDistanceUnit(T.ItemId);
						break;
					// Volume unit setting.
					case OBDPreference.PERST_PREF_E_UNIT_LITRE :
					case OBDPreference.PERST_PREF_E_UNIT_US_GALLON :
					case OBDPreference.PERST_PREF_E_UNIT_IMP_GALLON :
						if (T.IsSet)
							if (Pref.GetVolumeUnit() != T.ItemId)
								Pref.SetVolumeUnit(T.ItemId);
						break;
					// Temperature unit settings.
					case OBDPreference.PERST_PREF_E_UNIT_CELCIUS :
					case OBDPreference.PERST_PREF_E_UNIT_FARENHEIT :
						if (T.IsSet)
							if (Pref.GetTemperatureUnit() != T.ItemId)
								Pref.SetTemperatureUnit(T.ItemId);
						break;
					// Torque unit settings.
					case OBDPreference.PERST_PREF_E_UNIT_NEWTONMETER :
					case OBDPreference.PERST_PREF_E_UNIT_FOOTPOUND :
						if (T.IsSet)
							if (Pref.GetTorqueUnit() != T.ItemId)
								Pref.SetTorqueUnit(T.ItemId);
						break;
					// History / log update delay settings.
					case OBDPreference.PERST_PREF_HISTBAR_5_MIN :
					case OBDPreference.PERST_PREF_HISTBAR_10_MIN :
					case OBDPreference.PERST_PREF_HISTBAR_30_MIN :
					case OBDPreference.PERST_PREF_HISTBAR_1_MIN :
					case OBDPreference.PERST_PREF_HISTBAR_30_SEC :
						// Written whenever the member is set, even if unchanged, and the
						// PERST_PREF_HISTBAR id is passed as the value.
						if (T.IsSet)
							// History / logging update rate does not need a check. If
							// it's set, update the settings.
							Pref.SetHistoryBarTimeOut(T.ItemId) ;
						break;

					// Reached for any other id, including the default -1 of a ToggleMember.
					default : throw new IllegalArgumentException();
					}
				}
			}
		}
	}
}
