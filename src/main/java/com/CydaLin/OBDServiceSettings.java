/*
 * Holds one process-wide flag for PID logging. The instance is created eagerly and shared through
 * Instance, and the flag field is also public.
 */
package com.CydaLin;

import com.zenlenix.interfaces.ISingleton;

public class OBDServiceSettings implements ISingleton
{
	private static OBDServiceSettings theSetting = new OBDServiceSettings();

	public boolean PIDLogEnabled = false;

	public static final OBDServiceSettings Instance()
	{
		return theSetting;
	}

	public final void EnablePIDLog(boolean Enable)
	{
		PIDLogEnabled = Enable;
	}

	public final boolean IsPIDLogEnabled()
	{
		return PIDLogEnabled;
	}
}
