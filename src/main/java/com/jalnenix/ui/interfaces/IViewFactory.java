/*
 * Builds a content view for a caller ID; TabNavigator calls Destroy when it is detached.
 */
package com.jalnenix.ui.interfaces;

import android.content.Context;
import android.view.View;

public interface IViewFactory {
	View CreateView(Context Ctx, int CallerID);
	void Destroy();
}
