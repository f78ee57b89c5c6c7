package com.jalnenix.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.jalnenix.style.ApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;

/**
 * An activity that provides the shared application style to the widgets it holds. The style is
 * created before subclasses build their views.
 */
public class StylableActivity extends Activity implements IApplicationStyleProvider {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so the style already exists during it and for every view
		// a subclass builds afterwards.
		ApplicationStyle.Create(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public IApplicationStyle GetApplicationStyle() {
		return ApplicationStyle.Instance();
	}
}
