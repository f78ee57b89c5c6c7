/*
 * Links a tab to the index of its content view and to the state ID passed on activation.
 */
package com.jalnenix.ui.navigation;

import android.view.View;

/////////////////////////////////
//Information about a tab
class TabInfo {
	public int ViewIdx = -1;
	public int StateId = -1;
	public View V = null;
	
	public TabInfo(int ViewIdx, int StateId, View V) {
		this.ViewIdx = ViewIdx;
		this.StateId = StateId;
		this.V = V;
	}
}
