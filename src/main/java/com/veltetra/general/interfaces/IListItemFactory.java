package com.veltetra.general.interfaces;

import android.view.View;
import android.view.ViewGroup;

//
// IListItemFactory - Generic list item factory. Creates the view and returns 
// when it is selected.
public interface IListItemFactory extends IListItemClickListener
{
	/**
	 * Follows the adapter getView contract; convertView may be reused when non-null.
	 */
	View getView(int position, View convertView, ViewGroup parent);
	void   Destroy();
}
