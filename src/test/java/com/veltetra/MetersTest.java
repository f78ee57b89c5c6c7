package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.CydaLin.OBDService;

import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.obd.preference.DisplayItem;
import com.veltetra.obd.preference.GaugeClerkData;
import com.veltetra.obd.preference.OBDPreference;
import com.veltetra.ui.elements.MetersSurfaceview;
import com.veltetra.ui.navigation.TabRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Live meters on the demo adapter: add, remove, pages, and the layout kept in the profile. */
@RunWith(RobolectricTestRunner.class)
public class MetersTest {
	@Test
	public void gaugesShowLiveValuesAndKeepTheirLayout() throws Exception {
		ActivityController<OBDTestActivity> C = App.launchConnected();
		OBDTestActivity A = C.get();
		App.click(A, "Meters");
		// This toast appears only while the layout has no gauges.
		assertEquals("Long-press to add a gauge", ShadowToast.getTextOfLatestToast()); // no gauges yet
		MetersSurfaceview MV = App.meterSurface(A);

		App.tap(MV, 0);
		App.menu("Dial", "RPM");
		App.tap(MV, 1);
		App.menu("Graph", "Speed");
		DisplayItem[] Gauges = OBDPreference.Instance().GetActiveGaugeLayout().GetActiveSet();
		assertEquals(2, Gauges.length);
		// A new value marks a gauge for drawing again.
		for (DisplayItem D : Gauges) {
			// Each gauge gets up to 5 s to receive a value.
			for (int i = 0; i < 100 && D.G.IsValid(); i++) Thread.sleep(50);
			assertFalse(D.G.IsValid());
		}
		// Drawn, a gauge shows its value; with no value for two seconds it shows no data.
		OBDService.Instance().PauseService();
		Thread.sleep(100);
		Canvas Screen = new Canvas(Bitmap.createBitmap(MV.getWidth(), MV.getHeight(), Bitmap.Config.ARGB_8888));
		MV.draw(Screen);
		assertTrue(Gauges[0].G.IsValid());
		// 2.1 s is just past the two-second limit.
		App.drive(2100, 2100);
		MV.draw(Screen);
		assertFalse(Gauges[0].G.IsValid());
		// Resumed so the remaining steps see live values.
		OBDService.Instance().ResumeService();

		App.touch(MV, 1, MotionEvent.ACTION_DOWN); // a gauge dragged to an empty cell moves there
		App.touch(MV, 3, MotionEvent.ACTION_MOVE);
		App.touch(MV, 3, MotionEvent.ACTION_UP);
		// Gauges[1] is the graph added at cell 1.
		assertEquals(3, Gauges[1].PosIx);

		App.touch(MV, 3, MotionEvent.ACTION_DOWN); // a long press on a gauge opens the remove menu
		MV.performLongClick();
		App.menu("Remove item");
		App.answer("Yes");
		assertEquals(1, OBDPreference.Instance().GetActiveGaugeLayout().GetActiveSet().length);

		// Cell 2 is empty, so this tap offers "Add tab".
		App.tap(MV, 2);
		App.menu("Add tab");
		assertEquals(2, OBDPreference.Instance().GetActiveGaugeLayout().GetSetCount());
		TabRow Tabs = App.find(App.pages(A).getCurrentView(), TabRow.class).get(0);
		assertEquals(2, Tabs.GetTabCount());
		Tabs.getChildAt(1).performClick();
		assertEquals(1, OBDPreference.Instance().GetActiveGaugeLayout().GetActivePage());
		// The new tab has no gauges. Tab 0 still shows the remaining dial.
		assertFalse(MV.HaveVisibleGauges());
		Tabs.getChildAt(0).performClick();
		assertTrue(MV.HaveVisibleGauges());

		// The activity is rebuilt. The layout read back must keep both tabs and the single gauge.
		C.recreate();
		GaugeClerkData Restored = OBDPreference.Instance().GetActiveGaugeLayout();
		assertEquals(2, Restored.GetSetCount());
		assertEquals(1, Restored.GetActiveSet().length);
	}
}
