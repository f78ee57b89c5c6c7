/*
 * Exercises the building-block widgets on their own: LCD sizing and the digits kept for zero, and
 * styled text colours. It also covers a count-down stopped and destroyed, a tap below the last
 * toggle row, tabs leaving room for their pages, and lists re-added after a detach. Most tests
 * size views with the layout helper, then draw onto a bitmap canvas or dispatch touches. Several
 * tests assert nothing about drawing and pass as long as no exception is thrown.
 */
package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnenix.ui.components.LCDDisplayBase;
import com.jalnenix.ui.navigation.TabNavigator;
import com.jalnenix.ui.widgets.CountDownWidget;
import com.jalnenix.ui.widgets.LCDDisplay;
import com.jalnenix.ui.widgets.ShapeListView;
import com.jalnenix.ui.widgets.TextStyleTextView;
import com.jalnenix.ui.widgets.TitleTextView;
import com.jalnenix.ui.widgets.interfaces.ApplicationStyleAdapter;
import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.obd.views.MeterView;
import com.veltetra.obd.views.ToggleControl;
import com.veltetra.ui.elements.FrameListView;
import com.veltetra.ui.elements.MetersSurfaceview;
import com.veltetra.ui.elements.PaternosterListView;
import com.veltetra.ui.elements.PathListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The widgets that the meters, trials and settings pages are built from. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * The Robolectric application context, enough for widgets that need no activity.
	 */
	private final Context Ctx = RuntimeEnvironment.getApplication();

	@Test
	public void lcdDisplaysShowTheirValuesAtTheSizeAsked() throws Exception {
		// Laid out with no caption, then with an empty one.
		final LCDDisplay Lcd = new LCDDisplay(Ctx, null);
		layout(Lcd, 300, 150);
		Lcd.SetCaption("");
		App.within10s(() -> { layout(Lcd, 320, 160); return null; });
		// A text size set after layout reads back unchanged.
		Lcd.SetTextSize(20);
		assertEquals(20f, Lcd.GetTextSize(), 0);

		// Zero is shown as a single 0 digit.
		Lcd.SetValue(0);
		Lcd.draw(new Canvas(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888)));
		// The digit array is read from the LCDDisplayBase object held in the display's field
		// "display". For zero, its last entry is 0 and its first is -2.
		Field Numbers = LCDDisplayBase.class.getDeclaredField("Numbers");
		Numbers.setAccessible(true);
		int[] Digits = (int[]) Numbers.get(App.field(Lcd, "display"));
		assertEquals(0, Digits[Digits.length - 1]);
		assertEquals(-2, Digits[0]);
	}

	@Test
	public void styledTextAndListsDraw() {
		Canvas C = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		TextStyleTextView Text = new TextStyleTextView(Ctx, null);
		Text.setText(new SpannableString("Speed"));
		layout(Text, 200, 100);
		Text.draw(C);
		new ShapeListView(Ctx).draw(C);
		// Default text and outline colours are opaque.
		ApplicationStyleAdapter Style = new ApplicationStyleAdapter(Ctx);
		// The unsigned shift keeps just the alpha byte: 0xff000000 >>> 24 is 255, where >> 24
		// would give -1.
		assertEquals(0xff, Style.GetTextColor() >>> 24);
		assertEquals(0xff, Style.GetTitleOutlineColor() >>> 24);
		// A widget takes the style's opaque colours as they are.
		Text.SetApplicationStyle(Style);
		assertEquals(Style.GetTextColor(), Text.GetTextColor());
		assertEquals(Style.GetOutlineColor(), Text.GetOutlineColor());
		TitleTextView Title = new TitleTextView(Ctx, null);
		Title.setText(new SpannableString("VIN"));
		layout(Title, 200, 100);
		Title.draw(C);
	}

	@Test
	public void aCountDownStoppedAndDestroyedEndsQuietly() throws Exception {
		final List<Throwable> Crashes = new ArrayList<Throwable>();
		// Collects exceptions thrown on other threads, which would not otherwise fail the test.
		Thread.setDefaultUncaughtExceptionHandler((T, E) -> Crashes.add(E));
		CountDownWidget Widget = new CountDownWidget(Ctx);
		Widget.StartCountDown(() -> {}, R.raw.sound1);
		Widget.StopCountDown();
		Widget.Destroy();
		// Gives any background work of the count-down time to throw before the check.
		Thread.sleep(300);
		assertTrue(Crashes.toString(), Crashes.isEmpty());
	}

	@Test
	public void aTapBelowTheLastToggleChangesNothing() {
		// Built with a launched activity as its context.
		ToggleControl Toggles = new ToggleControl(App.launch().get(), null);
		Toggles.AddControlMember("km", true, 1);
		Toggles.AddControlMember("miles", false, 2);
		// Two rows in 600 px leave most of the height below them.
		layout(Toggles, 300, 600);
		for (int Action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			Toggles.dispatchTouchEvent(MotionEvent.obtain(0, 0, Action, 150, 590, 0));
		assertTrue(Toggles.GetMembers().get(0).IsSet);
	}

	@Test
	public void tabsLeaveRoomForTheirPages() {
		OBDTestActivity A = App.launch().get();
		App.click(A, "Meters");
		MeterView Meters = App.find(App.pages(A).getCurrentView(), MeterView.class).get(0);
		Meters.SetTabPosition(MeterView.TABS_AT_RIGHT);
		layout(Meters, 480, 800);
		View Surface = App.find(Meters, MetersSurfaceview.class).get(0);
		// With tabs on the right, the surface must still get more than half of the 480 px width.
		assertTrue(Surface.getWidth() > 240);

		// A navigator with its tabs at the bottom, then at the left; a view it does not hold has no tab.
		TabNavigator Nav = new TabNavigator(A);
		Nav.AddTab(new View(A), "Speed");
		// The removed view was never added, so this call must neither throw nor drop the Speed
		// tab.
		Nav.RemoveTab(new View(A));
		Nav.SetTabPosition(1);
		layout(Nav, 480, 800);
		// Child 1 is the page area. Its height must stay under the full 800 to leave room for the
		// tabs, yet be over 400.
		int PageHeight = Nav.getChildAt(1).getMeasuredHeight();
		assertTrue(PageHeight > 400 && PageHeight < 800);
		Nav.SetTabPosition(2);
		layout(Nav, 480, 800);
		assertTrue(Nav.getChildAt(1).getMeasuredWidth() > 240);
	}

	@Test
	public void listsThatComeBackAfterADetachDrawAndScroll() {
		OBDTestActivity A = App.launch().get();
		FrameListView Frame = new FrameListView(A);
		PaternosterListView Paternoster = new PaternosterListView(A);
		PathListView Path = new PathListView(A);
		for (View V : new View[] {Frame, Paternoster, Path}) {
			// Each list is attached, detached and attached again, so it goes through a detach and
			// a reattach before being laid out.
			A.addContentView(V, new ViewGroup.LayoutParams(200, 200));
			ViewGroup Parent = (ViewGroup) V.getParent();
			Parent.removeView(V);
			Parent.addView(V);
			layout(V, 200, 200);
		}
		Frame.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// Dragged while they have no rows.
		for (View List : new View[] {Paternoster, Path}) {
			// A press, then a 40 px drag over 10 ms on lists with no rows; the test passes if
			// nothing throws.
			List.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
			List.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 140, 0));
		}
	}

	/**
	 * Measures with EXACTLY specs so the view takes precisely W by H, then lays it out at the
	 * origin; measure has to come first, because layout uses the measured size.
	 */
	private static void layout(View V, int W, int H) {
		V.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		V.layout(0, 0, W, H);
	}
}
