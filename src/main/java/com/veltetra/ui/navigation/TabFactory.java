package com.veltetra.ui.navigation;

import android.content.Context;
import android.database.Observable;
import android.view.LayoutInflater;
import android.view.View;

import com.veltetra.R;
import com.veltetra.general.interfaces.ISelectItemChangeListener;
import com.veltetra.obd.views.ScreenBase;
import com.jalnenix.ui.interfaces.ITabFactory;
import com.jalnenix.ui.interfaces.IViewFactory;
import com.jalnenix.ui.widgets.TabButtonBase;

import java.util.ArrayList;

/**
 * Builds the profile editing tabs: the vehicle screen and the display screen, each registered on
 * the profile selection so that it shows the picked profile. Ids between TF_FIRST and TF_LAST are
 * the tabs.
 */
public class TabFactory implements IViewFactory, ITabFactory {
	public static final int TF_FIRST = 0;
	public static final int TF_VEHICLE = 1;
	public static final int TF_DISPLAY = 2;
	public static final int TF_LAST = 3;

	private final Observable<ISelectItemChangeListener> Selection;
	private final ArrayList<ScreenBase> Screens = new ArrayList<ScreenBase>();

	public TabFactory(Observable<ISelectItemChangeListener> Selection) {
		this.Selection = Selection;
	}

	@Override
	public View CreateView(Context Ctx, int CallerID) {
		// Any CallerID other than TF_VEHICLE gets the display screen, TF_FIRST and TF_LAST
		// included.
		int Layout = CallerID == TF_VEHICLE ? R.layout.vehicle_screen : R.layout.display_screen;
		ScreenBase V = (ScreenBase) LayoutInflater.from(Ctx).inflate(Layout, null);
		// Each view stays registered until Destroy; while registered, the observable keeps a
		// reference to it.
		Selection.registerObserver(V);
		Screens.add(V);
		return V;
	}

	@Override
	public View CreateTab(Context Ctx, int CallerID) {
		TabButtonBase B = new TabButtonBase(Ctx);
		// Same fallback as CreateView: anything other than TF_VEHICLE is labelled Display.
		B.setText(CallerID == TF_VEHICLE ? "Vehicle" : "Display");
		return B;
	}

	/**
	 * Called by both the tab row and the navigator; the second call finds nothing left to do.
	 */
	@Override
	public void Destroy() {
		for (ScreenBase V : Screens) {
			Selection.unregisterObserver(V);
		}
		// Clearing makes a second Destroy unregister nothing; unregisterObserver throws for a view
		// that is not registered.
		Screens.clear();
	}
}
