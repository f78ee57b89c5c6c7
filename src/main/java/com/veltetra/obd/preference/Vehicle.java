/*
 * Holds one vehicle's identification (VIN, make, model) and gauge limits (maximum RPM, red-line
 * RPM, top speed). Setters notify registered preference subscribers, and SaveState/RestoreState
 * write and read all six values through a PreferenceHelper under fixed tags. The Get[Field]String
 * / Set[Field] pairs match the names PreferenceValue looks up by reflection. The NO_PREF_ prefix
 * makes PreferenceBuilder.IsPreferenceField reject the VIN field.
 */
package com.veltetra.obd.preference;

import com.veltetra.general.interfaces.IPreferenceService;
import com.veltetra.general.interfaces.ISimplePreferenceSerializable;

public class Vehicle implements ISimplePreferenceSerializable
{
	private final int					DefaultMaxRPM			= 6000;
	private final int					DefaultRedLineRPM	= 5500;
	private final int					DefaultMaxSpeed		= 250;

	/**
	 * Each Vehicle gets its own subscriber list, including one made by the copy constructor.
	 */
	private final PreferenseMemberObservable	Subscribers	= new PreferenseMemberObservable();

	@SuppressWarnings("unused")
	private String														NO_PREF_VinNumber		= new String();
	@SuppressWarnings("unused")
	private String														Make								= new String();
	@SuppressWarnings("unused")
	private String														Model								= new String();
	@SuppressWarnings("unused")
	private int																MaxRPM							= DefaultMaxRPM;
	@SuppressWarnings("unused")
	private int																RedlineRPM					= DefaultRedLineRPM;
	@SuppressWarnings("unused")
	private int																MaxSpeed						= DefaultMaxSpeed;

	private final static String										VINNUMBER_TAG				= "VINNUMBER";
	private final static String										MAKE_TAG						= "MAKE";
	private final static String										MODEL_TAG						= "MODEL";
	private final static String										MAXRPM_TAG					= "MAXRPM";
	private final static String										REDLINERPM_TAG			= "REDLINERPM";
	private final static String										MAXSPEED_TAG				= "MAXSPEED";

	public void SetVinNumber(String vinNumber)
	{
		if (NO_PREF_VinNumber != vinNumber)
		{
			NO_PREF_VinNumber = vinNumber;
			Subscribers.OnChanged();
		}
	}

	public void SetMake(String make)
	{
		if (Make != make)
		{
			Make = make;
			Subscribers.OnChanged();
		}
	}

	public void SetModel(String model)
	{
		if (Model != model)
		{
			Model = model;
			Subscribers.OnChanged();
		}
	}

	/**
	 * Subscribers are notified only when the value actually differs; e.g. SetMaxRPM(6000) on a
	 * fresh object leaves it untouched and fires nothing.
	 */
	public void SetMaxRPM(int Max)
	{
		if (MaxRPM != Max)
		{
			MaxRPM = Max;
			Subscribers.OnChanged();
		}
	}

	public void SetRedlineRPM(int Val)
	{
		if (RedlineRPM != Val)
		{
			RedlineRPM = Val;
			Subscribers.OnChanged();
		}
	}

	public void SetMaxSpeed(int Max)
	{
		if (MaxSpeed != Max)
		{
			MaxSpeed = Max;
			Subscribers.OnChanged();
		}
	}

	public String GetVinNumber()
	{
		return NO_PREF_VinNumber;
	}

	public int GetMaxRPM()
	{
		return MaxRPM;
	}

	public int GetRedLineRPM()
	{
		return RedlineRPM;
	}

	public int GetMaxSpeed()
	{
		return MaxSpeed;
	}

	public String GetMakeString()
	{
		return Make;
	}

	public String GetModelString()
	{
		return Model;
	}

	public String GetMaxRPMString()
	{
		return "" + MaxRPM + " rpm";
	}

	public String GetRedlineRPMString()
	{
		// A non-positive red line yields an empty string, e.g. 0 gives "" while 5500 gives "5500
		// rpm". PreferenceBuilder.AddTextEdit shows an empty value as the "no value set" text.
		return RedlineRPM > 0 ? "" + RedlineRPM + " rpm" : "";
	}

	public String GetMaxSpeedString()
	{
		return "" + MaxSpeed + " kph";
	}

	@Override
	public void SaveState(PreferenceHelper Helper)
	{
		Helper.PutString(VINNUMBER_TAG, NO_PREF_VinNumber);
		Helper.PutString(MAKE_TAG, Make);
		Helper.PutString(MODEL_TAG, Model);
		Helper.PutInt(MAXRPM_TAG, MaxRPM);
		Helper.PutInt(REDLINERPM_TAG, RedlineRPM);
		Helper.PutInt(MAXSPEED_TAG, MaxSpeed);
	}

	@Override
	public void RestoreState(PreferenceHelper Helper)
	{
		// Restoring assigns fields directly, so no OnChanged is fired. Missing keys fall back to
		// empty strings, the default max RPM and speed, and 0 for the red line (not the 5500 a
		// fresh object starts with).
		NO_PREF_VinNumber = Helper.GetString(VINNUMBER_TAG, "");
		Make = Helper.GetString(MAKE_TAG, "");
		Model = Helper.GetString(MODEL_TAG, "");
		MaxRPM = Helper.GetInt(MAXRPM_TAG, DefaultMaxRPM);
		RedlineRPM = Helper.GetInt(REDLINERPM_TAG, 0);
		MaxSpeed = Helper.GetInt(MAXSPEED_TAG, DefaultMaxSpeed);
	}

	public Vehicle()
	{
	}

	public Vehicle(Vehicle V)
	{
		// Copies the six values but not the subscribers, so changes to the copy notify nobody
		// until something registers on it.
		NO_PREF_VinNumber = V.NO_PREF_VinNumber;
		Make = V.Make;
		Model = V.Model;
		MaxRPM = V.MaxRPM;
		RedlineRPM = V.RedlineRPM;
		MaxSpeed = V.MaxSpeed;
	}

	public Vehicle GetTestObject()
	{
		Vehicle V = new Vehicle();

		V.NO_PREF_VinNumber = "Vinnumber";
		V.Make = "Make";
		V.Model = "Model";
		V.MaxRPM = 101;
		V.RedlineRPM = 102;
		V.MaxSpeed = 123;

		return V;
	}

	public boolean IsEqual(Vehicle V)
	{
		// Compares the three strings by content through IsSameString and the two RPM limits by
		// number; V must not be null.
		return IsSameString(NO_PREF_VinNumber, V.NO_PREF_VinNumber)
				&& IsSameString(Make, V.Make)
				&& IsSameString(Model, V.Model)
				&& (MaxRPM == V.MaxRPM)
				&& (RedlineRPM == V.RedlineRPM);
	}

	// null-safe comparison of string contents
	private static boolean IsSameString(String A, String B)
	{
		return A == null ? B == null : A.equals(B);
	}

	@Override
	public void RegisterSubscriber(IPreferenceService A)
	{
		Subscribers.registerObserver(A);
	}

	@Override
	public void UnRegisterSubscriber(IPreferenceService A)
	{
		Subscribers.unregisterObserver(A);
	}

}
