/*
 * Callback given a mode, a PID id, a validity flag and two float values.
 */
package com.CydaLin.interfaces;

public interface IPIDSubscriber
{
	void OnNewValue(int Mode, int PIDId, boolean IsValid, float Value1, float Value2);
}
