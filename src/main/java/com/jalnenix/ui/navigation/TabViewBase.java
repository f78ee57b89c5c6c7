/*
 * Keeps the tab buttons in a list that matches the order of its children, lays them out left to
 * right and tracks the active tab by its position in that list. Activating a tab, by click or by
 * content index, marks its button pressed and calls the attached navigator's ShowView with the
 * stored content index and state ID. When tabs are removed, the active position is kept pointing
 * at the same tab, or moves to a neighbour if the active tab itself was removed.
 */
package com.jalnenix.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.jalnenix.ui.navigation.interfaces.ITabNavigatorInterface;
import com.jalnenix.ui.widgets.TabButtonBase;

import java.util.Vector;

import junit.framework.Assert;

/////////////////////////
//Lays out the tabs of a TabNavigator side by side and keeps track of the active one.
//Clicking a tab asks the attached navigator to show the matching content view.

class TabViewBase extends ViewGroup implements View.OnClickListener {
	/**
	 * Tabs in the order they were added, which is also the order of the child views.
	 */
	private Vector<TabInfo> Tabs = new Vector<TabInfo>();
	/**
	 * Position in Tabs of the active tab, or -1 when no tab is active.
	 */
	private int CurrentActive = -1;
	
	ITabNavigatorInterface ITabNavigator = null;
	
	private int TabPosition = ITabNavigatorInterface.TABS_AT_TOP;
	
	public TabViewBase(Context context) {
		super(context);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeAllViews();
		if (Tabs != null) {
			for (TabInfo I : Tabs) {
				I.V = null;
			}
			Tabs.clear();
			Tabs = null;
		}
		ITabNavigator = null;
	}

	public void AddTab(int Idx, View V, int StateId) {
		DoAddTab(Idx, V, StateId);
	}
	
	public void AddTab(int Idx,String Label,int StateId) {
		TabButtonBase V = new TabButtonBase(getContext());
		V.setText(Label);
		DoAddTab(Idx, V, StateId);
	}
	
	public void RemoveTab(int ViewIdx) {
		int Idx = GetPosIdxFromViewIdx(ViewIdx);
		if (Idx != -1) {
			TabInfo I = Tabs.elementAt(Idx);
			removeView(I.V);
			Tabs.removeElementAt(Idx);
		}
		// This branch also runs when an unknown view is removed while no tab is active; it then
		// ends with SetActiveTab(-1), which changes nothing.
		if (CurrentActive == Idx) {
			//the active tab was removed => select the tab now at its position, or the last one
			int Cnt = Tabs.size();
			int NextActive = Idx;
			// Example: with three tabs, removing the active one at position 2 leaves Cnt=2, so
			// NextActive drops to 1. Removing the only tab drops it to -1, so no tab is active.
			while(NextActive >= Cnt) {NextActive--;}
			// Cleared first so that SetActiveTab does not try to unpress the entry that was just
			// removed, whose position may now be out of range.
			CurrentActive = -1;
			SetActiveTab(NextActive);
		} else if (Idx != -1 && Idx < CurrentActive) {
			// A removal before the active tab shifts it down by one, so its position is lowered to
			// match.
			CurrentActive--;
		}
	}
	
	public void ActivateTab(int ViewIdx, int StateId) {
		int Idx = GetPosIdxFromViewIdx(ViewIdx);
		if (Idx != -1) {
			SetActiveTab(Idx);
		}
	}
	
	public void SetTabPosition(int Pos)  {
		if (TabPosition != Pos) {
		}
		TabPosition = Pos;
		switch(TabPosition) {
				case ITabNavigatorInterface.TABS_AT_TOP:  break;
				case ITabNavigatorInterface.TABS_AT_BOTTOM:  break;
				case ITabNavigatorInterface.TABS_AT_LEFT:  break;
  				case ITabNavigatorInterface.TABS_AT_RIGHT:  break;
		}
	}
	
	public void AttachTabNavigator(ITabNavigatorInterface Navigator) {
		ITabNavigator = Navigator;
	}
	
	@Override
	public void onClick(View v) {
		// A view that is not a tab gives -1, which clears the active tab without showing any
		// content.
		SetActiveTab(GetPosIdxFromView(v));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each tab gets the parent's specs unchanged; for example, widths 100, 120 and 90 with
		// heights 40, 48 and 40 give 310 x 48.
		int Cnt = getChildCount();
		int Width = 0;
		int Height = 0;
		for (int i=0;i<Cnt;i++) {
			View V = getChildAt(i);
			V.measure(widthMeasureSpec, heightMeasureSpec);
			Height = Math.max(Height,V.getMeasuredHeight());
			Width += V.getMeasuredWidth();
		}
		setMeasuredDimension(Width,Height);
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int Cnt = getChildCount();
		int H = b - t;
		
		int Left = 0;
		for (int i=0;i<Cnt;i++) {
			View V = getChildAt(i);
			int CW = V.getMeasuredWidth(); 
			// Every tab fills the full height, even if it measured shorter.
			V.layout(Left, 0, Left + CW, H);
			Left += CW;
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		//Keep the active tab drawn in its pressed state
		if (CurrentActive != -1) {
			TabInfo I = Tabs.elementAt(CurrentActive);
			I.V.setPressed(true);
		}
		invalidate();
		
		super.dispatchDraw(canvas);
	}

	///////////////////
	//Private methods
	private void SetActiveTab(int Idx) {
		if (CurrentActive != -1) {
			TabInfo I = Tabs.elementAt(CurrentActive);
			I.V.setPressed(false);			
		}
		CurrentActive = Idx;
		// The navigator is called only for a real position; -1 just clears the highlight.
		if (Idx > -1 && ITabNavigator != null) {
			TabInfo I = Tabs.elementAt(Idx);
			ITabNavigator.ShowView(I.ViewIdx,I.StateId);
		}
	}
	
	private void DoAddTab(int Idx, View V, int StateId) {
		// State IDs below 0 fail the assertion. Idx is the content view index, while the tab's
		// position is given by the order in which tabs are added.
		Assert.assertTrue(StateId >= 0);
		Tabs.add(new TabInfo(Idx,StateId,V));
		V.setOnClickListener(this);	
		addView(V);
	}
	
	private int GetPosIdxFromViewIdx(int ViewIdx) {
		int Cnt = Tabs.size();
		// When several tabs share one content index, the earliest one is returned.
		for (int i=0;i<Cnt;i++) {
			TabInfo I = Tabs.elementAt(i);
			if (I.ViewIdx == ViewIdx) {
				return i;
			}
		}
		return -1;
	}

	private int GetPosIdxFromView(View V) {
		int Cnt = Tabs.size();
		for (int i=0;i<Cnt;i++) {
			TabInfo I = Tabs.elementAt(i);
			if (I.V == V) {
				return i;
			}
		}
		return -1;
	}
}
