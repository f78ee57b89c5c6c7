/*
 * Factors that multiply metric values into imperial ones, for example 100 km/h × 0.621371 ≈ 62.14
 * mph.
 */
package com.veltetra.obd.preference;

class UnitsConversionRates {
	
	public static final float KPHtoMPH = 0.621371f;
	public static final float KMtoMiles = 0.62150407f;
	public static final float LtoUSGallon = 0.2641722f;
	public static final float LtoImpGallon = 0.21996924f;
	public static final float NMtoFootPound = 0.7375621f;
}
