package com.veltetra.ui.navigation;

import com.jalnenix.ui.navigation.interfaces.IButtonClickListener;

/**
 * A launcher of icon buttons. A click passes the button's action id to the listener; buttons that
 * require the OBD service are enabled only while it runs.
 */
public interface INavigation {
	/**
	 * Two buttons with the same ActionId cannot be told apart by the listener.
	 */
	void AddButton(int ActionId, String Label, int IconResId, boolean RequireOBDService);
	void SetButtonClickListener(IButtonClickListener Listener);
}
