package com.jalnenix.ui.interfaces;

/////////////////////
//Gets informed about clicks in a popup menu and when it is dismissed
public interface IPopupMenuClickListener {
	/**
	 * Called for a plain item; return true if the listener handled it.
	 */
	public boolean onMenuItemClick(IPopupMenuItem Item); //return true if the listener consumed the event
	public boolean onSubMenuOpened(IPopupMenuItem Item); //return true if the listener consumed the event
	public void onMenuDismissed();
}
