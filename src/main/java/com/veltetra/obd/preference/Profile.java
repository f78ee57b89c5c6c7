/*
 * Holds one vehicle profile: its name, vehicle settings, two gauge layouts and driving statistics
 * gathered from live readings. Each profile registers the shared OBDPreference instance as a
 * subscriber of itself, its vehicle and both layouts, so edits to any of them reach the preference
 * service. State is saved through a PreferenceHelper, and the vehicle and layouts write their own
 * keys in the same profile scope.
 */
package com.veltetra.obd.preference;

import com.zenlenix.clerks.StringClerk;
import com.veltetra.R;
import com.veltetra.general.interfaces.IPreferenceService;
import com.veltetra.general.interfaces.ISimplePreferenceSerializable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Profile implements ISimplePreferenceSerializable {

	private static final String MAX_SPEED_DATE = "MAXSPEEDDATE";
	private static final String MAX_SPEED = "MAXSPEED";
	private static final String AVERAGE_FUEL_CONSUMPTION = "AVGFUELRATE";
	private static final String ACCUMULATED_DISTANCE = "ACC_DIST";
	private static final String PROFILENAME_TAG = "PROFILENAME";
	private static final String RealTimeSetName = "REAL_TIME_SET";
	private static final String LogSetName = "LOG_SET";
	private final PreferenseMemberObservable Subscribers = new PreferenseMemberObservable();
	private String Name = null;
	private Vehicle V = new Vehicle();
	private GaugeClerkData RealtimeLayoutData = new GaugeClerkData(RealTimeSetName);
	private GaugeClerkData LogLayoutData = new GaugeClerkData(LogSetName);
	private float AccumulatedDistanceMeters =0.0f;
	private float AverageFuelConsumptionLper10K =0.0f;;
	/**
	 * Weight that each new sample gets in the running fuel average.
	 */
	private float FuelAvgFactor = 0.01f;
	private int MaxSpeed = 0;
	private String MaxSpeedDate = "";

	public Profile() {
		SetUpSubscriptions();
	}
	/**
	 * Copies the name, vehicle and layouts. Distance, max speed and fuel average start from their
	 * defaults.
	 */
	public Profile(Profile P) {
		Name = P.GetName();
		V = new Vehicle(P.V);
		RealtimeLayoutData = new GaugeClerkData(P.RealtimeLayoutData);
		LogLayoutData = new GaugeClerkData(P.LogLayoutData);
		SetUpSubscriptions();
	}
	@Override
	public void RestoreState(PreferenceHelper Helper) {
		// A missing name falls back to the localized "no name" string.
		Name = Helper.GetString(PROFILENAME_TAG, StringClerk.Instance().GetString(R.string.T_no_name));
		AccumulatedDistanceMeters = Helper.GetFloat(ACCUMULATED_DISTANCE, 0.0f);
		MaxSpeed = Helper.GetInt(MAX_SPEED, 0);
		MaxSpeedDate = Helper.GetString(MAX_SPEED_DATE, "");
		AverageFuelConsumptionLper10K = Helper.GetFloat(AVERAGE_FUEL_CONSUMPTION, 0.0f);
		V.RestoreState(Helper);
		RealtimeLayoutData.RestoreState(Helper);
		LogLayoutData.RestoreState(Helper);
	}
	@Override
	public void SaveState(PreferenceHelper Helper) {
		Helper.PutString(PROFILENAME_TAG, Name);
		Helper.PutFloat(ACCUMULATED_DISTANCE, AccumulatedDistanceMeters);
		Helper.PutInt(MAX_SPEED, MaxSpeed);
		Helper.PutString(MAX_SPEED_DATE, MaxSpeedDate);
		Helper.PutFloat(AVERAGE_FUEL_CONSUMPTION, AverageFuelConsumptionLper10K);
		V.SaveState(Helper);
		RealtimeLayoutData.SaveState(Helper);
		LogLayoutData.SaveState(Helper);
	}
	public GaugeClerkData GetLayout()
	{
		return RealtimeLayoutData;
	}
	public GaugeClerkData GetLogLayout()
	{
		return LogLayoutData;
	}
	public Vehicle GetVehicle()
	{
		return V;
	}
	public String GetName()
	{
		return Name;
	}
	/**
	 * Notifies only when the name really changes. Giving a new profile its first name also
	 * notifies, since Name starts as null.
	 */
	public void SetName(String NewName)
	{
		if((this.Name==null) || (!this.Name.equals(NewName)))
		{
			this.Name = NewName;
			Subscribers.OnChanged();
		}
	}
	@Override
	public void RegisterSubscriber(IPreferenceService A) {
		Subscribers.registerObserver(A);
	}
	@Override
	public void UnRegisterSubscriber(IPreferenceService A) {
		Subscribers.unregisterObserver(A);
	}
	private void SetUpSubscriptions()
	{
		OBDPreference Prefs = OBDPreference.Instance();
		RegisterSubscriber(Prefs);
		V.RegisterSubscriber(Prefs);
		RealtimeLayoutData.RegisterSubscriber(Prefs);
		LogLayoutData.RegisterSubscriber(Prefs);
	}
	/**
	 * Adds the delta as given, with no notification, so the new total is stored only at the next
	 * save.
	 */
	public void UpdateAccumulatedDistance(float OdoMeterDelta)
	{
		AccumulatedDistanceMeters += OdoMeterDelta;
	}
	public void UpdateSpeed(float Speed)
	{
		// Rounds to the nearest whole value for non-negative speeds: 87.6 becomes 88 and 87.4
		// becomes 87. The max and its local timestamp change only on a strictly higher value.
		int IntSpeed = (int)(0.5f+Speed);
		if(MaxSpeed < IntSpeed)
		{
			MaxSpeed = IntSpeed;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			MaxSpeedDate = dateFormat.format(new Date());		
		}
	}
    public void UpdateFuelConsumption(float FuelComsubptionLper10K)
    {
    	// Exponential moving average. With an average of 8.0 and a sample of 10.0: 8.0×0.99 +
    	// 0.01×10.0 = 8.02. Starting from 0, it needs many samples to approach the real rate.
    	AverageFuelConsumptionLper10K = AverageFuelConsumptionLper10K*(1.0f-FuelAvgFactor)+FuelAvgFactor*FuelComsubptionLper10K;
    }
}
