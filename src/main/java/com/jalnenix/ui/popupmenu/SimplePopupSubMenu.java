/*
 * Menu entry that is also a menu: it owns an adapter holding its child items. When the entry is
 * clicked, FastPopupMenu swaps the list to that adapter.
 */
package com.jalnenix.ui.popupmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalnenix.ui.interfaces.IPopupMenu;
import com.jalnenix.ui.interfaces.IPopupMenuItem;

class SimplePopupSubMenu extends SimplePopupMenuItem implements IPopupMenu {

	private SimplePopuMenuAdapter Adapter = null;

	private final Context Ctxt;

	public SimplePopupSubMenu(Context Ctxt, String Label, Drawable Icon) {
		// A submenu starts with id and group id 0, so a parent's GetItemById(0) may return a
		// submenu.
		super(Label, 0, 0, Icon);
        this.Ctxt = Ctxt;
        this.Icon = Icon;
		Adapter = new SimplePopuMenuAdapter(Ctxt);
	}
	
	
	public IPopupMenuItem GetItemById(int ID)
	{
		return Adapter.GetItemById(ID);
	}
	
	
	@Override
	public boolean IsSubMenu() {
		return true;
	}


	@Override
	public void AddItem(String Label, int ID, int GroupID)
	{
		SimplePopupMenuItem I = new SimplePopupMenuItem(Label, ID, GroupID, null);
		Adapter.AddMenuItem(I);
	}
	
	
	@Override
	public IPopupMenu AddSubMenu(String Title, Drawable Icon)
	{
        SimplePopupSubMenu A = new SimplePopupSubMenu(Ctxt, Title, Icon);
		// The nested submenu becomes a row of this level and shares this context. The returned
		// object is where callers add its items.
		Adapter.AddMenuItem(A);
		
		return A;
	}
	
	
	public SimplePopuMenuAdapter GetMenuAdapter(){return Adapter;}
}
