package com.veltetra.ui.navigation;

/**
 * A row of tabs, one per page, kept in step with the pages by their owner.
 */
public interface ITabRowInterface {
	int GetTabCount();
	void AddTab(String Label);
	/**
	 * MoveSelection is true when the user removes the page, false when a surplus tab is dropped.
	 */
	void RemoveTab(int Idx, boolean MoveSelection);
	/**
	 * Only marks Idx active; it does not ask for the page to be shown.
	 */
	void ActivateTab(int Idx);
}
