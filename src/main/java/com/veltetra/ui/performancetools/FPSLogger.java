package com.veltetra.ui.performancetools;

import android.util.Log;

import com.zenlenix.useful.DebugSetting;

/**
 * Gathers the frame rates of the painter thread and, in debug mode, logs their average, minimum
 * and maximum every SAMPLES frames.
 */
public class FPSLogger
{
	private static final int SAMPLES = 500;
	private static final FPSLogger Logger = new FPSLogger();

	private int Count = 0;
	private long Sum = 0;
	private int Min = Integer.MAX_VALUE;
	private int Max = 0;

	public static FPSLogger getLogger()
	{
		return Logger;
	}

	public synchronized void addFPSCnt(int Fps)
	{
		Count++;
		Sum += Fps;
		Min = Math.min(Min, Fps);
		Max = Math.max(Max, Fps);
		if (Count == SAMPLES)
		{
			// Samples are gathered and reset in any mode; only the log line depends on debug mode.
			if (DebugSetting.Instance().IsDebugMode())
			{
				// Integer division: for example, 500 frames summing to 29950 log an average of 59.
				Log.d("FPSLogger", "fps avg " + (Sum / Count) + " min " + Min + " max " + Max);
			}
			Count = 0;
			Sum = 0;
			Min = Integer.MAX_VALUE;
			Max = 0;
		}
	}
}
