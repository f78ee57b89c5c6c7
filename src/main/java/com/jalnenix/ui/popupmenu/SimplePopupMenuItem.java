/*
 * Plain menu entry holding a label, an id, a group id and an optional icon. It always reports
 * itself as a non-submenu item.
 */
package com.jalnenix.ui.popupmenu;

import android.graphics.drawable.Drawable;

import com.jalnenix.ui.interfaces.IPopupMenuItem;

class SimplePopupMenuItem implements IPopupMenuItem {

	
	
	//-- Menu label
	public String Text = null;
	
	public int ID = 0;
	
	public int GroupID = 0;
	
    public Drawable Icon = null;

	
	public SimplePopupMenuItem(String Text, int ID, int GroupID, Drawable Icon)
	{
		this.Text = Text;
		this.ID = ID;
		this.GroupID = GroupID;
        this.Icon = Icon;
	}
	
	@Override
	public String GetLabel() {
		return Text;
	}

	@Override
	public int GetId() {
		return ID;
	}

	@Override
	public int GetGroupId() {
		return GroupID;
	}

	@Override
	public boolean IsSubMenu()
	{
		// SimplePopupSubMenu overrides this. FastPopupMenu's click handler uses the result to
		// choose between opening a submenu and reporting a click. DefaultItemFactory uses it to
		// decide whether to show the icon.
		return false;
	}

    @Override
    public Drawable GetDrawable() {
        return Icon;
    }
}
