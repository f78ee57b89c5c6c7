package com.veltetra.ui.navigation;

/**
 * Shows the content that belongs to tab Idx.
 */
public interface ITabNavigatorInterface {
	/**
	 * Idx is the tab's position in the row, counted from 0.
	 */
	void ShowView(int Idx);
}
