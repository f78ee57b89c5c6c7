/*
 * Shared constants: a no-data time limit, a bitmap config, menu group and item ids, and action
 * codes. PIDMenuFactory tags each PID item with group 0, 1 or 2 for its dial, graph or measure
 * list and gives the cancel entry item id CANCEL; its popup version puts that entry in
 * MENU_DEFAULT_GROUP.
 */
package com.veltetra;

import android.graphics.Bitmap;

public class GlobalValues 
{	
	public static final int NO_DATA_TIME_LIMIT = 2000;
	
	public static final Bitmap.Config FAST_BMP = Bitmap.Config.ARGB_8888;
	
	public static final int DIAL_MENU_GROUP_ADD       = 0;
	public static final int GRAPH_MENU_GROUP_ADD      = 1;
	public static final int MEASURE_MENU_GROUP_ADD    = 2;
	public static final int MENU_DEFAULT_GROUP        = 3;
	public static final int MENU_TAB_GROUP            = 4;
	public static final int MENU_ADD_GROUP    		  = 5;
	public static final int MENU_REMOVE_GROUP    	  = 6;
	
	public static final int MENU_ITEM_ADD_TAB         = 3;
	public static final int MENU_ITEM_REMOVE_TAB      = 4;
	
	public static final int CANCEL    = -10;
	public static final int REMOVE_ALL_ITEMS = -11;
	
	public static final int ACTION_NO_ACTION = 0;
	public static final int ACTION_ADD_ITEM  = 1;
	public static final int ACTION_MOVE_ITEM = 2;
	public static final int ACTION_DELETE_ITEM = 4;
}
