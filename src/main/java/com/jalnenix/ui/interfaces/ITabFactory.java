package com.jalnenix.ui.interfaces;

import android.content.Context;
import android.view.View;

/////////////////////////////
//Interface for creating a new Tab
public interface ITabFactory {
	/**
	 * CallerID is passed through unchanged from TabNavigator.AddTab(int) for the same tab.
	 */
	View CreateTab(Context Ctx, int CallerID);
	void Destroy();
}
