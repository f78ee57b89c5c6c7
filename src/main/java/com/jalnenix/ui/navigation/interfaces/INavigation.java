package com.jalnenix.ui.navigation.interfaces;

/**
 * Top navigation bar contract: buttons are added by ID and label, and clicks are reported by that
 * same ID.
 */
public interface INavigation {

    /***
     * Add a new button to the top navigation similar to an action bar
     *
     * @param ID: The button id important to recognize who was clicked
     * @param label: The label of the button
     */
    public void AddButton(int ID, String label);

    /*************************************************************************
     *
     * Function Purpose: Set a button click event listener, so you can respond to button clicks
     *
     **************************************************************************
     * @param Listener: IController handling button click. Cannot be null
     **************************************************************************/
    public void SetButtonClickListener(IButtonClickListener Listener);
}
