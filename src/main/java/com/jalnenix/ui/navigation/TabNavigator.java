package com.jalnenix.ui.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.interfaces.ITabFactory;
import com.jalnenix.ui.interfaces.IViewFactory;
import com.jalnenix.ui.navigation.interfaces.ITabNavigatorInterface;

import junit.framework.Assert;

/**************************************************************************************
 * A TabNavigator implements the content view for a set of TabButtons. SetTabPosition() can be used
 * to configure the location used for the tabs.
 * The TabRow and the ViewFlipper that is used to display the content are exposed to subclass them:
 * You can call AddTab(View V,Constant) to add a new tab.
 *************************************************************************************/
public class TabNavigator extends ViewGroup implements ITabNavigatorInterface {
	protected TabRow Tabs = null;
	protected ViewFlipper Content = null;
	private IViewFactory ContentFactory = null;
	
	/**
	 * Tab strip height from the last measure pass; onLayout reuses it so both passes split the
	 * space the same way.
	 */
	private int TabHeight = 0;
	private int TabPosition = TABS_AT_TOP;  

	
	/**
	 * The tab row gets this navigator so that clicking a tab calls ShowView here.
	 */
	public TabNavigator(Context context) {
		super(context);
		Tabs = new TabRow(context);
		Content = new ViewFlipper(context);
		addView(Tabs);
		addView(Content);
		Tabs.AttachTabNavigator(this);
	}
	
	/**
	 * Drops the children and destroys the content factory; this navigator cannot be used
	 * afterwards.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Tabs = null;
		Content.removeAllViews();
		Content = null;
		if (ContentFactory != null) {
			ContentFactory.Destroy();
			ContentFactory = null;
		}
	}

	/**
	 * Always adds V as a new flipper child and gives it a tab with state ID 0; the tab stores the
	 * child index, not the view.
	 */
	public void AddTab(View V, String Label) {
		Content.addView(V);
		int ChildIdx = Content.indexOfChild(V);
		DoAddTab(Label,ChildIdx,false,0);
	}
	
	/**
	 * Adds V only if it is not already a child, so one content view can have several tabs with
	 * different state IDs. StateId must be at least 0, or the tab view's assertion fails.
	 */
	public void AddTab(View V, String Label, int StateId) {
		if (Content.indexOfChild(V) == -1) { // not added yet ?
			Content.addView(V);
		}
		int ChildIdx = Content.indexOfChild(V);
		DoAddTab(Label,ChildIdx,true,StateId);
	}
	
	/**
	 * Both factories are needed: this content factory builds the view, and the tab row's factory
	 * builds the tab button with state ID 0. Without a content factory an IllegalArgumentException
	 * is thrown.
	 */
	public void AddTab(int CallerID) {
		if (ContentFactory == null) {
			throw new IllegalArgumentException();
		}
		View V = ContentFactory.CreateView(getContext(), CallerID);
		if (Content.indexOfChild(V) == -1) { // not added yet ?
			Content.addView(V);
		}
		int ChildIdx = Content.indexOfChild(V);
		Tabs.AddTab(ChildIdx,CallerID);
	}
	
	public void RemoveTab(View V) {
		RemoveTab(V,-1);
	}
	
	/**
	 * Unknown views give index -1, which DoRemoveTab ignores.
	 */
	public void RemoveTab(View V, int StateId) {
		int ChildIdx = Content.indexOfChild(V);
		DoRemoveTab(ChildIdx,StateId);
	}
	
	public void ActivateView(View V) {
		ActivateView(V,-1);
	}
	
	/**
	 * Activation goes through the tab view: it marks the matching tab active and then calls
	 * ShowView back, so the tab highlight and the displayed child stay in step. A view that is not
	 * a child is ignored.
	 */
	public void ActivateView(View V, int StateId) {
		int ChildIdx = -1;
		for (int i=0;i<Content.getChildCount();i++) {
			if (Content.getChildAt(i) == V) {
				ChildIdx = i;
				break;
			}
		}
		
		if (ChildIdx != -1) {
			Tabs.ActivateTab(ChildIdx, StateId);
		}		
	}
	
	/**
	 * Callback from the tab view when a tab becomes active; indexes outside the flipper's child
	 * range are ignored.
	 */
	public void ShowView(int Idx, int StateId) {
		if (Idx >= 0 && Idx <Content.getChildCount()) {
			Content.setDisplayedChild(Idx);
		}
	}
	
	public void SetTabFactory(ITabFactory TabFactory) {
		Tabs.SetTabFactory(TabFactory);
	}
	
	public void SetContentFactory(IViewFactory ContentFactory) {
		this.ContentFactory = ContentFactory;
	}

	
	/**
	 * The tab row always receives the position, but a relayout is requested only when the value
	 * actually changes.
	 */
	public void SetTabPosition(int Pos)  {
		if (IsLegalPosition(Pos)) {
			Tabs.SetTabPosition(Pos);
			boolean Changed = TabPosition != Pos ? true : false;
			TabPosition = Pos;
			if (Changed) {
				requestLayout();
			}
		}
	}
	
	/**
	 * Position values are the TABS_AT_ defines, going by CalcLayoutRects.
	 */
	public static final boolean IsLegalPosition(int Pos) {
		// An unknown value fails the assertion, so false is never returned.
		boolean Legal = false;
		switch(Pos) {
					case TABS_AT_TOP: Legal = true; break;
					case TABS_AT_BOTTOM: Legal = true; break;
					case TABS_AT_LEFT: Legal = true; break;
	  				case TABS_AT_RIGHT: Legal = true; break;
					default: Assert.assertTrue(false);
		}
		return Legal;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {		
		int W = r - l;
		int H = b - t;

		// The rectangles are in this view's own coordinates, starting at 0,0 rather than at l,t.
		Rect TabRect = new Rect();
		Rect ContentRect = new Rect();

		CalcLayoutRects(W,H,TabHeight,TabRect,ContentRect);
		
		Tabs.layout(TabRect.left,TabRect.top, TabRect.right, TabRect.bottom);
		Content.layout(ContentRect.left, ContentRect.top, ContentRect.right, ContentRect.bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int W = MeasureSpec.getSize(widthMeasureSpec);
		int H = MeasureSpec.getSize(heightMeasureSpec);
		
		// The first, unconstrained measure only finds the tab row's natural height.
		int UnSpecTabWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int UnSpecTabHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		Tabs.measure(UnSpecTabWidth, UnSpecTabHeight);

		this.TabHeight = Tabs.getMeasuredHeight();
		// The stored height is the value GoldenCut derives from the full height H and that natural
		// height, not the natural height itself.
		this.TabHeight = GoldenCut.GetClosestGoldenCutValue(H,this.TabHeight);
		
		Rect TabRect = new Rect();
		Rect ContentRect = new Rect();		
		CalcLayoutRects(W,H,this.TabHeight,TabRect,ContentRect);
		
		int TabWidth = MeasureSpec.makeMeasureSpec(TabRect.width(), MeasureSpec.EXACTLY);
		int TabHeight = MeasureSpec.makeMeasureSpec(TabRect.height(), MeasureSpec.EXACTLY);

		int ContentWidth = MeasureSpec.makeMeasureSpec(ContentRect.width(), MeasureSpec.EXACTLY);
		int ContentHeight = MeasureSpec.makeMeasureSpec(ContentRect.height(), MeasureSpec.EXACTLY);

		// The second measure pins the tab row and the flipper to exactly the rectangles that
		// onLayout will use.
		Tabs.measure(TabWidth, TabHeight);
		Content.measure(ContentWidth, ContentHeight);
		
		setMeasuredDimension(W,H);
	}
	
	private void DoAddTab(String Label, int ChildIdx, boolean StateEnabled, int StateId) {
		Tabs.AddTab(ChildIdx,Label,StateId);
	}
	
	private void DoRemoveTab(int ChildIdx, int StateId) {
		// A view not in the flipper has no tab.
		if (ChildIdx == -1)
			return;
		Tabs.RemoveTab(ChildIdx, StateId);
		Content.removeViewAt(ChildIdx);
	}

	/**
	 * TabRect spans width W by TabHeight at the top or bottom, and TabHeight by height H at the
	 * left or right.
	 */
	private void CalcLayoutRects(int W, int H, int TabHeight, Rect TabRect, Rect ContentRect) {
		// Positions below TABS_AT_LEFT are laid out horizontally: the strip is W wide and
		// TabHeight tall. Left and right strips use TabHeight as their width and H as their
		// height.
		TabRect.set(0,0,TabPosition < TABS_AT_LEFT ? W : TabHeight,TabPosition < TABS_AT_LEFT ? TabHeight : H);
		ContentRect.set(0,0,W,H);
		// Example with W=480, H=800, TabHeight=60: top gives tabs 0..60 and content 60..800;
		// bottom moves the tabs to 740..800 and the content ends at 740; right moves the tabs to x
		// 420..480 and the content ends at x 420.
		switch(TabPosition) {
		case TABS_AT_TOP: {
			ContentRect.top = TabRect.bottom;
		}; break;
		case TABS_AT_BOTTOM: {
			TabRect.offsetTo(0, H - TabRect.height());
			ContentRect.bottom = TabRect.top;
		}; break;
		case TABS_AT_LEFT: {
			ContentRect.left = TabRect.right;
		}; break;
		case TABS_AT_RIGHT: {
			TabRect.offsetTo(W - TabRect.width(),0);
			ContentRect.right = TabRect.left;
		}; break;
		default: break;
		}
	}
}
