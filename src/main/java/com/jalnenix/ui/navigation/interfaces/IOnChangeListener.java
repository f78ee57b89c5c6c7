package com.jalnenix.ui.navigation.interfaces;

/**
 * Generic change callback; the value is passed as Object, so each listener must know which type
 * its feature sends.
 */
public interface IOnChangeListener {

    /*************************************************************************
     *
     * Function Purpose: Notifies a view listener interested in a given feature that the value changed
     *
     **************************************************************************
     * @param Value: The new value
     *************************************************************************/
    public void OnValueChanged(Object Value);

}
