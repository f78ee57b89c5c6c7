package com.jalnenix.ui.navigation.interfaces;

/**
 * One row of tabs. The navigator attaches itself through AttachTabNavigator, and tabs are then
 * added or removed by ID.
 */
public interface TabRowInterface {

	 /*************************************************************************
	 * 
	 * Function Purpose: Add a tab to the tab row
	 *            
	 **************************************************************************
	 * @param TabID: The ID of the Tab, used internally 
	 * @param TabTitle: the tab title/label to display
	 * @param Position: at which button position should we insert this one
	 **************************************************************************/
	public void AddTab(int TabID, String TabTitle, int Position);

	 /*************************************************************************
	 * 
	 * Function Purpose: mosty used internally, it attaches the tab controller object
	 *            
	 **************************************************************************
	 * @param Controller Adds a controller object to the tabrow
	 **************************************************************************/
	void AttachTabNavigator(ITabNavigatorInterface Controller);	
	
	 /*************************************************************************
	 * 
	 * Function Purpose: removes a tab
	 *            
	 **************************************************************************
	 * @param TabID: Tab ID to remove
	 * @param Position: TABS_AT_TOP, BOTTOM, LEFT, RIGHT 
	 *************************************************************************/
	 void RemoveTab(int TabID, int Position);

}
