/*
 * Callback that receives an Android back key event and returns a boolean result.
 */
package com.jalnenix.ui.widgets.interfaces;

import android.view.KeyEvent;

public interface IBackButtonEventListener 
{
	boolean OnBackButtonEvent(KeyEvent event);
}
