/*
 * Adjusts and reads colors in HSV form, with alpha kept as a fraction from 0 to 1. Every method
 * converts through ToHSV, edits one component with clamping, and converts back through ToRGB.
 */
package com.zenlenix.useful;

import android.graphics.Color;

public class ColorHelper {

	// Transform colors from RGB to HSV so we can adjust brightness
	private static float[] m_HSVA = new float[4];

	/**
	 * V is subtracted from the brightness, which runs from 0 to 1, and the result is floored at 0,
	 * so a value of 0.8 darkened by 0.3 becomes 0.5.
	 */
	public static int Darken(int Col, float V) {
		float[] HSV = ToHSV(Col);

		float VVal = HSV[2];

		VVal = Math.max(0, VVal - V);

		HSV[2] = VVal;

		int Rtn = ToRGB(HSV);

		return Rtn;
	}

	public static int Brighten(int Col, float V) {
		float[] HSV = ToHSV(Col);

		float VVal = HSV[2];

		VVal = Math.min(1, VVal + V);

		HSV[2] = VVal;

		int Rtn = ToRGB(HSV);

		return Rtn;
	}

	public static float GetHue(int Col) {
		float Rtn = ToHSV(Col)[0];

		return Rtn;
	}

	public static float GetSaturation(int Col) {
		float Rtn = ToHSV(Col)[1];

		return Rtn;
	}

	public static float GetValue(int Col) {
		float Rtn = ToHSV(Col)[2];

		return Rtn;
	}

	public static float GetAlpha(int Col) {
		float Rtn = ToHSV(Col)[3];

		return Rtn;
	}

	public static int SetAlpha(int Col, float Alpha) {

		float[] HSV = ToHSV(Col);

		HSV[3] = Math.max(0, Math.min(1.0f, Alpha));

		int Rtn = ToRGB(HSV);

		return Rtn;
	}

	/**
	 * Returns the shared static array, so each call overwrites the result of the previous one.
	 */
	private static float[] ToHSV(int Col) {
		int R = Color.red(Col);
		int G = Color.green(Col);
		int B = Color.blue(Col);

		Color.RGBToHSV(R, G, B, m_HSVA);
		m_HSVA[3] = Color.alpha(Col) / 255.0f;

		return m_HSVA;
	}

	private static int ToRGB(float[] HSV) {
		int Rtn = 0;

		if (HSV.length == 4) {
			int C = Color.HSVToColor(HSV);

			// HSVToColor gives an opaque color, so alpha becomes 255 times the fraction,
			// truncated; SetAlpha with 0.5 gives 127.
			int Alpha = Math.min(255, (int) (Color.alpha(C) * HSV[3]));

			Alpha = Math.max(0, Alpha);

			Rtn = Color.argb(Alpha, Color.red(C), Color.green(C), Color.blue(C));
		} else {
			Rtn = Color.HSVToColor(HSV);
		}

		return Rtn;
	}



}
