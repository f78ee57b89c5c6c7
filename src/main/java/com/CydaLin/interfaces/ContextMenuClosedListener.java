/*
 * Callback that receives the Menu of a context menu after it has closed.
 */
package com.CydaLin.interfaces;

import android.view.Menu;

public interface ContextMenuClosedListener {
	public void onContextMenuClosed(Menu menu);
}
