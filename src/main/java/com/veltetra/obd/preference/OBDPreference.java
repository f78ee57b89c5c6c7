/*
 * Holds the app-wide unit and history-bar settings as one shared instance, persists them through
 * SharedPreferences, and hands out cached unit converters built from those settings. A nested data
 * object keeps the stored values. The constructor registers both that object and the outer one
 * through RegisterSerializable, then subscribes to the reader service so that odometer deltas
 * arriving in OnNewValue are added to the stored total distance. Setters check a unit code, store
 * it and drop the converters that depend on it, so the next GetUnitConverter call rebuilds them
 * with the new setting. Stored values reach SharedPreferences only when SaveState runs, and TestMe
 * asserts on every converter.
 */
package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;
import com.CydaLin.pid.PIDCommandFactory;
import android.content.SharedPreferences;

import com.CydaLin.OBDService;
import com.CydaLin.interfaces.IPIDService;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.CydaLin.interfaces.IUnitConverter;
import com.zenlenix.interfaces.ISingleton;
import com.veltetra.general.interfaces.IPreferenceSerializable;

import junit.framework.Assert;

/**
 * Aggregate of application wide preferences (SharedPreferences)
 */
public class OBDPreference 
	extends PreferenceService
	implements IPreferenceSerializable, ISingleton, IPIDSubscriber
{
	//Begin Singleton implementation
	private static OBDPreference thePreference = new OBDPreference();
	
	/**
	 * The instance is built while the class is being initialised, so GetReaderService must already
	 * return a non-null reader then, or the Subscribe call throws a NullPointerException.
	 * PersistentGlobalData is already set here, although it is declared further down, because
	 * instance field initializers run before the constructor body.
	 */
	private OBDPreference()
	{
		RegisterSerializable(this);
		RegisterSerializable(PersistentGlobalData);
		
		SetupPIDSubscriptions();
	}
	
	/**
	 * Returns the instance created by the static initializer. The JVM runs that initializer once,
	 * so every caller gets the same object without any lazy creation or locking.
	 */
	public static final OBDPreference Instance() 
	{
		return thePreference;
	}
	//End Singleton implementation

	public static final int PERST_PREF_E_FIRST = 0;
	/**
	 * Codes run consecutively from 1 to 14, with units first and history-bar choices after them.
	 * PERST_PREF_E_FIRST (0) is only the base and is rejected by every setter.
	 */
	public static final int PERST_PREF_E_UNIT_METER = PERST_PREF_E_FIRST+1;
	public static final int PERST_PREF_E_UNIT_MILES = PERST_PREF_E_FIRST+2;
	public static final int PERST_PREF_E_UNIT_LITRE = PERST_PREF_E_FIRST+3;
	public static final int PERST_PREF_E_UNIT_US_GALLON = PERST_PREF_E_FIRST+4;
	public static final int PERST_PREF_E_UNIT_IMP_GALLON = PERST_PREF_E_FIRST+5;
	public static final int PERST_PREF_E_UNIT_CELCIUS = PERST_PREF_E_FIRST+6;
	public static final int PERST_PREF_E_UNIT_FARENHEIT = PERST_PREF_E_FIRST+7;
	public static final int PERST_PREF_E_UNIT_NEWTONMETER = PERST_PREF_E_FIRST+8;
	public static final int PERST_PREF_E_UNIT_FOOTPOUND = PERST_PREF_E_FIRST+9;
	/**
	 * History-bar codes 10 to 14 are turned into durations by SetHistoryBarTimeOut, and only the
	 * duration is stored.
	 */
	public static final int PERST_PREF_HISTBAR_30_SEC = PERST_PREF_E_FIRST+10;
	public static final int PERST_PREF_HISTBAR_1_MIN = PERST_PREF_E_FIRST+11;
	public static final int PERST_PREF_HISTBAR_5_MIN = PERST_PREF_E_FIRST+12;
	public static final int PERST_PREF_HISTBAR_10_MIN = PERST_PREF_E_FIRST+13;
	public static final int PERST_PREF_HISTBAR_30_MIN = PERST_PREF_E_FIRST+14;

	
	/**
	 * Equals 14, the highest code. A code added after PERST_PREF_HISTBAR_30_MIN would need this
	 * line changed to stay the upper bound.
	 */
	public static final int PERST_PREF_E_LAST = PERST_PREF_HISTBAR_30_MIN;
	
	// Converter of units
	private IUnitConverter m_NoUnitConverter = null; 
	/**
	 * One lazily created converter per PID unit. Null means either not built yet or dropped by a
	 * setter or by TestMe.
	 */
	private IUnitConverter m_TimesUnitConverter = null;
	private IUnitConverter m_PercentUnitConverter = null;
	private IUnitConverter m_RPMUnitConverter = null;
	private IUnitConverter m_AngularUnitConverter = null;
	private IUnitConverter m_VoltUnitConverter = null;
	private IUnitConverter m_AmpereUnitConverter = null;
	private IUnitConverter m_SecondsUnitConverter = null;
	private IUnitConverter m_MinutesUnitConverter = null;
	private IUnitConverter m_TempUnitConverter = null;
	private IUnitConverter m_KiloPascalUnitConverter = null;
	private IUnitConverter m_PascalUnitConverter = null;
	private IUnitConverter m_SpeedUnitConverter = null;
	private IUnitConverter m_DistanceUnitConverter = null;
	private IUnitConverter m_FuelRateUnitConverter = null;
	private IUnitConverter m_FuelConsumptionUnitConverter = null;
	private IUnitConverter m_TorqueUnitConverter = null;
	private IUnitConverter m_MAFUnitConverter = null;
	
	
	/**
	 * Keys under which PersistentPreferenceData stores each value. Renaming a key leaves earlier
	 * saved values unread, and RestoreState then uses its defaults.
	 */
	private static final String PERST_PREF_TOTALDISTANCE = "PERST_PREF_TOTDIST";
	private static final String PERST_PREF_LENGTH_UNIT = "PERST_PREF_LENGTHUNIT";
	private static final String PERST_PREF_VOLUME_UNIT = "PERST_PREF_VOLUMEUNIT";
	private static final String PERST_PREF_TEMP_UNIT = "PERST_PREF_TEMPUNIT";
	private static final String PERST_PREF_TORQUE_UNIT = "PERST_PREF_TORQUEUNIT";
	private static final String PERST_PREF_HISTORYBAR_TIMEOUT = "PERST_PREF_HIST_TIME";
	
	/**
	 * Mutable holder of the stored settings, owned by the outer instance, whose getters and
	 * setters read and write its fields directly.
	 */
	private static class PersistentPreferenceData
		implements IPreferenceSerializable
	{
		public float AccumulatedDistanceMeters;
		public int LengthUnit;
		public int VolumeUnit;
		public int TemperatureUnit;
		public int TorqueUnit;
		public long HistoryBarTimeOut;
		
		/**
		 * HistoryBarTimeOut is not set here, so it stays 0 until RestoreState loads it or
		 * SetHistoryBarTimeOut assigns it.
		 */
		public PersistentPreferenceData()
		{
			AccumulatedDistanceMeters = 0f;
			LengthUnit = PERST_PREF_E_UNIT_METER;
			VolumeUnit = PERST_PREF_E_UNIT_LITRE;
			TemperatureUnit = PERST_PREF_E_UNIT_CELCIUS;
			TorqueUnit = PERST_PREF_E_UNIT_NEWTONMETER;
		}

		@Override
		public void RestoreState(SharedPreferences prefs) 
		{
			// Each read falls back to the same default the constructor uses, so a fresh install
			// gets metres, litres, Celsius and newton metres. The history timeout defaults to 5 *
			// 60 * 1000 = 300000.
			AccumulatedDistanceMeters = prefs.getFloat(PERST_PREF_TOTALDISTANCE, 0f);
			LengthUnit = prefs.getInt(PERST_PREF_LENGTH_UNIT, PERST_PREF_E_UNIT_METER);
			VolumeUnit = prefs.getInt(PERST_PREF_VOLUME_UNIT, PERST_PREF_E_UNIT_LITRE);
			TemperatureUnit = prefs.getInt(PERST_PREF_TEMP_UNIT, PERST_PREF_E_UNIT_CELCIUS);
			TorqueUnit = prefs.getInt(PERST_PREF_TORQUE_UNIT, PERST_PREF_E_UNIT_NEWTONMETER);
			HistoryBarTimeOut = prefs.getLong(PERST_PREF_HISTORYBAR_TIMEOUT, 5 * 60 * 1000);
		}
		
		/**
		 * Adds a signed delta with no bounds check; for example, a total of 1000 plus a delta of
		 * 12.5 gives 1012.5. The sum exists only in memory until SaveState writes it.
		 */
		public void UpdateAccumulatedDistance(float OdoMeterDelta)
		{
			AccumulatedDistanceMeters += OdoMeterDelta;
		}
		
		@Override
		public void SaveState(SharedPreferences prefs) 
		{
			// All six values go through one editor and are written by the single commit call at
			// the end, so one save stores them as a batch.
			SharedPreferences.Editor Ed = prefs.edit();
			Ed = Ed.putFloat(PERST_PREF_TOTALDISTANCE, AccumulatedDistanceMeters);
			Ed = Ed.putInt(PERST_PREF_LENGTH_UNIT, LengthUnit);
			Ed = Ed.putInt(PERST_PREF_VOLUME_UNIT, VolumeUnit);
			Ed = Ed.putInt(PERST_PREF_TEMP_UNIT, TemperatureUnit);
			Ed = Ed.putInt(PERST_PREF_TORQUE_UNIT, TorqueUnit);
			Ed.putLong(PERST_PREF_HISTORYBAR_TIMEOUT, HistoryBarTimeOut).commit();
		}
	}
	
	private PersistentPreferenceData PersistentGlobalData = new PersistentPreferenceData();
	
	/**
	 * The stored unit codes returned by these getters are what GetUnitConverter passes to the
	 * converters it creates.
	 */
	public final int GetDistanceUnit()
	{
		return PersistentGlobalData.LengthUnit;
	}
	
	public final int GetVolumeUnit()
	{
		return PersistentGlobalData.VolumeUnit;
	}
	
	public final int GetTemperatureUnit()
	{
		return PersistentGlobalData.TemperatureUnit;
	}
	
	public final int GetTorqueUnit()
	{
		return PersistentGlobalData.TorqueUnit;
	}


	/**
	 * Unlike the other getters this returns a duration rather than a code, because
	 * SetHistoryBarTimeOut converts the chosen code before storing it.
	 */
	public long GetHistoryBarTimeout()
	{
		return PersistentGlobalData.HistoryBarTimeOut;
	}

	
	/**
	 * Self-check of the converters. The loop covers every unit case in
	 * GetUnitConverter. The cached converters are cleared afterwards, so later lookups rebuild
	 * them with the current unit preferences rather than the ones in force during the test.
	 */
	public final void TestMe()
	{
		// Every PID unit must have a converter
		for( int Unit = OBDUnitFactory.OBD_UNIT_NO_UNIT ; Unit < OBDUnitFactory.OBD_UNIT_LAST ; ++Unit )
		{
			// GetUnitConverter throws IllegalArgumentException for any code in this range that it
			// has no case for. A new OBDUnitFactory unit therefore needs a case there before this
			// loop passes.
			IUnitConverter Converter = GetUnitConverter(Unit);
			Assert.assertTrue(Converter != null);
		}
		m_NoUnitConverter = null;
		m_TimesUnitConverter = null;
		m_PercentUnitConverter = null;
		m_RPMUnitConverter = null;
		m_AngularUnitConverter = null;
		m_VoltUnitConverter = null;
		m_AmpereUnitConverter = null;
		m_SecondsUnitConverter = null;
		m_MinutesUnitConverter = null;
		m_TempUnitConverter = null;
		m_KiloPascalUnitConverter = null;
		m_PascalUnitConverter = null;
		m_SpeedUnitConverter = null;
		m_DistanceUnitConverter = null;
		m_FuelRateUnitConverter = null;
		m_FuelConsumptionUnitConverter = null;
		m_TorqueUnitConverter = null;
		m_MAFUnitConverter = null;
		// These tests build their own converters from explicit unit codes, so they neither read
		// nor change the stored preferences or the cached converters.
		TestTempConverter();
		TestSpeedConverter();
		TestDistanceConverter();
		TestFuelRateConverter();
		TestFuelConsumptionConverter();
		TestTorqueConverter();
	}
	
	@Override
	public void OnNewValue(int Mode, int Id, boolean UseSecondValue,
			float Val1, float Val2)
	{
		// The base class handles every value first, and this override only adds the odometer case.
		super.OnNewValue(Mode, Id, UseSecondValue, Val1, Val2);
		switch( Id )
		{
		case PIDCommandFactory.CUPID_ODOMETER_DELTA: // distance PID
			// Only Val1 is used, while Mode and UseSecondValue are ignored, so each notification
			// adds its delta exactly once.
			PersistentGlobalData.UpdateAccumulatedDistance(Val1);
			break;
		default:
			break;
		}
	}
	
	private void SetupPIDSubscriptions()
	{
		IPIDService Reader = OBDService.Instance().GetReaderService(); 
		// Mode 1 and the odometer delta id must match the case in OnNewValue, or distance is never accumulated.
		Reader.Subscribe(1, PIDCommandFactory.CUPID_ODOMETER_DELTA, this);
	}
	
	/**
	 * Only the meter and mile codes are accepted; anything else throws. The value is not saved
	 * until SaveState runs. Each setter drops the cached converters that depend on its unit, so
	 * GetUnitConverter builds them again with the new one.
	 */
	public void SetDistanceUnit(final int Unit)
	{
		switch( Unit)
		{
		case PERST_PREF_E_UNIT_MILES:
		case PERST_PREF_E_UNIT_METER:
			PersistentGlobalData.LengthUnit = Unit;
			// Fuel consumption is cleared here as well as in SetVolumeUnit, because its converter
			// is built from both the distance unit and the volume unit.
			m_SpeedUnitConverter = m_DistanceUnitConverter = m_FuelConsumptionUnitConverter = null;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	public void SetVolumeUnit(final int Unit)
	{
		switch( Unit)
		{
		case PERST_PREF_E_UNIT_LITRE:
		case PERST_PREF_E_UNIT_US_GALLON:
		case PERST_PREF_E_UNIT_IMP_GALLON:
			PersistentGlobalData.VolumeUnit = Unit;
			// Clears the two converters that GetUnitConverter builds with GetVolumeUnit.
			m_FuelRateUnitConverter = m_FuelConsumptionUnitConverter = null;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void SetTemperatureUnit(final int Unit)
	{
		switch( Unit)
		{
		case PERST_PREF_E_UNIT_CELCIUS:
		case PERST_PREF_E_UNIT_FARENHEIT:
			PersistentGlobalData.TemperatureUnit = Unit;
			// Only the temperature converter reads this setting, so it is the only one cleared.
			m_TempUnitConverter = null;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	public void SetTorqueUnit(final int Unit)
	{
		switch( Unit)
		{
		case PERST_PREF_E_UNIT_NEWTONMETER:
		case PERST_PREF_E_UNIT_FOOTPOUND:
			PersistentGlobalData.TorqueUnit = Unit;
			m_TorqueUnitConverter = null;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Takes one of the history-bar codes rather than a duration and stores the matching duration.
	 * For example, PERST_PREF_HISTBAR_10_MIN (13) stores 10 * 60 * 1000 = 600000. No converter
	 * depends on this value, so nothing is cleared.
	 */
	public void SetHistoryBarTimeOut(final int Unit)
	{
		switch( Unit)
		{
		case PERST_PREF_HISTBAR_1_MIN:
			PersistentGlobalData.HistoryBarTimeOut = 60 * 1000;
			break;
		case PERST_PREF_HISTBAR_5_MIN:
			PersistentGlobalData.HistoryBarTimeOut = 5 * 60 * 1000;
			break;
		case PERST_PREF_HISTBAR_10_MIN:
			PersistentGlobalData.HistoryBarTimeOut = 10 * 60 * 1000;
			break;
		case PERST_PREF_HISTBAR_30_MIN:
			PersistentGlobalData.HistoryBarTimeOut = 30 * 60 * 1000;
			break;
		case PERST_PREF_HISTBAR_30_SEC:
			PersistentGlobalData.HistoryBarTimeOut = 30 * 1000;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Valid PID units are the OBDUnitFactory units; anything else throws. Each converter is created on first
	 * request and then reused. Unit-dependent converters read the current distance, volume,
	 * temperature or torque preference only at creation time.
	 */
	public final IUnitConverter GetUnitConverter(final int PIDUnit)
	{
		// RetVal is always assigned before the return, because the default case throws instead of
		// falling through with null.
		IUnitConverter RetVal = null;
		switch( PIDUnit )
		{
		// Each unit that uses NoConversion gets its own instance, built with that unit code, even
		// though several share the class.
		case OBDUnitFactory.OBD_UNIT_NO_UNIT:
			if( m_NoUnitConverter == null )
				m_NoUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_NoUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_TIMES:
			if( m_TimesUnitConverter == null )
				m_TimesUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_TimesUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_PERCENT:
			if( m_PercentUnitConverter == null )
				m_PercentUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_PercentUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_RPM:
			if( m_RPMUnitConverter == null )
				m_RPMUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_RPMUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_ANG_DEG:
			if( m_AngularUnitConverter == null )
				m_AngularUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_AngularUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_VOLT:
			if( m_VoltUnitConverter == null )
				m_VoltUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_VoltUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_mAMPERE:
			if( m_AmpereUnitConverter == null )
				m_AmpereUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_AmpereUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_SECONDS:
			if( m_SecondsUnitConverter == null )
				m_SecondsUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_SecondsUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_MINUTES:
			if( m_MinutesUnitConverter == null )
				m_MinutesUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_MinutesUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_TEMP_CENTIGRADE:
			if( m_TempUnitConverter == null )
				m_TempUnitConverter = new TempConversion(PIDUnit, GetTemperatureUnit());
			RetVal = m_TempUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_PRES_K_PASCAL:
			if( m_KiloPascalUnitConverter == null )
				m_KiloPascalUnitConverter = new PressureConversion(PIDUnit);
			RetVal = m_KiloPascalUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_PRES_PASCAL:
			if( m_PascalUnitConverter == null )
				m_PascalUnitConverter = new PressureConversion(PIDUnit);
			RetVal = m_PascalUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_SPEED_KPH:
			if( m_SpeedUnitConverter == null )
				m_SpeedUnitConverter = new SpeedConversion(PIDUnit, GetDistanceUnit());
			RetVal = m_SpeedUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_KM:
			if( m_DistanceUnitConverter == null )
				m_DistanceUnitConverter = new DistanceConversion(PIDUnit, GetDistanceUnit());
			RetVal = m_DistanceUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_L_per_H:
			if( m_FuelRateUnitConverter == null )
				m_FuelRateUnitConverter = new FuelRateConversion(PIDUnit, GetVolumeUnit());
			RetVal = m_FuelRateUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_L_per_100K:
			if( m_FuelConsumptionUnitConverter == null )
				m_FuelConsumptionUnitConverter = new FuelConsumptionConversion(PIDUnit, GetDistanceUnit(), GetVolumeUnit());
			RetVal = m_FuelConsumptionUnitConverter;
			break;
		case OBDUnitFactory.OBD_UNIT_NM:
			if( m_TorqueUnitConverter == null )
				m_TorqueUnitConverter = new TorqueConversion(PIDUnit, GetTorqueUnit());
			RetVal = m_TorqueUnitConverter;
			break;
		// The flow unit is given a NoConversion, like the units listed at the top of the switch.
		case OBDUnitFactory.OBD_UNIT_FLOW_GR_per_S:
			if( m_MAFUnitConverter == null )
				m_MAFUnitConverter = new NoConversion(PIDUnit);
			RetVal = m_MAFUnitConverter;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return RetVal;
	}
	
	private void TestTempConverter()
	{
		// Temperature
		TempConversion Centigrade = new TempConversion(OBDUnitFactory.OBD_UNIT_TEMP_CENTIGRADE, PERST_PREF_E_UNIT_CELCIUS);
		TempConversion Farenheit = new TempConversion(OBDUnitFactory.OBD_UNIT_TEMP_CENTIGRADE, PERST_PREF_E_UNIT_FARENHEIT);
		Assert.assertTrue(Centigrade.ConvertToDisplayUnit(100f) == 100f);
		Assert.assertTrue(Centigrade.ConvertToDisplayUnit(0f) == 0f);
		Assert.assertTrue(Centigrade.ConvertToDisplayUnit(-100f) == -100f);
		Assert.assertTrue(Farenheit.ConvertToDisplayUnit(0f) == 32f);
		Assert.assertTrue(Farenheit.ConvertToDisplayUnit(100f) == 212f);
		Assert.assertTrue(Farenheit.ConvertToDisplayUnit(-100f) == -148f);
	}

	private void TestSpeedConverter()
	{
		SpeedConversion KPH = new SpeedConversion(OBDUnitFactory.OBD_UNIT_SPEED_KPH, PERST_PREF_E_UNIT_METER);
		SpeedConversion MPH = new SpeedConversion(OBDUnitFactory.OBD_UNIT_SPEED_KPH, PERST_PREF_E_UNIT_MILES);
		// The samples are -100, -77, -54, -31, -8, 15, 38, 61 and 84. Each converted value must
		// equal the float product with the factor exactly, with no tolerance; the distance, fuel
		// rate and torque tests below use the same samples.
		for( int i = -100 ; i < 100; i += 23 )
		{
			Assert.assertTrue(KPH.ConvertToDisplayUnit(i) == i);
			Assert.assertTrue(MPH.ConvertToDisplayUnit(i) == i * 0.621371f);
		}
	}
	
	private void TestDistanceConverter()
	{
		DistanceConversion KM = new DistanceConversion(OBDUnitFactory.OBD_UNIT_KM, PERST_PREF_E_UNIT_METER);
		DistanceConversion Mile = new DistanceConversion(OBDUnitFactory.OBD_UNIT_KM, PERST_PREF_E_UNIT_MILES);
		for( int i = -100 ; i < 100; i += 23 )
		{
			Assert.assertTrue(KM.ConvertToDisplayUnit(i) == i);
			Assert.assertTrue(Mile.ConvertToDisplayUnit(i) == i * 0.62150407f);
		}
	}

	private void TestFuelRateConverter()
	{
		FuelRateConversion L = new FuelRateConversion(OBDUnitFactory.OBD_UNIT_L_per_H, PERST_PREF_E_UNIT_LITRE);
		FuelRateConversion ImpGal = new FuelRateConversion(OBDUnitFactory.OBD_UNIT_L_per_H, PERST_PREF_E_UNIT_IMP_GALLON);
		FuelRateConversion UsGal = new FuelRateConversion(OBDUnitFactory.OBD_UNIT_L_per_H, PERST_PREF_E_UNIT_US_GALLON);
		for( int i = -100 ; i < 100; i += 23 )
		{
			// Litres must pass through unchanged, and each gallon converter must match its own
			// factor exactly.
			Assert.assertTrue(L.ConvertToDisplayUnit(i) == i);
			Assert.assertTrue(ImpGal.ConvertToDisplayUnit(i) == i * 0.21996924f);
			Assert.assertTrue(UsGal.ConvertToDisplayUnit(i) == i * 0.2641722f);
		}
	}
	
	private void TestTorqueConverter()
	{
		TorqueConversion NM = new TorqueConversion(OBDUnitFactory.OBD_UNIT_NM, PERST_PREF_E_UNIT_NEWTONMETER);
		TorqueConversion FP = new TorqueConversion(OBDUnitFactory.OBD_UNIT_NM, PERST_PREF_E_UNIT_FOOTPOUND);
		for( int i = -100 ; i < 100; i += 23 )
		{
			Assert.assertTrue(NM.ConvertToDisplayUnit(i) == i);
			Assert.assertTrue(FP.ConvertToDisplayUnit(i) == i * 0.7375621f);
		}
	}
	
	private	void TestFuelConsumptionConverter()
	{
		FuelConsumptionConversion Metric = new FuelConsumptionConversion(OBDUnitFactory.OBD_UNIT_L_per_100K, PERST_PREF_E_UNIT_METER, PERST_PREF_E_UNIT_LITRE);
		FuelConsumptionConversion ImpGalKM = new FuelConsumptionConversion(OBDUnitFactory.OBD_UNIT_L_per_100K, PERST_PREF_E_UNIT_METER, PERST_PREF_E_UNIT_IMP_GALLON);
		FuelConsumptionConversion UsGalKM = new FuelConsumptionConversion(OBDUnitFactory.OBD_UNIT_L_per_100K, PERST_PREF_E_UNIT_METER, PERST_PREF_E_UNIT_US_GALLON);
		FuelConsumptionConversion LperMile = new FuelConsumptionConversion(OBDUnitFactory.OBD_UNIT_L_per_100K, PERST_PREF_E_UNIT_MILES, PERST_PREF_E_UNIT_LITRE);
		FuelConsumptionConversion MPGUs = new FuelConsumptionConversion(OBDUnitFactory.OBD_UNIT_L_per_100K, PERST_PREF_E_UNIT_MILES, PERST_PREF_E_UNIT_US_GALLON);
		FuelConsumptionConversion MPGImp = new FuelConsumptionConversion(OBDUnitFactory.OBD_UNIT_L_per_100K, PERST_PREF_E_UNIT_MILES, PERST_PREF_E_UNIT_IMP_GALLON);

		// The outer loop runs only once, with i = 1, so ImpVal, UsVal and Result below are
		// computed for that single value.
		for( int i = 1 ; i < 2; ++i )
		{
			for( int j = -100 ; j < 100; j += 23 )
			{
				Assert.assertTrue(Metric.ConvertToDisplayUnit(j) == j);
				Assert.assertTrue(ImpGalKM.ConvertToDisplayUnit(j) == j * 0.21996924f);
				Assert.assertTrue(UsGalKM.ConvertToDisplayUnit(j) == j * 0.2641722f);
				// Both sides are scaled by 1000 and truncated to int, so only the whole part and
				// the first three decimals have to agree.
				Assert.assertTrue((int)(1000f*LperMile.ConvertToDisplayUnit(j)) == (int)(1000f * (j / 62.150406f)));
				// The mile-and-gallon converters must report IsInversed, because their expected
				// values below are reciprocals.
				Assert.assertTrue(MPGUs.IsInversed());
				Assert.assertTrue(MPGImp.IsInversed());
				float USConversion = 0.0042505306f;
				float ImpConversion = 0.003539305f;
				// None of the samples is 0, so the expected reciprocals never divide by zero.
				Assert.assertTrue(MPGUs.ConvertToDisplayUnit(j) == 1.0f / (j * USConversion));
				Assert.assertTrue(MPGImp.ConvertToDisplayUnit(j) == 1.0f / (j * ImpConversion));
				// ImpVal and UsVal are inputs for which each inverted converter should return
				// Result, which is 10f / 1 = 10 when i = 1. Both sides of the check are truncated
				// to thousandths.
				float ImpVal = 100f*(i*4.54609f/16.09f);
				float UsVal = 100f*(i*3.78541f/16.09f);
				float Result = 10f/i;
				Assert.assertTrue((int)(1000f*MPGUs.ConvertToDisplayUnit(UsVal)) == (int)(1000f * Result));
				Assert.assertTrue((int)(1000f*MPGImp.ConvertToDisplayUnit(ImpVal)) == (int)(1000f * Result));
			}
		}
	}
}
