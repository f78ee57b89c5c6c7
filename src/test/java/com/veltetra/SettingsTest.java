/*
 * Runs two scenarios on the settings page of a connected demo session. The first picks miles on
 * the units toggle and checks the speed on the 0-100 trial page. It also checks that the unit and
 * the trial cut-off survive a recreate, and a torque conversion. The second adds, copies, renames
 * and deletes profiles, then edits the active profile's vehicle and display fields and checks them
 * after a recreate. All helpers read the field A through the flipper's current page, so A must be
 * set again after each recreate.
 */
package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnenix.ui.widgets.LCDDisplay;
import com.jalnenix.ui.widgets.TitleEditTextView;
import com.veltetra.gauge.Gauge;
import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.obd.preference.OBDPreference;
import com.veltetra.obd.preference.Profile;
import com.veltetra.obd.preference.ui.ProfileListItem;
import com.veltetra.obd.views.DisplayScreen;
import com.veltetra.obd.views.SettingsWidget;
import com.veltetra.obd.views.ToggleControl;
import com.veltetra.obd.views.VehicleScreen;
import com.veltetra.ui.elements.MetersSurfaceview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings page: units, and the vehicle profiles with their tabs, kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Reassigned after C.recreate(), because the recreated controller holds a new activity
	 * instance.
	 */
	private OBDTestActivity A;

	@Test
	public void milesChangeTheSpeedShownAndAreKept() throws Exception {
		ActivityController<OBDTestActivity> C = App.launchConnected();
		A = C.get();
		App.drive(12000, 1000); // 42 km/h in second gear
		assertEquals(42, trialSpeed());

		App.click(A, "Settings");
		tab("Settings");
		ToggleControl Units = App.find(settings(), ToggleControl.class).get(0);
		// Finds the index of the Miles row, then taps the middle of that row at y = RowHeight *
		// Row + RowHeight / 2; for example, a 60 px row at index 1 gives y = 90.
		int Row = 0;
		while (!Units.GetMembers().get(Row).Title.equals("Miles")) Row++;
		// The row height is read from the control's RowHeight field, so the tap lands on a row
		// without knowing the pixel sizes.
		int RowHeight = (Integer) App.field(Units, "RowHeight");
		for (int Action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			Units.dispatchTouchEvent(MotionEvent.obtain(0, 0, Action, 5, RowHeight * Row + RowHeight / 2, 0));
		back();
		assertEquals(26, trialSpeed()); // 42 km/h in mph

		C.recreate();
		A = C.get();
		// After the recreate, the stored distance unit reads back as 2, the value kept for the
		// miles choice.
		assertEquals(2, OBDPreference.Instance().GetDistanceUnit());
		App.click(A, "0-100");
		// With miles, the trial's cut-off is 60 instead of 100.
		assertEquals(60L, App.field(App.pages(A).getCurrentView(), "CutOffValue"));

		// Torque in newton-metres shown in foot-pounds.
		OBDPreference.Instance().SetTorqueUnit(OBDPreference.PERST_PREF_E_UNIT_FOOTPOUND);
		// 100 newton-metres is about 73.76 foot-pounds; the 0.01 tolerance absorbs float rounding.
		assertEquals(73.76f, OBDPreference.Instance().GetUnitConverter(12).ConvertToDisplayUnit(100f), 0.01f);
	}

	@Test
	public void profilesAreAddedCopiedRenamedDeletedAndEdited() throws Exception {
		ActivityController<OBDTestActivity> C = App.launchConnected();
		A = C.get();
		// The profile active at launch; the later assertSame needs this same object to stay active
		// through the delete.
		Profile Car = OBDPreference.Instance().GetActiveProfile();
		App.click(A, "Meters");
		MetersSurfaceview MV = App.meterSurface(A);
		App.tap(MV, 0);
		App.menu("Dial", "RPM");
		// Back returns the flipper to the start page, so that Settings can be clicked.
		back();

		App.click(A, "Settings");
		tab("Profiles");
		App.press(settings(), "Add profile");
		Dialog Edit = ShadowDialog.getLatestDialog();
		App.answer("Create"); // an empty name is refused
		// The refusal appears as a separate dialog, which becomes the latest while the edit dialog
		// stays open.
		assertNotSame(Edit, ShadowDialog.getLatestDialog());
		App.answer("OK");
		assertTrue(Edit.isShowing());
		App.find(Edit.getWindow().getDecorView(), EditText.class).get(0).setText("Track car");
		// Presses Create inside the edit dialog's own window, since the latest dialog may be a
		// different one.
		clickIn(Edit, "Create");
		assertFalse(Edit.isShowing());
		assertTrue(names().contains("Track car"));

		longPress("Track car");
		App.menu("Copy profile");
		// Copying appends " copy" to the source name.
		longPress("Track car copy");
		App.menu("Rename profile");
		Edit = ShadowDialog.getLatestDialog();
		App.find(Edit.getWindow().getDecorView(), EditText.class).get(0).setText("Rally car");
		clickIn(Edit, "Rename");
		assertTrue(names().contains("Rally car"));
		assertFalse(names().contains("Track car copy"));

		ProfileListItem Item = item("Rally car");
		// The delete icon's bounds are read from the row, and a tap at their centre asks for
		// confirmation.
		Rect Delete = (Rect) App.field(Item, "DeleteIcon");
		for (int Action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			Item.dispatchTouchEvent(MotionEvent.obtain(0, 0, Action, Delete.centerX(), Delete.centerY(), 0));
		App.answer("Yes");
		assertFalse(names().contains("Rally car"));
		assertSame(Car, OBDPreference.Instance().GetActiveProfile()); // another profile was deleted

		// A copy of the connected car's profile keeps its dial once saved and read back.
		longPress(Car.GetName());
		// This copy is looked up by name after the recreate below, and must still hold the RPM
		// dial added earlier.
		App.menu("Copy profile");

		// The connected car's profile: its vehicle and display tabs store what is typed.
		ListView L = profileList();
		// Indexes from names() are used as list rows, since the list's adapter is the same
		// preference object that supplies GetProfiles.
		int Pos = names().indexOf(Car.GetName());
		L.performItemClick(L.getChildAt(Pos), Pos, Pos);
		App.idle();
		// Field 0 of the vehicle screen holds the make.
		type(App.find(settings(), VehicleScreen.class).get(0), 0, "Subaru");
		assertEquals("Subaru", Car.GetVehicle().GetMakeString());
		tab("Display");
		DisplayScreen Display = App.find(settings(), DisplayScreen.class).get(0);
		type(Display, 1, ""); // an emptied number keeps the value stored
		// 6000 is the max RPM the profile held before any edit.
		assertEquals(6000, Car.GetVehicle().GetMaxRPM());
		type(Display, 1, "8000");
		assertEquals(8000, Car.GetVehicle().GetMaxRPM());
		App.idle();
		// The RPM dial added earlier takes its maximum from the vehicle's max RPM once the change
		// has been handled.
		Gauge Rpm = OBDPreference.Instance().GetActiveGaugeLayout().GetActiveSet()[0].G;
		assertEquals(8000, Rpm.GetGPID().GetMaxVal());

		C.recreate();
		A = C.get();
		assertTrue(names().contains("Track car"));
		// Looked up by name, because the recreate reloads the profile list.
		Profile Copy = OBDPreference.Instance().GetProfiles().get(names().indexOf(Car.GetName() + " copy"));
		assertNotNull(Copy.GetLayout().GetAllDisplayItems().get(0).Items[0]);
		assertEquals("Subaru", OBDPreference.Instance().GetActiveProfile().GetVehicle().GetMakeString());
	}

	/**
	 * Opens the 0-100 page and waits 300 ms for a reading. It reads the speed from the second LCD
	 * display (index 1), then goes back so the next step starts from the start page.
	 */
	private int trialSpeed() throws InterruptedException {
		App.click(A, "0-100");
		Thread.sleep(300);
		long Speed = App.find(App.pages(A).getCurrentView(), LCDDisplay.class).get(1).GetValue();
		back();
		return (int) Speed;
	}

	/**
	 * Sends the back key straight to the activity, then idles so the page change is processed
	 * before the next lookup.
	 */
	private void back() {
		A.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.idle();
	}

	private SettingsWidget settings() {
		return (SettingsWidget) App.pages(A).getCurrentView();
	}

	/** Clicks the tab with this label among the settings page's tabs. */
	private void tab(String Label) {
		App.press(settings(), Label);
	}

	/**
	 * The settings page can hold several list views; the profile list is the one whose adapter is
	 * the preference singleton.
	 */
	private ListView profileList() {
		for (ListView L : App.find(settings(), ListView.class))
			if (L.getAdapter() == OBDPreference.Instance()) return L;
		throw new AssertionError("no profile list");
	}

	/**
	 * Names in profile order, used both in assertions and as row positions.
	 */
	private java.util.List<String> names() {
		java.util.List<String> Names = new java.util.ArrayList<String>();
		for (Profile P : OBDPreference.Instance().GetProfiles()) Names.add(P.GetName());
		return Names;
	}

	/**
	 * Lays the list out at 480 by 800 so its rows exist as children. getChildAt returns null for a
	 * name past the laid-out rows.
	 */
	private ProfileListItem item(String Name) {
		ListView L = profileList();
		L.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		L.layout(0, 0, 480, 800);
		return (ProfileListItem) L.getChildAt(names().indexOf(Name));
	}

	/**
	 * Calls the list's long-click listener directly with the laid-out row, which opens the profile
	 * menu.
	 */
	private void longPress(String Name) {
		ListView L = profileList();
		int Pos = names().indexOf(Name);
		L.getOnItemLongClickListener().onItemLongClick(L, item(Name), Pos, Pos);
		App.idle();
	}

	/**
	 * Presses a labelled control in the dialog's window rather than the activity's.
	 */
	private static void clickIn(Dialog D, String Label) {
		App.press(D.getWindow().getDecorView(), Label);
	}

	/** Types into a field of a profile screen and leaves it, which stores the value. */
	private static void type(View Screen, int Field, String Text) {
		TitleEditTextView F = App.find(Screen, TitleEditTextView.class).get(Field);
		F.setText(Text);
		F.getOnFocusChangeListener().onFocusChange(F, false);
		App.idle();
	}
}
