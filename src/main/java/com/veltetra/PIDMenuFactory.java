/*
 * Fills a menu from the available PID list, with one submenu each for dial, graph and measure.
 * Both overloads add a cancel entry unless an item with id CANCEL already exists, stop there when
 * the PID list is null, and otherwise list each accepted PID once per submenu, using the PID ID as
 * item id and a group id to tell the three lists apart. One overload fills a platform ContextMenu
 * from the OBD service and attaches a shared click listener; the other fills a FastPopupMenu with
 * icons from a given IPIDCommands source and filters out more PIDs.
 */
package com.veltetra;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.CydaLin.OBDService;
import com.CydaLin.interfaces.IPIDCommands;
import com.CydaLin.pid.PIDInfo;
import com.jalnenix.ui.interfaces.IPopupMenu;
import com.jalnenix.ui.popupmenu.FastPopupMenu;

import java.util.ArrayList;

public class PIDMenuFactory 
{	
	/// Builds a PID menu used by gauges and similar UI elements 
	public static void BuildPIDMenu(ContextMenu menu, MenuItem.OnMenuItemClickListener Listener, boolean Extended)
	{
		// Checking first keeps repeated builds of the same menu from getting a second cancel
		// entry.
		if(menu.findItem(GlobalValues.CANCEL) == null)
		{
			MenuItem m = menu.add(0, GlobalValues.CANCEL, 0, R.string.menustr_cancel);				
			m.setOnMenuItemClickListener(Listener);
		}
		
		ArrayList<PIDInfo> PIDs = OBDService.Instance().GetAvaliableCommands();
		if(PIDs == null)
		{
			return;
		}
		
		SubMenu DialMenu    = menu.addSubMenu(GlobalValues.MENU_ADD_GROUP, 0, 0, R.string.ctxt_menu_dial    );
		SubMenu GraphMenu   = menu.addSubMenu(GlobalValues.MENU_ADD_GROUP, 0, 0, R.string.ctxt_menu_graph   );
		SubMenu MeasureMenu = menu.addSubMenu(GlobalValues.MENU_ADD_GROUP, 0, 0, R.string.ctxt_menu_measure );
			
		for (int i=0; i<PIDs.size(); i++)
		{
			PIDInfo I = PIDs.get(i);
			
			//Bit encoded PIDs are NOT supported yet!
			if(I.IsBitEncoded())
			{
				continue;
			}
			
			MenuItem m;
			
			// A click handler can read the PID from the item id and the list it came from from the
			// group id.
			m = DialMenu.add(GlobalValues.DIAL_MENU_GROUP_ADD, I.ID, 0, I.GetDescription());				
			m.setOnMenuItemClickListener(Listener);
			
			m = GraphMenu.add(GlobalValues.GRAPH_MENU_GROUP_ADD, I.ID, 0, I.GetDescription());				
			m.setOnMenuItemClickListener(Listener);

			m = MeasureMenu.add(GlobalValues.MEASURE_MENU_GROUP_ADD, I.ID, 0, I.GetDescription());				
			m.setOnMenuItemClickListener(Listener);
		}			
	}

	public static void BuildPIDMenu(FastPopupMenu Menu, IPIDCommands Cmd)
	{
		if(Menu.GetItemById(GlobalValues.CANCEL) == null)
		{
			Menu.AddItem(R.string.menustr_cancel, GlobalValues.CANCEL, GlobalValues.MENU_DEFAULT_GROUP);
		}
		
		ArrayList<PIDInfo> PIDs = Cmd.GetAvaliableCommands();
		if(PIDs == null)
		{
			return;
		}
		
		IPopupMenu DialMenu    = Menu.AddSubMenu(R.string.ctxt_menu_dial , R.drawable.meter  );
		IPopupMenu GraphMenu   = Menu.AddSubMenu(R.string.ctxt_menu_graph, R.drawable.chart1 );
		IPopupMenu MeasureMenu = Menu.AddSubMenu(R.string.ctxt_menu_measure, R.drawable.measure );
		
		for(PIDInfo I : PIDs)			
		{
			//Bit encoded PIDs are NOT supported yet!
			if(I.IsBitEncoded() || I.IsUnknownReturn() || I.Priority == PIDInfo.NO_PRIORIRY || I.Priority == PIDInfo.CUSTOM_PID_INTERNAL)
			{
				// Besides bit-encoded PIDs, entries with unknown return, no priority or the
				// internal custom priority are skipped here too.
				continue;
			}
			
			DialMenu.AddItem(I.GetDescription(), I.ID, GlobalValues.DIAL_MENU_GROUP_ADD);
			GraphMenu.AddItem(I.GetDescription(), I.ID, GlobalValues.GRAPH_MENU_GROUP_ADD);
			MeasureMenu.AddItem(I.GetDescription(), I.ID, GlobalValues.MEASURE_MENU_GROUP_ADD);			
		}			
	}
}
