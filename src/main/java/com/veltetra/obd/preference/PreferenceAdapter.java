/*
 * Keeps the list of vehicle profiles and which one is active, shows them in an Android list, and
 * saves them through SharedPreferences. On construction it subscribes to the OBD reader for speed,
 * odometer delta and fuel rate. OnNewValue then feeds those readings into the active profile only.
 * Each change ends in RippleChange, which posts list and preference notifications to the UI thread
 * of the Activity given to SetContext. SetContext must therefore come before any add, delete,
 * selection or restore. Row views and click handling go to the item factory when one is set.
 */
package com.veltetra.obd.preference;

import com.CydaLin.pid.PIDCommandFactory;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.CydaLin.OBDService;
import com.CydaLin.interfaces.IPIDService;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.zenlenix.clerks.StringClerk;
import com.veltetra.R;
import com.veltetra.general.interfaces.IListItemFactory;
import com.veltetra.general.interfaces.IPreferenceSerializable;
import com.veltetra.general.interfaces.IPreferenceSubscriber;

import java.util.ArrayList;

public class PreferenceAdapter 
implements ListAdapter, AdapterView.OnItemClickListener, IPreferenceSerializable, IPIDSubscriber {
    
	private static final String PROFILE_COUNT_TAG = "PROFILE_COUNT";
	private static final String ACTIVE_PROFILE_TAG = "ACTIVE_PROFILE";
	/**
	 * Must be an Activity, because RippleChange casts it to one.
	 */
	private Context Ctxt = null;
	private DataSetObservable DataSetSubscribers = new DataSetObservable();
	private PreferenseObservable PreferenceSubscribers = new PreferenseObservable();
	private IListItemFactory Factory = null;
	protected ArrayList<Profile> Profiles = new ArrayList<Profile>();
	/**
	 * Taken from Profiles or null. The layout getters return null and the settings getters return
	 * -1 while it is null.
	 */
	private Profile ActiveProfile = null;
	
	/**
	 * The three PID subscriptions are made here, so OBDService.Instance() must already be usable
	 * when an adapter is constructed.
	 */
	protected PreferenceAdapter()
	{
		SetupPIDSubscriptions();
	}
	public void SetContext(Context Ctxt)
	{
		this.Ctxt = Ctxt;
	}
	public void SetItemFactory(IListItemFactory Factory)
	{
		this.Factory = Factory;
	}
	/**
	 * Returns the list held in the field itself. Changes made through it do not trigger
	 * RippleChange.
	 */
	public ArrayList<Profile> GetProfiles()
	{
		return Profiles;
	}
	public Profile GetProfile(int Position)
	{
		return Profiles.get(Position);
	}
	public Profile GetActiveProfile() {
		return ActiveProfile;
	}
	public void DeleteProfile(int Position)
	{
		// The size check only guards the empty case; an out-of-range Position on a non-empty list
		// still throws. The active profile is cleared only when it is the one deleted.
		if(Profiles.size()>0)
		{
			if(Profiles.remove(Position) == ActiveProfile)
				ActiveProfile = null;
			RippleChange();
		}
	}
	/**
	 * Adds under the list lock. The first profile added while none is active becomes the active
	 * one. Notification runs after the lock is released.
	 */
	public void AddProfile(Profile P)
	{
		synchronized(Profiles) {
			Profiles.add(P);
		    MaybeSetActiveProfile();
		}
		RippleChange();
	}
    /**
     * Same as the other overload, but first builds an empty profile with the given name.
     */
    public void AddProfile(String ProfileName)
    {
    	synchronized (Profiles) 
    	{	
    		Profile P = new Profile();
    		P.SetName(ProfileName);
    		Profiles.add(P);
    		MaybeSetActiveProfile();
    	}
		RippleChange();
    }

	@Override
	public void registerDataSetObserver(DataSetObserver Subscriber) {
		DataSetSubscribers.registerObserver(Subscriber);
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver Subscriber) {
		DataSetSubscribers.unregisterObserver(Subscriber);
	}
	public void RegisterSubscriber(IPreferenceSubscriber A)
	{
		PreferenceSubscribers.registerObserver(A);
	}
	public void UnRegisterSubscriber(IPreferenceSubscriber A)
	{
		PreferenceSubscribers.unregisterObserver(A);
	}
	public void PreferenceChanged()
	{
		RippleChange();
	}

	@Override
	public int getCount() {
		return Profiles.size();
	}
	@Override
	public Object getItem(int position) {
		return Profiles.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (Factory == null) ? null : Factory.getView(position, convertView, parent);
	}
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public boolean isEmpty() {
		return (getCount()==0);
	}
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	/**
	 * The factory sees the click first, then the tapped profile becomes active. SetActiveProfile
	 * ignores a tap on the profile that is already active.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(Factory!=null)
		{
			Factory.onItemClick(position);
		}
		SetActiveProfile(position);
	}
	
	/**
	 * Returns true whenever a profile with this VIN exists, even if it was already active, in
	 * which case nothing is notified.
	 */
	public boolean SetActiveProfileByVIN(String VIN)
	{
		int Idx = GetProfileFromVIN(VIN);
		boolean Set=false;
		if(Idx!=-1)
		{
			SetActiveProfile(Idx);
			Set = true;
		}
		return Set;
	}
	/**
	 * Creates a "My vehicle" profile only when no profile carries this VIN. Through AddProfile it
	 * becomes active if no profile was active.
	 */
	public void AddNewProfileFromVIN(String VIN)
	{
		int Idx = GetProfileFromVIN(VIN);
		if(Idx==-1)
		{
			Profile P = new Profile();
			P.SetName("My vehicle");
			P.GetVehicle().SetVinNumber(VIN);
			AddProfile(P);
		}
	}
	private void SetupPIDSubscriptions()
	{
		IPIDService Reader = OBDService.Instance().GetReaderService();
		// Mode 1 with speed, odometer delta and instant fuel rate; OnNewValue routes the same three ids.
		Reader.Subscribe(1, PIDCommandFactory.SPEED_PID, this);
		Reader.Subscribe(1, PIDCommandFactory.CUPID_ODOMETER_DELTA, this);
		Reader.Subscribe(1, PIDCommandFactory.CUPID_INSTANT_FUEL_RATE_L_PER_100K, this);
	}
	/**
	 * Linear scan that returns the first matching index, or -1. VIN must be non-null because
	 * equals is called on it.
	 */
	private int GetProfileFromVIN(String VIN)
	{
		int Cnt = Profiles.size();
		for(int Idx=0; Idx<Cnt; Idx++)
		{
			Profile P = Profiles.get(Idx);
			Vehicle V = P.GetVehicle();
			if(VIN.equals(V.GetVinNumber()))
			{
				return Idx;
			}
		}
		return -1;
	}
	/**
	 * An index out of range is ignored. With no active profile, indexOf(null) gives -1, so any
	 * valid index such as 0 is set and notified. Picking the index that is already active does
	 * nothing.
	 */
	private void SetActiveProfile(int ProfileIdx)
	{
		if((ProfileIdx>=0) && (ProfileIdx<Profiles.size()))
		{
			int CurrActive = Profiles.indexOf(ActiveProfile);
			if(ProfileIdx != CurrActive)
			{
				ActiveProfile = Profiles.get(ProfileIdx);
				RippleChange();		
			}
		}
	}
    private void MaybeSetActiveProfile()
    {
        if((ActiveProfile==null) && (Profiles.size()>0))
        {
            ActiveProfile = Profiles.get(0);
        }
    }
	/**
	 * Posts both notifications to the UI thread, list observers first and preference subscribers
	 * second, so callers on other threads hand the work off.
	 */
	private void RippleChange()
	{
		Activity activity = (Activity)Ctxt;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				DataSetSubscribers.notifyChanged();
				PreferenceSubscribers.OnChanged();
			}
		});
	}
	/**
	 * Rebuilds profiles from keys prefixed with each profile's index. If the count is 0, it
	 * creates one profile with the localized default name. An active index outside 1..size-1 falls
	 * back to the first profile. For example, a saved -1 (no active profile), or 5 with three
	 * profiles, both select profile 0.
	 */
	@Override
	public void RestoreState(SharedPreferences prefs) {
		// Only restores when the Profile collection is empty.
		if(Profiles.size()==0)
		{
			int ProfileCnt = prefs.getInt(PROFILE_COUNT_TAG, 0);
			int ActiveProfileIdx = prefs.getInt(ACTIVE_PROFILE_TAG, 0);
			for(int i=0; i<ProfileCnt; i++)
			{
				Profile P = new Profile();
				PreferenceHelper Helper = new PreferenceHelper(i, prefs);
				P.RestoreState(Helper);
				Profiles.add(P);
			}
			// No profiles - create an initial one
			if(ProfileCnt==0)
			{
				Profile P = new Profile();
				P.SetName(StringClerk.Instance().GetString(R.string.T_myprofile));
				Profiles.add(P);
			}
			if((ActiveProfileIdx>0) && (ActiveProfileIdx<Profiles.size()))
			{
				ActiveProfile = Profiles.get(ActiveProfileIdx);
			}
			else
			{
				ActiveProfile = (Profiles.size()>0)? Profiles.get(0) : null;
			}
			PreferenceChanged();
		}
	}
	/**
	 * Writes the count and the active index (-1 when none) in one commit. Each profile then gets
	 * its own editor session under its index prefix. Keys of profiles past the new count are not
	 * removed here.
	 */
	@Override
	public void SaveState(SharedPreferences prefs) {
		SharedPreferences.Editor Ed = prefs.edit();
		Ed = Ed.putInt(PROFILE_COUNT_TAG, Profiles.size());
		int Idx = Profiles.indexOf(ActiveProfile);
		Ed.putInt(ACTIVE_PROFILE_TAG, Idx).commit();	
		for(int i=0; i<Profiles.size(); i++)
		{
			Profile P = Profiles.get(i);
			PreferenceHelper Helper = new PreferenceHelper(i, prefs);
			Helper.OpenEditor();
			P.SaveState(Helper);
			Helper.CommitEditor();
		}
	}
	public GaugeClerkData GetActiveGaugeLayout()
	{
		return (ActiveProfile!=null) ? ActiveProfile.GetLayout() : null;
	}
	public GaugeClerkData GetActiveLogGaugeLayout()
	{
		return (ActiveProfile!=null) ? ActiveProfile.GetLogLayout() : null;
	}
	public int GetMaxRPMSetting()
	{
		return (ActiveProfile==null) ? -1 : ActiveProfile.GetVehicle().GetMaxRPM();
	}
	public int GetMaxSpeedSetting()
	{
		return (ActiveProfile==null) ? -1 : ActiveProfile.GetVehicle().GetMaxSpeed();
	}
	
	/**
	 * Readings are dropped while no profile is active. Only firstValue is used, and it is routed
	 * by PID id.
	 */
	@Override
	public void OnNewValue(int Mode, int Id, boolean UseSecondValue,
			float firstValue, float sectondValue) 
	{
		if(ActiveProfile!=null)
		{
			switch (Id) {
			case PIDCommandFactory.SPEED_PID:
				ActiveProfile.UpdateSpeed(firstValue);
				break;
			case PIDCommandFactory.CUPID_ODOMETER_DELTA:
				ActiveProfile.UpdateAccumulatedDistance(firstValue);
				break;
			case PIDCommandFactory.CUPID_INSTANT_FUEL_RATE_L_PER_100K:
				ActiveProfile.UpdateFuelConsumption(firstValue);
				break;			
			default:
				break;
			}
		}
	}
}
