package com.veltetra.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnenix.ui.widgets.TabButtonBase;

/**
 * The tabs of the meter pages, along the bottom or in a column at the right side. A tap on a tab
 * marks it active and asks the navigator to show its page.
 */
public class TabRow extends LinearLayout implements ITabRowInterface, View.OnClickListener {
	private ITabNavigatorInterface Navigator = null;
	private int Active = -1;

	public TabRow(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Once detached, the row keeps no reference to the navigator, and clicks no longer show
		// pages.
		Navigator = null;
	}

	public void AttachTabNavigator(ITabNavigatorInterface Navigator) {
		this.Navigator = Navigator;
	}

	/**
	 * true lays the tabs out in a row along the bottom, false in a column at the right.
	 */
	public void SetOrientation(boolean AlongBottom) {
		setOrientation(AlongBottom ? HORIZONTAL : VERTICAL);
	}

	@Override
	public int GetTabCount() {
		return getChildCount();
	}

	@Override
	public void AddTab(String Label) {
		TabButtonBase B = new TabButtonBase(getContext());
		B.setText(Label);
		B.setOnClickListener(this);
		addView(B, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public void RemoveTab(int Idx, boolean MoveSelection) {
		removeViewAt(Idx);
		// When the user removes a tab at or before the active one, the selection moves back one,
		// so it stays on the same page, or on the previous one when the active tab itself goes; it
		// never goes below 0.
		if (MoveSelection && Active >= Idx && Active > 0) {
			Active--;
		}
		// Keeps Active within the tabs left. For example, 3 tabs with tab 2 active, and tab 2
		// dropped without moving the selection: Active becomes 1. With no tabs left it becomes -1.
		Active = Math.min(Active, getChildCount() - 1);
	}

	@Override
	public void ActivateTab(int Idx) {
		// getChildAt gives null for -1 or an index past the end, so the first activation unpresses
		// nothing.
		View Old = getChildAt(Active);
		if (Old != null) {
			Old.setPressed(false);
		}
		Active = Idx;
		// The redraw lets dispatchDraw give the new active tab its pressed look.
		invalidate();
	}

	@Override
	public void onClick(View V) {
		int Idx = indexOfChild(V);
		ActivateTab(Idx);
		if (Navigator != null) {
			Navigator.ShowView(Idx);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The active tab keeps its pressed look.
		View V = getChildAt(Active);
		if (V != null) {
			V.setPressed(true);
		}
		super.dispatchDraw(canvas);
	}
}
