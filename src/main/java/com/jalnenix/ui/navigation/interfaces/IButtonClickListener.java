package com.jalnenix.ui.navigation.interfaces;

/**
 * Implemented by whoever registers through INavigation.SetButtonClickListener; the ID passed back
 * is the one given to AddButton.
 */
public interface IButtonClickListener
{
	
	 /*************************************************************************
	 * 
	 * Function Purpose: Pass a button click event to the clicked button
	 *            
	 **************************************************************************
	 * @param ID: The Button ID
	 *************************************************************************/
	public void OnButtonClicked( int ID );
}
