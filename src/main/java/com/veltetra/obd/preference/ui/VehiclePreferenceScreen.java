/*
 * Builds the vehicle settings screen by reflection. Each declared Vehicle field that is neither
 * static nor final and passes IsPreferenceField gets a text edit bound to the given vehicle.
 */
package com.veltetra.obd.preference.ui;

import android.util.Log;

import com.veltetra.obd.preference.Vehicle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Adds an edit field for each preference field of a vehicle.
 */
public class VehiclePreferenceScreen extends PreferenceBuilder
{
	private final Vehicle V;

	public VehiclePreferenceScreen(Vehicle V)
	{
		this.V = V;
	}

	@Override
	protected void DoBuildPreferenceScreen()
	{
		for (Field F : Vehicle.class.getDeclaredFields())
		{
			int Mod = F.getModifiers();
			if (Modifier.isStatic(Mod) || Modifier.isFinal(Mod) || !IsPreferenceField(F))
				continue;
			// A field that cannot get an edit is logged and skipped, so the rest of the screen is
			// still built.
			try
			{
				AddTextEdit(V, F);
			}
			catch (Exception E)
			{
				Log.e("VehiclePreferenceScreen", "No edit field for " + F.getName(), E);
			}
		}
	}
}
