/*
 * Ties the OBD service to this activity: it is created in onCreate, then resumed on each onResume
 * and paused on each onPause.
 */
package com.veltetra.obd.activities;

import android.os.Bundle;

import com.CydaLin.OBDService;
import com.jalnenix.ui.activities.StylableActivity;

public class PIDServiceActivity extends StylableActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before onResume, whose Instance call relies on this creation.
		OBDService.Create(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		OBDService.Instance().ResumeService();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		OBDService.Instance().PauseService();
	}
}
