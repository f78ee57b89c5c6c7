package com.veltetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veltetra.obd.activities.BluetoothConnectActivity;
import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.general.interfaces.IGaugeClerk;
import com.veltetra.ui.elements.MetersSurfaceview;
import com.jalnenix.ui.interfaces.IPopupMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Drives the app from its launcher, as a user would. */
public final class App {
	private App() {}

	public static ActivityController<OBDTestActivity> launch() {
		// setup takes the activity through create to resume and makes it visible, so the
		// launcher's views exist on return.
		return Robolectric.buildActivity(OBDTestActivity.class).setup();
	}

	/** The launcher's pages: child 0 is the start page. */
	public static ViewFlipper pages(Activity A) {
		// The first ViewFlipper found in the window, depth first.
		return find(A.getWindow().getDecorView(), ViewFlipper.class).get(0);
	}

	/** The start page's button with this label. */
	public static TextView button(Activity A, String Label) {
		return labelled(pages(A).getChildAt(0), Label);
	}

	public static void click(Activity A, String Label) {
		press(pages(A).getChildAt(0), Label);
	}

	/** The view under Root that shows this label. */
	public static TextView labelled(View Root, String Label) {
		for (TextView V : find(Root, TextView.class))
			if (Label.contentEquals(V.getText())) return V;
		throw new AssertionError("nothing labelled " + Label);
	}

	/** Clicks the view under Root that shows this label. */
	public static void press(View Root, String Label) {
		labelled(Root, Label).performClick();
		// Lets posted work, such as a page change, run before the test goes on.
		idle();
	}

	/** Starts the app and connects it to the demo adapter. */
	public static ActivityController<OBDTestActivity> launchConnected() {
		ActivityController<OBDTestActivity> C = launch();
		connectDemo(C.get());
		return C;
	}

	/** Scan, pick the demo row in the device picker and let the launcher connect to it. */
	public static void connectDemo(OBDTestActivity A) {
		pickDemo(A);
		idle();
	}

	/** Scan and pick the demo row; the launcher starts connecting but nothing queued has run yet. */
	public static void pickDemo(OBDTestActivity A) {
		// Without this, the picker first asks to turn Bluetooth on instead of scanning.
		BluetoothAdapter.getDefaultAdapter().enable();
		click(A, "Connect");
		BluetoothConnectActivity Picker = openPicker(A);
		pickRow(Picker, BluetoothConnectActivity.DEMO_DEVICE_NAME);
		ShadowActivity Picked = shadowOf(Picker);
		// The activities are not linked under Robolectric, so the picker's result is handed back
		// to the launcher here.
		shadowOf(A).receiveResult(shadowOf(A).getNextStartedActivityForResult().intent,
				Picked.getResultCode(), Picked.getResultIntent());
	}

	/** Starts the device picker that the launcher asked for. */
	public static BluetoothConnectActivity openPicker(Activity A) {
		// peek leaves the request queued, so pickDemo can still take it with
		// getNextStartedActivityForResult.
		Intent I = shadowOf(A).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BluetoothConnectActivity.class, I).setup().get();
	}

	/** Clicks the picker's row that starts with this text. */
	public static void pickRow(BluetoothConnectActivity Picker, String Start) {
		for (ListView L : find(Picker.getWindow().getDecorView(), ListView.class))
			for (int i = 0; i < L.getCount(); i++)
				if (L.getItemAtPosition(i).toString().startsWith(Start)) {
					// A row view is built from the adapter because performItemClick needs one; the
					// position doubles as the id.
					TextView Row = (TextView) L.getAdapter().getView(i, null, L);
					L.performItemClick(Row, i, i);
					return;
				}
		throw new AssertionError("no row " + Start);
	}

	/** Gives the meter surface its size, as the system does when the surface is made. */
	public static MetersSurfaceview meterSurface(Activity A) {
		MetersSurfaceview MV = find(pages(A).getCurrentView(), MetersSurfaceview.class).get(0);
		shadowOf(MV).getFakeSurfaceHolder().emitSurfaceChanged(0, MV.getWidth(), MV.getHeight());
		return MV;
	}

	/** The screen rectangle of a cell of the meter surface. */
	public static Rect cell(MetersSurfaceview MV, int Idx) throws Exception {
		// GaugeClrk is read by reflection, so renaming that field breaks this helper.
		return ((IGaugeClerk) field(MV, "GaugeClrk")).GetIdxRect(Idx);
	}

	/** What a view keeps to itself and only draws. */
	public static Object field(Object O, String Name) throws Exception {
		// getDeclaredField only sees fields of the object's own class, not inherited ones.
		Field F = O.getClass().getDeclaredField(Name);
		F.setAccessible(true);
		return F.get(O);
	}

	/** Touches the middle of a cell of the meter surface and lets go. */
	public static void tap(MetersSurfaceview MV, int Cell) throws Exception {
		touch(MV, Cell, MotionEvent.ACTION_DOWN);
		touch(MV, Cell, MotionEvent.ACTION_UP);
	}

	public static void touch(MetersSurfaceview MV, int Cell, int Action) throws Exception {
		Rect R = cell(MV, Cell);
		// The cell's centre, taken as relative to the surface view.
		MV.dispatchTouchEvent(MotionEvent.obtain(0, 0, Action, R.centerX(), R.centerY(), 0));
		idle();
	}

	/** Picks the items of the popup menu now shown, one level after the other. */
	public static void menu(String... Path) {
		for (String Label : Path) {
			// indexOf takes the first item with this label at each level.
			int i = menuLabels().indexOf(Label);
			if (i < 0) throw new AssertionError(Label + " not in " + menuLabels());
			menuList().performItemClick(null, i, i);
			idle();
		}
	}

	/** The labels of the popup menu level now shown. */
	public static List<String> menuLabels() {
		ListView L = menuList();
		List<String> Labels = new ArrayList<String>();
		for (int i = 0; i < L.getCount(); i++) Labels.add(((IPopupMenuItem) L.getItemAtPosition(i)).GetLabel());
		return Labels;
	}

	private static ListView menuList() {
		// Looked up again for each level, as a pick may show a different popup.
		PopupWindow Menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return find(Menu.getContentView(), ListView.class).get(0);
	}

	/** Clicks the button with this label in the dialog now shown. */
	public static void answer(String Label) {
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Label);
	}

	/** Moves the clock on, as the simulated car drives, and lets the reader catch up. */
	public static void drive(long Ms, long StepMs) throws InterruptedException {
		// Looper time moves in whole steps: Ms 15460 with StepMs 400 runs 39 steps, 15600 ms in
		// all.
		for (long Done = 0; Done < Ms; Done += StepMs) {
			ShadowLooper.idleMainLooper(StepMs, TimeUnit.MILLISECONDS);
			// Real time for threads that do not follow the looper clock, such as the reader.
			Thread.sleep(60);
		}
		idle();
	}

	/** Runs the job on a thread of its own and fails when it has not ended within ten seconds. */
	public static <T> T within10s(Callable<T> Job) throws Exception {
		ExecutorService E = Executors.newSingleThreadExecutor(R -> {
			Thread T = new Thread(R);
			// Daemon, so a job still stuck after the timeout does not keep the test JVM alive.
			T.setDaemon(true);
			return T;
		});
		try {
			// A job that runs too long fails the test with a TimeoutException.
			return E.submit(Job).get(10, TimeUnit.SECONDS);
		} catch (ExecutionException X) {
			// Unwraps the job's own exception, so the test reports it and not the wrapper.
			throw (Exception) X.getCause();
		}
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	public static <T extends View> List<T> find(View Root, Class<T> Type) {
		List<T> Found = new ArrayList<T>();
		collect(Root, Type, Found);
		return Found;
	}

	private static <T extends View> void collect(View V, Class<T> Type, List<T> Found) {
		// The root counts when it matches; parents come before their children.
		if (Type.isInstance(V)) Found.add(Type.cast(V));
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++)
				collect(((ViewGroup) V).getChildAt(i), Type, Found);
	}
}
