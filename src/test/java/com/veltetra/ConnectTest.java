/*
 * Robolectric tests of connecting from the start page. They cover connecting to the demo adapter
 * through the device picker, closing the launcher while it connects, tapping the "none found" row,
 * and refusing to turn Bluetooth on. Each test drives the picker activity through App and feeds
 * its result back by hand.
 */
package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import com.veltetra.obd.activities.BluetoothConnectActivity;
import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.obd.preference.OBDPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Scan from the start page and connect: the demo adapter, the "none found" row, Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@Test
	public void connectsToTheDemoAdapter() {
		// launchConnected idles the main looper after the pick, so the connection is done when the
		// title and Meters button are checked. The VIN is the one the demo adapter reports.
		OBDTestActivity A = App.launchConnected().get();

		assertTrue(A.getTitle().toString(), A.getTitle().toString().endsWith("running"));
		assertTrue(App.button(A, "Meters").isEnabled());
		assertEquals("JF1GRF111A1117111", OBDPreference.Instance().GetActiveProfile().GetVehicle().GetVinNumber());
	}

	@Test
	public void closingWhileConnectingStopsTheTitleBlinking() {
		ActivityController<OBDTestActivity> C = App.launch();
		OBDTestActivity A = C.get();
		// The colour is read before the pick starts the title blinking.
		int Color = A.getTitleColor();
		App.pickDemo(A);
		C.pause().stop().destroy();
		// Running the looper 1.1 s past the destroy lets any queued blink step fire, and the
		// colour must still be the starting one.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(Color, A.getTitleColor());
	}

	@Test
	public void theNoneFoundRowPicksNoDevice() {
		OBDTestActivity A = App.launch().get();
		// Bluetooth is on, so the picker scans instead of asking to enable it.
		BluetoothAdapter.getDefaultAdapter().enable();
		App.click(A, "Connect");
		BluetoothConnectActivity Picker = App.openPicker(A);
		// The search finds nothing, so the "none found" row is listed; a tap on it names no device.
		Picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		App.idle();
		App.pickRow(Picker, "No devices found");
		assertFalse(Picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(Picker).getResultCode());
	}

	@Test
	public void pickerAsksToTurnBluetoothOnAndClosesWhenRefused() {
		// Bluetooth is left off, so the picker's first act is the enable request.
		OBDTestActivity A = App.launch().get();
		App.click(A, "Connect");
		BluetoothConnectActivity Picker = App.openPicker(A);
		Intent Ask = shadowOf(Picker).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, Ask.getAction());

		// The refusal is fed back by hand, since no system dialog answers under Robolectric.
		shadowOf(Picker).receiveResult(Ask, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth was not enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(Picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(Picker).getResultCode());
	}
}
