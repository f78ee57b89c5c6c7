/*
 * Launches the main activity and checks that the page flipper opens on the start page, with
 * Connect and Settings enabled and the pages that need a running service disabled. It then opens
 * Settings and checks that the back key is consumed and brings the flipper back to child 0.
 */
package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.obd.views.SettingsWidget;
import com.veltetra.ui.elements.StartPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts on its start page; Settings flips to its page and back returns. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void startsOnTheStartPage() {
		OBDTestActivity A = App.launch().get();
		ViewFlipper Pages = App.pages(A);
		assertTrue(Pages.getCurrentView() instanceof StartPage);

		assertTrue(App.button(A, "Connect").isEnabled());
		assertTrue(App.button(A, "Settings").isEnabled());
		// Each label is also the assertion message, so a failure names the button that was wrongly
		// enabled.
		for (String NeedsService : new String[] {"Meters", "0-100", "Onboard tests", "Error codes", "Fuel consumption"})
			assertFalse(NeedsService, App.button(A, NeedsService).isEnabled());

		App.click(A, "Settings");
		assertTrue(Pages.getCurrentView() instanceof SettingsWidget);

		assertTrue(A.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(0, Pages.getDisplayedChild());
	}
}
