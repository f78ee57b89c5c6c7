/*
 * Puts the single tab view into a horizontal scroller so that a tab strip wider than the screen
 * can be scrolled, and forwards add, remove, activate, attach and position calls to it. It also
 * owns an optional tab factory that builds tab buttons from a caller ID and is destroyed when the
 * row is detached.
 */
package com.jalnenix.ui.navigation;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.jalnenix.ui.interfaces.ITabFactory;
import com.jalnenix.ui.navigation.interfaces.ITabNavigatorInterface;
import com.jalnenix.ui.navigation.interfaces.TabRowInterface;

/////////////////////////
//Scrollable horizontal view containing a set of tabs
//Used to scroll an arbitrary list of tabs
public class TabRow extends HorizontalScrollView implements TabRowInterface {
	private ITabFactory TabFactory = null; //Used to create a tab on demand
	private TabViewBase TV = null;
	
	int ChildWidth = 0;
	int ChildHeight = 0;
	
	public TabRow(Context context) {
		super(context);
		TV = new TabViewBase(context);
		addView(TV);
		// Alpha 0 makes the background fully transparent.
		setBackgroundColor(0x00FFFFFF); //=> transparent
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		TV = null;
		if (TabFactory != null) {
			TabFactory.Destroy();
			TabFactory = null;
		}
	}

	public void AddTab(int Idx, View V, int StateId) {
		TV.AddTab(Idx, V, StateId);
	}
	
	public void AddTab(int Idx,String Label,int StateId) {
		TV.AddTab(Idx, Label, StateId);
	}
	
	/**
	 * Tabs built by the factory always get state ID 0, which meets the tab view's rule that a
	 * state ID is at least 0. Calling this without a factory throws IllegalArgumentException.
	 */
	public void AddTab(int ChildIdx, int CallerID) {
		if (TabFactory == null) {
			throw new IllegalArgumentException();
		}
		View V = TabFactory.CreateTab(getContext(), CallerID);
		TV.AddTab(ChildIdx, V, 0);
	}
	
	/**
	 * The tab view removes the first tab whose stored content index is ViewIdx.
	 */
	public void RemoveTab(int ViewIdx,int StateId) {
		TV.RemoveTab(ViewIdx);
	}
	
	public void ActivateTab(int ViewIdx) {
		ActivateTab(ViewIdx,-1);
	}
	
	public void ActivateTab(int ViewIdx, int StateId) {
		TV.ActivateTab(ViewIdx, StateId);
	}
	
	public void AttachTabNavigator(ITabNavigatorInterface Navigator) {
		TV.AttachTabNavigator(Navigator);
	}
	
	public void SetTabPosition(int Pos)  {
		TV.SetTabPosition(Pos);
	}
	
	public void SetTabFactory(ITabFactory TabFactory) {
		this.TabFactory = TabFactory;
	}
}
