package com.jalnenix.ui.interfaces;

import android.graphics.drawable.Drawable;

///////////////////////////////
//Interface of a selectable item in a popup menu
public interface IPopupMenuItem {
	/**
	 * True when selecting this item opens a submenu rather than acting.
	 */
	boolean IsSubMenu();
	String GetLabel();
	int GetGroupId();
	int GetId();
	Drawable GetDrawable();
}
