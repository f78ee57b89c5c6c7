/*
 * Builds the row views for popup menu lists. Each item becomes a MenuItemView showing its label,
 * and the item's drawable is shown only when the item is a submenu entry. Recycled rows are reused
 * instead of being created again.
 */
package com.jalnenix.ui.popupmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenix.interfaces.IListItemFactory;
import com.jalnenix.ui.interfaces.IPopupMenuItem;

class DefaultItemFactory implements IListItemFactory<IPopupMenuItem> {

    private Context Ctxt = null ;
    public DefaultItemFactory(Context Ctxt)
    {
        this.Ctxt = Ctxt;
    }

    @Override
    public void Destroy() {
        Ctxt = null;
    }

    @Override
    public View getView(IPopupMenuItem ItemData, int position, View convertView,
                        ViewGroup parent) {

        MenuItemView V;
        // The cast of a recycled row relies on every row of the list having been built by this
        // factory as a MenuItemView.
        if (convertView == null){
            V =  new MenuItemView(Ctxt, null);
        } else {
            V = (MenuItemView) convertView;
        }

        if (ItemData.IsSubMenu())
        {
           Drawable D = ItemData.GetDrawable();
           V.SetIcon(D);
        } else {
            // Clearing the icon for plain items matters because a recycled row may still hold a
            // submenu's icon.
            V.SetIcon(null);
        }

        V.SetText(ItemData.GetLabel());
        return V;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
