package com.jalnenix.ui.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalnenix.ui.interfaces.IPopupMenu;
import com.jalnenix.ui.interfaces.IPopupMenuClickListener;
import com.jalnenix.ui.interfaces.IPopupMenuItem;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;

/**
 * Popup window listing menu items, where a tap on a submenu replaces the list in place. Dismissing
 * always returns the popup to the root menu.
 */
public class FastPopupMenu extends PopupWindow implements IPopupMenu{

	IApplicationStyle AppStyle = null;
    private ListView LV = null;
    private TitleTextView TV = null;
    private MenuView L = null;

	private final Context Ctxt; // the context object for base ui functionalities

    IPopupMenuClickListener ExternaListener = null;

    /**
     * The root menu is used to store menu items. The currently displayed menu
     * is different when navigating menus, but the top menu, which is created in
     * the constructor, is always here and holds all items.
     */
    SimplePopupSubMenu RootMenu = null;

	
	public FastPopupMenu(Context Ctxt)
	{

        // The style is read before SetUpUI, which uses AppStyle to choose the background.
        if (Ctxt instanceof IApplicationStyleProvider) {
			SetApplicationStyle((IApplicationStyleProvider)Ctxt);
		}

        // The popup is sized to its content rather than to a fixed size.
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.Ctxt = Ctxt;
        RootMenu = new SimplePopupSubMenu(Ctxt, null, null);

        setFocusable(true);
        setTouchable(true);
        // Outside touches and a non-null background drawable let a tap outside the popup dismiss
        // it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));


        // creates a parent layout that will contain either a menu title text view and the string list
        SetupListView();
        // SetupListView must run first, because SetUpUI adds LV to the layout and sets its
        // adapter.
        SetUpUI();

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the root list so the next show starts at the top level, not at the last
                // opened submenu.
                SetTitleAndAdapter(RootMenu); // sets back root menu each time it is dismissed
                if (ExternaListener != null) {
                    ExternaListener.onMenuDismissed();
                }
            }
        });

	}


    public void AddItem(String Label, int ID) {
        AddItem(Label, ID, 0);
    }


    public void AddItem(int LabelStringId, int ID) {
        AddItem(GetString(LabelStringId), ID);
    }
	

	@Override
	public void AddItem(String Label, int ID, int GroupID) {
        RootMenu.AddItem(Label, ID, GroupID);
	}


    /**
     * Convenience method to avoid having to call ressources to get the item label.
     * All other methods do the same actually
     * @param LabelStringId
     * @param ID
     * @param GroupID
     */
    public void AddItem(int LabelStringId, int ID, int GroupID) {
        AddItem(GetString(LabelStringId), ID, GroupID);
    }

	@Override
	public IPopupMenu AddSubMenu(String Title, Drawable Icon) {
        return RootMenu.AddSubMenu(Title, Icon);
	}


    /**
     * @param TitleStringId Id of the resources defining the title of the submenu
     * @param IconResId Id of the resources representing the icon of the submenu. -1 if we don't want an icon
     * @return The IPopupmenu interface used to add items to the submenu
     */
    public IPopupMenu AddSubMenu(int TitleStringId, int IconResId) {
        return RootMenu.AddSubMenu(GetString(TitleStringId), GetDrawable(IconResId));
    }

    /***
     * Searches for the item matching given ID in the root menu. Items added to submenus are not searched.
     *
     * @param ID The ID of the menu item to return
     * @return The menu item matching ID, or null if not found
     */
    public IPopupMenuItem GetItemById(int ID) {
        return RootMenu.GetItemById(ID);
    }

	public void ShowCentered(View AnchorView) {
		
		showAtLocation(AnchorView, Gravity.CENTER, 0, 0);
		
		
	}

    public void SetMenuClickListener(IPopupMenuClickListener Listener){
        ExternaListener   = Listener;
    }




    private void SetUpUI()
	{
		L = new MenuView(Ctxt, null, 3);
		TV = new TitleTextView(Ctxt);
		L.addView(TV);
		L.addView(LV);
		setContentView(L);

        // The root menu has a null label, so the title view starts hidden.
        SetTitleAndAdapter(RootMenu);


        if (AppStyle != null) {
            int DrawableId = AppStyle.GetMenuBackgroundDrawable();
            // A value of -1 means the style gives no drawable, so the plain background color is
            // used instead.
            if (DrawableId != -1)
                L.setBackgroundResource(DrawableId);
            else
                L.setBackgroundColor(AppStyle.GetMenuBackgroundColor());
        } else {
            L.setBackgroundColor(Color.BLACK); // use default
        }
	}

	
	private void SetApplicationStyle(IApplicationStyleProvider Provider) {
		AppStyle = Provider.GetApplicationStyle();
	}

    private void SetupListView()
    {
        LV = new ListView(Ctxt);
        LV.setCacheColorHint(Color.TRANSPARENT);

        // A tap on a submenu navigates into it and reports onSubMenuOpened; any other item is
        // reported as a click, and the popup is not dismissed here.
        AdapterView.OnItemClickListener L = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                SimplePopuMenuAdapter Adp = (SimplePopuMenuAdapter)LV.getAdapter();
                SimplePopupMenuItem ClickedItem = (SimplePopupMenuItem) Adp.getItem(position);
                if (ClickedItem.IsSubMenu()){
                    SetTitleAndAdapter(ClickedItem);
                    if (ExternaListener != null){
                        ExternaListener.onSubMenuOpened(ClickedItem);
                    }
                } else {
                    if (ExternaListener != null){
                        ExternaListener.onMenuItemClick(ClickedItem);
                    }
                }

            }
        };

        LV.setOnItemClickListener(L);
    }


    private void SetTitleAndAdapter(IPopupMenuItem Item){

        String Title = Item.GetLabel();
        if (Title != null && Title.length() > 0) {
            TV.setText(Item.GetLabel());
            TV.setVisibility(View.VISIBLE);
        } else {
            TV.setVisibility(View.GONE);
        }

        // Every item whose IsSubMenu returns true is a SimplePopupSubMenu, and the root is one
        // too, so this cast holds.
        LV.setAdapter(((SimplePopupSubMenu)Item).GetMenuAdapter());

    }

    private String GetString(int ResID) {return Ctxt.getResources().getString(ResID);}

    private Drawable GetDrawable(int ResID){
        // A value of -1 means no icon and returns null.
        return ResID == -1 ? null : Ctxt.getResources().getDrawable(ResID);
    }


}
