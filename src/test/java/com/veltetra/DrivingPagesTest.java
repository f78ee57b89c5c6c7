package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.CydaLin.pid.OnboardTestStatus.OnBoardTestStatus;
import com.jalnenix.ui.widgets.LCDDisplay;
import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.obd.views.FuelConsumptionView;
import com.veltetra.obd.views.TestStatusTabView;
import com.veltetra.obd.views.TimeTrialView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The pages that follow the car through the demo adapter, whose simulated car idles in gear 0 for
 * five seconds after connecting and then goes up a gear every five seconds, revving from 1000 rpm.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingPagesTest {
	@Test
	public void zeroToHundredEndsAtTheCutOffAndCatchesAFalseStart() throws Exception {
		TimeTrialView V = startTrial("0-100");
		List<LCDDisplay> Lcd = App.find(V, LCDDisplay.class);
		App.drive(15460, 400); // speed = rpm * 0.02 in third gear passes 100 at 19 s
		long Time = Lcd.get(0).GetValue();
		// The car reaches 100 about 19 s after connecting, less the 4 s count-down, so the trial
		// time is near 15 s.
		assertTrue("time " + Time, Time > 14000 && Time < 16000);
		// The speed display holds at the 100 km/h cut-off.
		assertEquals(100, Lcd.get(1).GetValue());
		App.drive(2000, 500);
		// Two more seconds of driving leave the time as it was, since the trial has ended.
		assertEquals(Time, Lcd.get(0).GetValue());

		press(V, "Stop");
		press(V, "Start"); // in fourth gear: the car moves during the count-down
		App.drive(600, 200);
		assertTrue(dialogSays("False start"));
		assertTrue(App.labelled(V, "Start").isEnabled());
	}

	@Test
	public void quarterMileEndsAtItsDistance() throws Exception {
		List<LCDDisplay> Lcd = App.find(startTrial("0-402 m / quarter mile"), LCDDisplay.class);
		// 402 m are reached in fifth gear, about 28 s after connecting.
		for (int i = 0; i < 60 && Lcd.get(1).GetValue() < 402; i++) App.drive(500, 250);
		assertEquals(402, Lcd.get(1).GetValue());
		long Time = Lcd.get(0).GetValue();
		assertTrue("time " + Time, Time > 22000 && Time < 30000);
	}

	@Test
	public void onboardTestsListTheStatesTheCarReports() throws Exception {
		ActivityController<OBDTestActivity> C = App.launchConnected();
		OBDTestActivity A = C.get();
		App.click(A, "Onboard tests");
		TestStatusTabView V = (TestStatusTabView) App.pages(A).getCurrentView();
		List<ListView> Tabs = App.find(V, ListView.class);

		// ECU internal (0101): 07 69 21, a spark engine whose catalyst and O2 sensor tests are
		// available and not complete, misfire complete, heated catalyst not available.
		ListView Ecu = Tabs.get(1);
		assertEquals(11, Ecu.getCount());
		assertTest(Ecu, "Misfire", true, true);
		assertTest(Ecu, "Catalyst", true, false);
		assertTest(Ecu, "Heated catalyst", false, true);

		// This drive cycle (0141) is read again every five seconds.
		ListView Cycle = Tabs.get(0);
		assertTrue(Cycle.getCount() == 9 || Cycle.getCount() == 11); // its engine type is random
		Object First = Cycle.getItemAtPosition(0);
		// Real time past the five-second poll; then the looper runs what the poll posted.
		Thread.sleep(5600);
		App.idle();
		// A new status object at the top shows the list was read again.
		assertNotSame(First, Cycle.getItemAtPosition(0));

		// Closing the app while the page is shown ends the polling.
		C.pause().stop().destroy();
		// The page drops its timer when the activity is destroyed.
		assertNull(App.field(V, "OnBoardTestTimer"));
	}

	@Test
	public void fuelPageComputesConsumptionFromSpeedAndAirFlow() throws Exception {
		OBDTestActivity A = App.launchConnected().get();
		App.drive(12000, 1000); // second gear at 3000 rpm: 42 km/h, 38.28 g/s of air
		App.click(A, "Fuel consumption");
		FuelConsumptionView V = (FuelConsumptionView) App.pages(A).getCurrentView();
		Thread.sleep(1500);
		// 3600 * 38.28 / (14.7 * 740) = 12.67 L/h, so 100 * 12.67 / 42 = 30.2 L/100 km.
		assertEquals(30.2f, (Float) App.field(V, "InstantValue"), 0.3f);
		assertEquals(42f, (Float) App.field(V, "SpeedValue"), 0.01f);
	}

	/** Opens a trial page on the demo adapter and runs its count-down while the car stands. */
	private static TimeTrialView startTrial(String Label) throws Exception {
		OBDTestActivity A = App.launchConnected().get();
		App.click(A, Label);
		TimeTrialView V = (TimeTrialView) App.pages(A).getCurrentView();
		press(V, "Start");
		// Four steps of 1010 ms run just past the count-down while the car still stands in gear 0,
		// which lasts 5 s.
		App.drive(4040, 1010);
		return V;
	}

	private static void assertTest(ListView L, String Name, boolean Available, boolean Completed) {
		for (int i = 0; i < L.getCount(); i++) {
			OnBoardTestStatus T = (OnBoardTestStatus) L.getItemAtPosition(i);
			if (T.Name.equals(Name)) {
				assertEquals(Name, Available, T.Available);
				// Completion is checked only for available tests; Completed is not looked at
				// otherwise.
				if (Available) assertEquals(Name, Completed, T.Completed);
				return;
			}
		}
		throw new AssertionError("no test " + Name);
	}

	private static void press(View V, String Label) throws InterruptedException {
		App.labelled(V, Label).performClick();
		Thread.sleep(100); // the count-down thread starts at this time
		App.idle();
	}

	private static boolean dialogSays(String Text) {
		// When no dialog has been shown, the text counts as not shown.
		if (ShadowDialog.getLatestDialog() == null) return false;
		for (TextView T : App.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class))
			if (Text.contentEquals(T.getText())) return true;
		return false;
	}
}
