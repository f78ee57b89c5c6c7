/*
 * Builds row views for typed items and reports their view types, for an adapter to delegate to.
 */
package com.zenlenix.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface IListItemFactory<E> {
	public View getView(E Item, int position, View convertView, ViewGroup parent);
	public int getViewTypeCount();
	public int getItemViewType(int position);
	public void Destroy();
	
}
