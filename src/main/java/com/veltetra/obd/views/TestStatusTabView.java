/*
 * Shows two tabs of TestStatusView, the current drive cycle first and the ECU internal status
 * second. When the whole control becomes visible it reads both statuses once from OBDService, then
 * starts a Timer that every 5000 ms refreshes only the current-cycle tab, posting the change to
 * the UI thread. Becoming hidden or leaving the window cancels that timer through StopPolling.
 */
package com.veltetra.obd.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.CydaLin.OBDService;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.pid.OnboardTestStatus;
import com.jalnenix.ui.navigation.TabNavigator;

import java.util.Timer;
import java.util.TimerTask;

public class TestStatusTabView extends TabNavigator
{
	TestStatusView Pending = null ;
	TestStatusView CurrentCycle = null ;
	Timer OnBoardTestTimer = null ;
	
	/**
	 * Milliseconds; used both as the first delay and as the repeat period.
	 */
	int CurrentCycleUpdateDelay = 5000 ;

	public TestStatusTabView(Context context, AttributeSet attrs)
	{
		super(context);

		SetUpUI() ;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		if (changedView == this)
		{
			if (visibility == View.VISIBLE)
			{
				// Initial updates upon visibility of whole control.
				OBDService Service = OBDService.Instance() ;
				try
				{
					OnboardTestStatus PendingStatus = Service.GetTestStatus() ;
					OnboardTestStatus CurrentCycleStatus = Service.GetTestStatus_CurrentDrivecycle() ;
					// If either service call throws, the exception is swallowed and both tabs keep
					// their previous contents.
					Pending.UpdateStatus(PendingStatus) ;
					CurrentCycle.UpdateStatus(CurrentCycleStatus) ;
					}
				catch (OBDExceptionNeedServiceRestart E)
				{}

				// Set up timer for polling updates on the test status
				// count down monitors.
				TimerTask PendingTask = new TimerTask()
				{
					@Override
					public void run()
					{
						try
						{
							final OnboardTestStatus CurrentCycleStatus = OBDService.Instance().GetTestStatus_CurrentDrivecycle() ;
							// getContext() must be an Activity here, or this cast fails on the
							// timer thread.
							Activity A = (Activity) getContext() ;

							// The timer runs on its own background thread, and UpdateStatus
							// touches views, so the update is posted to the UI thread.
							A.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									CurrentCycle.UpdateStatus(CurrentCycleStatus) ;
								}
							});
						}
						catch (OBDExceptionNeedServiceRestart E)
						{}
					}
				} ;

				OnBoardTestTimer = new Timer() ;
				// The first poll runs 5000 ms after showing, then every 5000 ms; with a fixed
				// rate, delayed runs are followed by catch-up runs.
				OnBoardTestTimer.scheduleAtFixedRate(PendingTask, CurrentCycleUpdateDelay, CurrentCycleUpdateDelay) ;
			}

			else
				StopPolling() ;
		}
	}

	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// A view that leaves its window while shown gets no visibility change, so polling ends here.
		StopPolling() ;
	}

	// Stop the timer responsible for updating current cycle status count downs.
	private void StopPolling()
	{
		// Clearing the field makes repeated calls do nothing once the timer is cancelled.
		if (OnBoardTestTimer != null)
		{
			OnBoardTestTimer.cancel() ;
			OnBoardTestTimer = null ;
		}
	}

	private void SetUpUI()
	{
		Context Ctxt = getContext() ;
		Pending = new TestStatusView(Ctxt) ;
		CurrentCycle = new TestStatusView(Ctxt) ;
		
		AddTab(CurrentCycle, "Cur. drive cycle") ;
		AddTab(Pending, "ECU internal") ;
	}
}
