package com.jalnenix.ui.interfaces;

import android.graphics.drawable.Drawable;

/////////////////////////////
//Interface of a popup menu
public interface IPopupMenu {
	/**
	 * Returns the new submenu so items can be added to it in turn.
	 */
	IPopupMenu AddSubMenu(String Caption,Drawable D);
	void AddItem(String Caption, int GroupID,int ItemID);
}
