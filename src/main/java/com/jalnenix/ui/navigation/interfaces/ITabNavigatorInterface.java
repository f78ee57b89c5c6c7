package com.jalnenix.ui.navigation.interfaces;

import android.view.View;

/**
 * Tab container contract. The Style overloads pick which tab row (top, bottom, left or right) the
 * operation targets.
 */
public interface ITabNavigatorInterface {

	// --- Defines the position of the tab row
	final int TABS_AT_TOP = 0;
	/**
	 * These values are also the Style and Position arguments taken by TabRowInterface.
	 */
	final int TABS_AT_BOTTOM = 1;
	final int TABS_AT_LEFT = 2;
	final int TABS_AT_RIGHT = 3;
	
	
	 /*************************************************************************
	 * 
	 * Function Purpose: Adds a new tab to the navigator
	 *            
	 **************************************************************************
	 * @param Content :The view container that will be attached to the navigator
	 * @param TabTitle :The tab title 
	 *************************************************************************/
	public void AddTab(View Content, String TabTitle);
	
	 /*************************************************************************
	 * 
	 * Function Purpose: Adds a new tab to the navigator
	 *            
	 **************************************************************************
	 * @param Content :The view container that will be attached to the navigator
	 * @param TabTitle :The tab title 
	 * @param Style : Use one of the TABS_AT_X defines (0 = top, 1 = bottom, 2 = left, 3 = right)
	 *************************************************************************/
	public void AddTab(View Content, String TabTitle, int Style);
	
	 /*************************************************************************
	 * 
	 * Function Purpose: Removes a tab from the navigator
	 *            
	 **************************************************************************
	 * @param Content: The view to remove
	 **************************************************************************/
	public void RemoveTab(View Content);
	
	/*************************************************************************
	 * 
	 * Function Purpose: Removes a tab from the navigator
	 *            
	 **************************************************************************
	 * @param Content: The view to remove
	 * @param Style : Use one of the TABS_AT_X defines (0 = top, 1 = bottom, 2 = left, 3 = right)
	 **************************************************************************/
	public void RemoveTab(View Content, int Style);
	
	  /***
	  * Call it if you need to bring to the View you created to foreground
	  * @param Content: The view container to activate. 
	  ****/
	public void ActivateView(View Content);
	
	
	 /***
	 * Call it if you need to bring to the View you created to foreground
	 * @param Content: The view container to activate. 
	 * @param Style : Use one of the TABS_AT_X defines (0 = top, 1 = bottom, 2 = left, 3 = right)
	 ****/
	public void ActivateView(View Content, int Style);
	
	 /***
	 * Call it if you need to bring to the View you created to foreground
	 * @param ID: The view ID
	 * @param Style : Use to hide don't show
	 ****/
	public void ShowView(int ID, int Style);

	
}
