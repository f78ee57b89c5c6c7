/*
 * Shows the active page of gauges as a grid of cells and lets the user edit it by touch and popup
 * menus. A down on an empty cell starts an add, and a lift on an empty cell opens a gauge menu; a
 * down on a gauge starts a move, and a long press there opens a remove menu; both menus also offer
 * tab items. Cell sizes are recomputed on each surface change and handed to the IGaugeClerk, which
 * holds the gauges and pages and draws the active set. A painter thread is paused while the view
 * is hidden or a menu is up.
 */
package com.veltetra.ui.elements;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.veltetra.GlobalValues;
import com.veltetra.PIDMenuFactory;
import com.veltetra.R;
import com.veltetra.SurfacePainterThread;
import com.veltetra.general.interfaces.IGaugeClerk;
import com.veltetra.ui.navigation.ITabNavigatorInterface;
import com.veltetra.ui.navigation.ITabRowInterface;
import com.jalnenix.ui.dialogs.DialogFactory;
import com.jalnenix.ui.interfaces.IPopupMenuClickListener;
import com.jalnenix.ui.interfaces.IPopupMenuItem;
import com.jalnenix.ui.popupmenu.FastPopupMenu;

import junit.framework.Assert;

/*
 * Container For a set of meter
 */
public class MetersSurfaceview extends BaseSurfaceView implements SurfaceHolder.Callback, View.OnLongClickListener, IPopupMenuClickListener, ITabNavigatorInterface
{

	/**
	 * Cnt is how many 200-pixel cells fit in 90% of the shorter side, so cells come out at least
	 * this size unless the floor of two cells forces them smaller.
	 */
	private static final int MIN_DEFAULT_SIZE_PXL = 200;

	private IGaugeClerk GaugeClrk = null;
	private  ThreadSafeMainViewState State = new ThreadSafeMainViewState();

	private SurfacePainterThread PainterThread = new  SurfacePainterThread();
	/**
	 * Cell picked for the pending add, set when the add menu opens and reset to -1 once a gauge is
	 * added there.
	 */
	private int AddPosIx = -1;

	private ITabRowInterface TabRow = null;
	private int CurrentAction = GlobalValues.ACTION_NO_ACTION;
	/**
	 * Index of the gauge under the last down, or -1 when that cell was empty; the remove menu uses
	 * it as the item id.
	 */
	private int SourceItem = -1;
	/**
	 * Set only on a down over a gauge and cleared on moving to another cell, so a long press opens
	 * the menu only while the finger stays put.
	 */
	private boolean PendingLongClick = false;
	private boolean IsMenuShowing = false;
	/**
	 * Spare pixels spread between cells so the grid fills the view; see CalcCellSize.
	 */
	private Point ChildPadding = new Point(0, 0);  //padding in x and y
	FastPopupMenu ActiveMenu = null;
	private boolean AlreadyDone = false;
	int Size = 50;

	public MetersSurfaceview( Context context, IGaugeClerk Clerk) {
		super(context);
		// Surface callbacks size the cells and attach the painter thread.
		getHolder().addCallback(this);
		Init();
		setLongClickable(true);
		setOnLongClickListener(this);
		GaugeClrk = Clerk;
		GaugeClrk.AttachSurface(this);
	}


	private void AddTabSectionToPopupMenu(FastPopupMenu Menu)
	{
		Menu.AddItem(R.string.ctxt_menu_tab_add, GlobalValues.MENU_ITEM_ADD_TAB, GlobalValues.MENU_TAB_GROUP);

		// Removing is offered only while at least two pages exist, so this menu never removes the
		// last page.
		if (GaugeClrk.GetTabCount() > 1)
		{	
			Menu.AddItem(R.string.ctxt_menu_tab_remove, GlobalValues.MENU_ITEM_REMOVE_TAB, GlobalValues.MENU_TAB_GROUP);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setBackgroundDrawable(null);
		if (PainterThread != null)
		{
			// Rendering stops before the clerk is destroyed, and both fields are cleared so their
			// null checks skip them afterwards.
			PainterThread.StopRender();
			PainterThread = null;
		}
		if (GaugeClrk != null)
		{
			GaugeClrk.Destroy();
			GaugeClrk = null;
		}

		State = null;
		TabRow = null;
		ChildPadding = null;
		ActiveMenu = null;
	}

	private void AddOneofEach(){
		if (!AlreadyDone)
		{
			AlreadyDone = true;
		}
	}

	public void SetTabRow(ITabRowInterface tabRow) {
		TabRow = tabRow;		
	}

	/**
	 * Brings the tab row to the clerk's page count: with 3 pages and 5 tabs it removes tabs 4 then
	 * 3, and with 5 pages and 3 tabs it adds two tabs.
	 */
	public void OnLayoutChanged() {
		if (TabRow != null)
		{
			int GaugeSets = GaugeClrk.GetTabCount();
			int TabCnt = TabRow.GetTabCount();
			if (GaugeSets < TabCnt)
			{
				for (int i = 0; i < TabCnt - GaugeSets; i++) {
					// Tabs are taken from the end so the lower indices stay valid while the loop
					// runs.
					TabRow.RemoveTab( TabCnt - i - 1, false);
				}

			}else{
				for (int i = 0; i < GaugeSets - TabCnt; i++) {

					TabRow.AddTab("Name");
				}
			}

			if (GaugeSets > 0)
			{
				// Guarded by the page count so an empty clerk has no tab activated.
				TabRow.ActivateTab(GaugeClrk.GetActivePage());
			}
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each surface size change rebuilds the cell grid from the new width and height.
		OnSizeChange();
		AddOneofEach();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		PainterThread.AttachSurface(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void draw(Canvas canvas) {
		// Both values are read once before painting so the two tests below use the state as it was
		// at the start of the frame.
		int Tmp_CurrPos = State.GetCurrentPos(); //Store intermediate value
		boolean Tmp_IsAddingView = State.GetIsAddingView();
		super.draw(canvas);

		GaugeClrk.DrawActiveSet(canvas);

		// The highlight shows over the tracked cell or, with no cell tracked, while an add is
		// pending; IsValidHilight picks whether it looks valid.
		if (Tmp_CurrPos != -1)
		{
			State.GetHiLightPainter().DoDraw(canvas, State.GetHiLightRect(), IsValidHilight());
		}else if (Tmp_IsAddingView)
		{
			State.GetHiLightPainter().DoDraw(canvas, State.GetHiLightRect(), IsValidHilight());
		}
	}


	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a menu is up, touches skip the edit logic.
		if (IsMenuShowing){
			return super.onTouchEvent(event);
		}
		switch(event.getAction())
		{
		case  MotionEvent.ACTION_UP:
			int DropIdx = GaugeClrk.GetCellIdx(event);
			// A lift completes an add only if the down started an add, the clerk still accepts a
			// child and the lift cell is empty; any other lift, the end of a move included, clears
			// the action.
			if( CurrentAction == GlobalValues.ACTION_ADD_ITEM 
					&& GaugeClrk.CanAddChild() 
					&& GaugeClrk.IsCellEmpty(DropIdx))//Drop This
			{	
				ShowAddMenu(DropIdx);
			}
			else   //     Is action allowed ?
			{
				ClearCurrentAction();
			}
			break;

		case  MotionEvent.ACTION_DOWN:
			// The action is chosen from the cell under the down, then that cell becomes the
			// highlight.
			SetCurrentAction(event);
			UpdateCurrentPos(event);
			PendingLongClick = ((SourceItem == -1) ? false : true); //Only do long  click if 
			// we're about to drag a view
			break;


		case  MotionEvent.ACTION_MOVE:  	      
			UpdateCurrentPos(event);
			//If we're dragging a child
			if (CurrentAction == GlobalValues.ACTION_MOVE_ITEM)
			{
				MoveItem(event);
			}	      
			break;

		default:
			return super.onTouchEvent(event);
		} 
		// The base View handler runs for every handled action, since it drives the long-press
		// detection that ends in onLongClick.
		return super.onTouchEvent(event);
	}


	private final void  SetCurrentAction(MotionEvent event)
	{
		// When the clerk cannot take a child, CurrentAction is left unchanged, so neither an add
		// nor a move starts.
		SourceItem  = GaugeClrk.GetChildInCell(GaugeClrk.GetCellIdx(event));
		if (GaugeClrk.CanAddChild() )  
		{
			if (SourceItem  == -1 )//empty, 
			{
				CurrentAction = GlobalValues.ACTION_ADD_ITEM;
			}else
			{
				CurrentAction = GlobalValues.ACTION_MOVE_ITEM;
			}
		}
	}

	private final void   MoveItem(MotionEvent event)
	{
		// A move needs a move action and a gauge picked on the down.
		Assert.assertTrue(CurrentAction == GlobalValues.ACTION_MOVE_ITEM);
		Assert.assertTrue(SourceItem != -1);
		GaugeClrk.MoveItem(event, SourceItem);
	}

	/**
	 * Resets the gesture to idle and drops the highlight, then redraws so it disappears.
	 */
	private final void  ClearCurrentAction()
	{
		SourceItem = -1;
		CurrentAction = GlobalValues.ACTION_NO_ACTION;
		PendingLongClick  = false;
		State.SetCurrentPos(-1);
		invalidate();
	}


	private void UpdateCurrentPos(MotionEvent event) {
		int Idx = GaugeClrk.GetCellIdx(event);
		if (State.GetCurrentPos() != Idx)
		{
			PendingLongClick = false; //if we've moved we don't want long click
			invalidate();
		}
		State.SetCurrentPos(Idx);
		// The highlight follows the clerk's rectangle for the cell now under the finger.
		Rect rect = GaugeClrk.GetIdxRect(State.GetCurrentPos());
		State.SetHiLightRect(rect);
	}


	private void ShowAddMenu(int PosIdx) {
		Assert.assertTrue( GaugeClrk.CanAddChild() );
		Assert.assertTrue(GaugeClrk.IsCellEmpty(PosIdx));
		// Kept until a gauge is chosen from the menu, since the lift point is gone by then.
		AddPosIx= PosIdx;
		State.SetIsAddingView(true);     
		ShowMenu();
	}


	/**
	 * With the 1080 by 1920 example below, CntX is 1080/(243+27) = 4 and CntY is 1920/(243+31) =
	 * 7.
	 */
	private void OnSizeChange() {
		CalcCellSize();
		int Width = getWidth();
		int Height = getHeight();
		Rect HiLight = State.GetHiLightRect();
		int CntX = Width/(HiLight.width() + ChildPadding.x);
		int CntY = Height/(HiLight.height()+ ChildPadding.y);
		GaugeClrk.SetupCells(CntX, CntY, HiLight.width(), HiLight.height(), ChildPadding); //give the surface size

	}

	private void CalcCellSize() {
		int Width = getWidth();
		int Height = getHeight();
		// For 1080 by 1920: 972/200 = 4 and 1728/200 = 8, so Cnt is 4 and W is min(972/4, 1728/4)
		// = 243.
		int Cnt = Math.max(2, Math.min(Width*9/10/MIN_DEFAULT_SIZE_PXL, Height*9/10/MIN_DEFAULT_SIZE_PXL));
		int W = Math.min(Width*9/10/Cnt, Height*9/10/Cnt);
		// 1080/243 fits 4 cells, leaving 108 pixels, or 27 per cell; 1920/243 fits 7, leaving 219,
		// or 31 per cell.
		ChildPadding.x = (Width - (Width/W)*W)/(Width/W);//Calc amount of padding to distribute
		ChildPadding.y = (Height - (Height/W)*W)/(Height/W);//Calc amount of padding to distribute
		Rect HiLight = State.GetHiLightRect();
		// Only the size changes: the highlight becomes a W by W square at its old left and top.
		State.SetHiLightRect(new Rect(HiLight.left, HiLight.top , HiLight.left+W, HiLight.top+W )) ;
	}



	/**
	 * An add is valid only over an empty cell, a move over an empty cell or its own source, a
	 * delete only over its source, and idle never.
	 */
	private final boolean  IsValidHilight()
	{
		boolean valid = false;
		int ChildOnCurrentPos = GaugeClrk.GetChildInCell(State.GetCurrentPos());

		switch(CurrentAction)
		{
		case GlobalValues.ACTION_NO_ACTION:
			//Do nothing
			break;

		case GlobalValues.ACTION_ADD_ITEM:
			if(ChildOnCurrentPos == -1)
			{
				valid = true;
			}
			break;

		case GlobalValues.ACTION_MOVE_ITEM:
			if( (ChildOnCurrentPos == -1) ||
					(ChildOnCurrentPos == SourceItem))
			{
				valid= true;
			}
			break;

		case GlobalValues.ACTION_DELETE_ITEM:
			if (ChildOnCurrentPos == SourceItem)
			{					
				valid= true;
			}
			break;

		default:
			Assert.assertTrue(false);
			break;
		}

		return valid;

	}


	@Override
	public boolean onLongClick(View v) {
		// The flag is cleared first so a repeated long press cannot open a second menu.
		if (PendingLongClick)
		{
			PendingLongClick = false;
			ShowMenu();
		}
		// Returns true in every case so the long press counts as handled.
		return true;
	}


	@Override
	public boolean onMenuItemClick(IPopupMenuItem item) {
		// In the remove group, any id other than REMOVE_ALL_ITEMS is the gauge index.
		if (item.GetId() == GlobalValues.CANCEL)
		{
			ClosePopup();
			return true;
		}else if (item.GetGroupId() == GlobalValues.MENU_REMOVE_GROUP)
		{
			HandleRemoveMenuClick(item);
			ClosePopup();
			return true;
		}else if( IsAddMenuItem(item) )
		{
			HandleAddMenuClick(item);
			ClosePopup();
			return true; 
		}else if (IsTabMenuItem(item))
		{
			HandleTabMenuClick(item);
			ClosePopup();
			return true; 
		}
		return true;
	}

	@Override
	public boolean onSubMenuOpened(IPopupMenuItem item) {
		return false;  //NOT implemented
	}


	@Override
	public void onMenuDismissed() {
		// Any way the menu closes ends the gesture and restarts rendering.
		State.SetIsAddingView(false);
		ClearCurrentAction();
		IsMenuShowing =false;
		ResumeRender();
	}

	private void ClosePopup()
	{
		if (ActiveMenu != null)
		{
			ActiveMenu.dismiss();
			ActiveMenu = null;
		}
	}


	@Override
	protected void OnViewVisible(View changedView) {
		ResumeRender();
	}

	@Override
	protected void OnViewHidden(View changedView) {
		PauseRender();
	}


	private void PauseRender(){	
		if (PainterThread != null)
		{
			PainterThread.PauseRender();
		}
	}

	private void ResumeRender(){	
		if (PainterThread != null)
		{
			PainterThread.ResumeRender();
		}
	}


	private void ShowMenu() {
		// Rendering is paused before the menu shows and resumed in onMenuDismissed.
		if (!IsMenuShowing)
		{
			PauseRender();
			IsMenuShowing = true;
			ActiveMenu = GetPopupMenu();
			ActiveMenu.ShowCentered(this);
		}
	}

	private FastPopupMenu GetPopupMenu()
	{
		FastPopupMenu Rtn;
		// The add menu goes with an add action; any other action gets cancel plus the remove
		// items.
		if( CurrentAction == GlobalValues.ACTION_ADD_ITEM)
		{
			Rtn = new FastPopupMenu(getContext());
			Rtn.AddItem(R.string.menustr_cancel, GlobalValues.CANCEL, GlobalValues.MENU_DEFAULT_GROUP);
			PIDMenuFactory.BuildPIDMenu(Rtn, GaugeClrk);
		}else
		{
			Rtn = new FastPopupMenu(getContext());
			Rtn.AddItem(R.string.menustr_cancel, GlobalValues.CANCEL, GlobalValues.MENU_DEFAULT_GROUP);
			// The remove item carries the gauge index as its id, which HandleRemoveMenuClick reads
			// back.
			Rtn.AddItem(R.string.menustr_remove_item, SourceItem, GlobalValues.MENU_REMOVE_GROUP);
			Rtn.AddItem(R.string.menustr_remove_all_items, GlobalValues.REMOVE_ALL_ITEMS, GlobalValues.MENU_REMOVE_GROUP);
		}

		// The remove tab item appears only with more than one tab.
		AddTabSectionToPopupMenu(Rtn); //Always add tab section
		Rtn.SetMenuClickListener(this);	
		return Rtn;

	}


	private void HandleRemoveMenuClick(IPopupMenuItem item){
		// The index is final so the Yes listener can use it after this method returns.
		final int Idx = item.GetId();
		//We need to prompt user
		DialogInterface.OnClickListener RemoveItemListener =  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs only on Yes and passes true as the second argument when the index is
				// REMOVE_ALL_ITEMS.
				GaugeClrk.RemoveGauge(Idx, Idx== GlobalValues.REMOVE_ALL_ITEMS);
			}
		};

		//TODO Parameterize the item strings
		boolean RemoveAll = (Idx== GlobalValues.REMOVE_ALL_ITEMS);
		Dialog dialog = DialogFactory.CreateAlertDialog(getContext(),
				R.string.Dlg_Title_Remove_Item,
				(RemoveAll ? R.string.Dlg_Remove_AllItems_msg : R.string.Dlg_Remove_Item_msg),
				R.string.Dlg_btn_Yes, RemoveItemListener,
				R.string.Dlg_btn_No, null);

		dialog.show();

	}

	private void HandleAddMenuClick(IPopupMenuItem item){
		Assert.assertTrue(IsAddMenuItem(item));
		// The add groups are passed through as the gauge kind, and the item id picks the gauge.
		GaugeClrk.AddGauge(AddPosIx, item.GetGroupId(), 1, item.GetId());            //add selected item to pos
		// Cleared so the next add must pick a fresh cell.
		AddPosIx = -1;
	}

	private void HandleTabMenuClick(IPopupMenuItem item){
		Assert.assertTrue(IsTabMenuItem(item));
		int id = item.GetId();
		switch( id)
		{
		case GlobalValues.MENU_ITEM_REMOVE_TAB:
			{
				DialogInterface.OnClickListener RemoveTabListener =  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The page is read when Yes is pressed, not when the menu was built.
						RemoveTab(GaugeClrk.GetActivePage());
					}
				};
				Dialog dialog = DialogFactory.CreateAlertDialog(getContext(),
						R.string.Dlg_Title_Remove_Tab,
						R.string.Dlg_Remove_tab_msg,
						R.string.Dlg_btn_Yes, RemoveTabListener,
						R.string.Dlg_btn_No, null);
					dialog.show();
			}
			break;
		case GlobalValues.MENU_ITEM_ADD_TAB:
				AddTab();
			 	break;

		default:
		}
	}

	
	/**
	 * Only the three add groups count; every other group is not an add.
	 */
	private boolean IsAddMenuItem(IPopupMenuItem item){
		boolean IsAdd = false;
		switch (item.GetGroupId()){
		case GlobalValues.DIAL_MENU_GROUP_ADD:
		case GlobalValues.GRAPH_MENU_GROUP_ADD:
		case GlobalValues.MEASURE_MENU_GROUP_ADD:
			IsAdd = true;
		}
		return IsAdd;
	}
	
	
	private boolean IsTabMenuItem(IPopupMenuItem item){
		boolean IsTab = false;
		switch (item.GetGroupId()){
		case GlobalValues.MENU_TAB_GROUP:
			IsTab = true;
		}
		return IsTab;
	}
	
	private void AddTab()
	{
		// Only the clerk gains a page here; OnLayoutChanged brings the tab row to the same count.
		GaugeClrk.AddPage();
	}


	private void RemoveTab(int Idx )
	{
		TabRow.RemoveTab(Idx, true);
		GaugeClrk.RemovePage(Idx);
	}


	private void Init() {
		// Sets up the shared Paint from the base class as a 3-pixel cyan outline with 40-pixel
		// text.
		P.setColor(0xFF00FFFF);
		P.setTextSize(40);
		P.setStyle(Paint.Style.STROKE);
		P.setStrokeWidth(3);	  
	}

	@Override
	public void ShowView(int Idx) {
		// Tab navigation switches the clerk's active page.
		GaugeClrk.SetActivePage(Idx);
	}

	public boolean HaveVisibleGauges()
	{
		// Asks the clerk whether any gauge is visible.
		return GaugeClrk.HaveVisibleGauges();
	}


}
