/*
 * Adapter for one menu level. Its rows are built by a DefaultItemFactory, and it can look items up
 * by id.
 */
package com.jalnenix.ui.popupmenu;

import android.content.Context;

import com.zenlenix.useful.ItemFactoryAdapter;
import com.jalnenix.ui.interfaces.IPopupMenuItem;

class SimplePopuMenuAdapter extends ItemFactoryAdapter<IPopupMenuItem> {

	/**
	 * @param Ctxt Context used to create item views
	 */
	public SimplePopuMenuAdapter(Context Ctxt){
		super(Ctxt, new DefaultItemFactory(Ctxt));
	}
	
	public IPopupMenuItem GetItemById(int ID)
	{
		// Linear scan of this level only, so nested submenus are not searched. With duplicate ids
		// the first match wins, and null is returned when nothing matches.
		int Cnt = this.getCount();
		
		IPopupMenuItem I;
		for (int i=0;i<Cnt;i++)
		{
			I = (IPopupMenuItem)this.getItem(i);
			if (I.GetId() == ID)
				return I;
		}
		return null;
	}


    @Override
    public void AddMenuItem(IPopupMenuItem Item){
        super.AddMenuItem(Item);
    }
	
}
