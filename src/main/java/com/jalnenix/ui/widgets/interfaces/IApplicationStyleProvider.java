/*
 * Gives access to an IApplicationStyle through a single getter.
 */
package com.jalnenix.ui.widgets.interfaces;

public interface IApplicationStyleProvider 
{
	IApplicationStyle GetApplicationStyle();
}
