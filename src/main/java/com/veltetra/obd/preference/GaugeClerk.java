/*
 * Manages a grid of cell rectangles on a meters surface and gives the surface hit-testing and
 * drawing for the gauges of the active page. Page and gauge edits are passed on to a
 * GaugeClerkData layout taken from the preference singleton. The constructor flag chooses the
 * layout (active gauge layout or log layout), the service that lists available commands, and the
 * flag passed to GaugeFactory when gauges are built. SetupCells must run before any call that
 * indexes Cells, and AttachSurface must run before a preference change reaches
 * OnPreferenceChanged, which calls the surface. One read/write lock guards Cells and Data, and the
 * private builders assert that the write lock is held.
 */
package com.veltetra.obd.preference;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.CydaLin.OBDService;
import com.CydaLin.interfaces.IPIDCommands;
import com.CydaLin.pid.PIDInfo;
import com.veltetra.gauge.GaugeFactory;
import com.veltetra.general.interfaces.IGaugeClerk;
import com.veltetra.general.interfaces.IPreferenceSubscriber;
import com.veltetra.ui.elements.MetersSurfaceview;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import junit.framework.Assert;

// A delegate class for gauge handling
public class GaugeClerk  implements IPreferenceSubscriber, IGaugeClerk , IPIDCommands { 
	/**
	 * Reentrant, so a thread holding the write lock may also take the read lock. MoveItem relies
	 * on this when it calls GetCellIdx and IsCellEmpty.
	 */
	private final ReentrantReadWriteLock RentrantLock   = new ReentrantReadWriteLock();
	private final Lock                   ReadLock       = RentrantLock.readLock(); 
	private final Lock                   WriteLock      = RentrantLock.writeLock();
	
	/**
	 * Cell rectangles indexed by position index (PosIx). SetupCells reallocates the array only
	 * when the grid grows, so it can be longer than the current grid.
	 */
	private Rect[]     				Cells = null;
	/**
	 * Sized to the cell count; only its length is read here, to set the per-page child limit.
	 */
	private byte[]     				TmpPosArray = null;
	private GaugeClerkData         	Data = null;
	private MetersSurfaceview 		Parent = null;
	/**
	 * True selects the reader service and the active gauge layout; false selects the player
	 * service and the log layout.
	 */
	private boolean                 ReaderServiceClerk = false;
	
	
	
	/**
	 * Subscribes to preference changes, then loads the layout for the chosen service. Cells stay
	 * null until SetupCells runs.
	 */
	public GaugeClerk ( boolean ReaderService ) {
		ReaderServiceClerk = ReaderService;
		OBDPreference.Instance().RegisterSubscriber( this );
		Data = GetGaugeData();
	}
	
	@Override
	public void Destroy() {
		// Unregisters before clearing Parent, so later preference changes no longer call into this
		// clerk.
		OBDPreference.Instance().UnRegisterSubscriber( this );
		Cells = null;
		TmpPosArray = null;
		Parent = null;
	}
	
	@Override
	public void AttachSurface ( MetersSurfaceview Parent ) {
		this.Parent = Parent;
	}
	
	@Override
	public ArrayList<PIDInfo> GetAvaliableCommands() {
		return ReaderServiceClerk ? OBDService.Instance().GetReaderService().GetAvaliableCommands() : 
							        OBDService.Instance().GetPlayerService().GetAvaliableCommands(); 
	}

	
	
	
	
	
	//  Delegate Implementation
	
	@Override
	public void OnPreferenceChanged() {
		// Reloads the layout. When one exists, the surface relays out first, then gauges whose G
		// is null are built at their cell sizes.
		Data = GetGaugeData();
		if (Data != null) {
			Parent.OnLayoutChanged();
			MayInitializeGauges();
		}
	}
	
	
	
	//  Query Interface implementation (accessor)
	
	public int[] GetTabIds() {
		// Returns null when there is no layout or no pages. Otherwise it returns a further copy of
		// the ids.
		int[] Rtn = null;
		ReadLock.lock();
		try {
			if (Data != null) {
				int[] Tmp = Data.GetSetIds();
				if ( Tmp != null ) {
					Rtn = new int[ Tmp.length ];
					System.arraycopy(Tmp, 0, Rtn, 0, Tmp.length);
				}
			}
		} finally {
			ReadLock.unlock();
		}
		return Rtn;
	}
	
	@Override
	public int GetTabCount() {
		ReadLock.lock();
		try { 
			if (Data != null) return Data.GetSetCount();
			else return 0;
		} finally {
			ReadLock.unlock();
		}
	}
	
	@Override
	public boolean HaveVisibleGauges() {
		DisplayItem[] ActiveSet = GetActiveSet();
		return ActiveSet != null && ActiveSet.length > 0;
	}
	
	@Override
	public Rect   GetIdxRect ( int Idx ) {
		// An out-of-range index yields an empty rectangle instead of an exception. A valid index
		// returns the stored Rect itself, which SetupCells later updates in place.
		Rect Rtn = new Rect(0, 0, 0, 0);
		ReadLock.lock();
		try {
			if (Idx >= 0 && Idx < Cells.length) Rtn = Cells[Idx];		
		} finally {
			ReadLock.unlock();
		}
		return Rtn;
	}
		
	@Override
	public int    GetChildInCell ( int  CellIdx ) {
		// Yields an index into the active set array, not a cell index. It is -1 when no item has
		// PosIx equal to CellIdx.
		int Rtn = -1;
		ReadLock.lock();
		try {
			DisplayItem[] ActiveSet = GetActiveSet();
			if (ActiveSet != null) {
				for (int i=0; i< ActiveSet.length; i++) {
					if (ActiveSet[i].PosIx == CellIdx) {
						Rtn = i;
						break;
					}
				}
			}	
		} finally {
			ReadLock.unlock();
		}
		return Rtn; 
	}
	
	@Override
	public boolean IsCellEmpty ( int  CellIdx ) {
		return GetChildInCell( CellIdx ) == -1;
	}
	
	// Returns the cell containing the touch point, or else the nearest cell
	@Override
	public int    GetCellIdx ( MotionEvent event ) {
		int Idx =-1;
		ReadLock.lock();
		try {
			int X  = (int)event.getX();
			int Y  = (int)event.getY();
			// Dist of -1 means no candidate yet. Distances are squared, so no root is taken.
			// Example: for a touch at (10,10) and cell centres at (30,10) and (10,50), D is 400
			// and 1600, so the first cell wins. The result is -1 only when Cells is null or empty.
			int Dist	= -1;
			int D;
			if (Cells != null) {
				for (int i=0; i<Cells.length; i++) {
					// A cell that contains the point ends the search at once, even if an earlier
					// cell had a nearer centre.
					if ( Cells[i].contains(X, Y) ) {
						Idx = i;
						break;
					}
					else {
						D = (X - Cells[i].centerX()) * (X - Cells[i].centerX()) + 
							(Y - Cells[i].centerY()) * (Y - Cells[i].centerY());
						if (Dist == -1 || D < Dist) {
							Dist = D;
							Idx = i;
						}
					}
				}
			}
		} finally {
			ReadLock.unlock();
		}
		return Idx; 
	}
	
	@Override
	public void   DrawActiveSet ( Canvas canvas ) {
		ReadLock.lock();
		try {
		    DisplayItem[] ActiveSet = GetActiveSet();
		    if (ActiveSet != null) {
		        for (int i=0; i< ActiveSet.length; i++) {
		            if (ActiveSet[i] != null && ActiveSet[i].G != null) {
		                // Each gauge draws into the rectangle of its own PosIx, so screen
		                // placement follows PosIx, not array order.
		                ActiveSet[i].G.Draw( canvas , Cells[ActiveSet[i].PosIx] );
		            }
		        }
		    }
		} finally {
			ReadLock.unlock();
		}
	}
	
	
    
    
		
	//  Setters
	
    @Override
    public final void MoveItem ( MotionEvent  event , int  SourceItem ) {
    	// SourceItem is an index into the active set, as returned by GetChildInCell.
    	Assert.assertTrue( SourceItem != -1 );
    	WriteLock.lock();
    	try {
    		// The target is the touched or nearest cell. If it is occupied, including by the item
    		// itself, nothing moves.
    		int DestIdx = GetCellIdx( event );
    		if (IsCellEmpty( DestIdx ) ) {
    			DisplayItem[] ActiveSet = GetActiveSet();
    			ActiveSet[ SourceItem ].PosIx = DestIdx; 
    		}
    	} finally {
    		WriteLock.unlock();
    	}
	}
	
	@Override
	public int   AddPage () {
		WriteLock.lock();
		try {
			return Data.AddPage();			
		} finally {
			WriteLock.unlock();
		}
	}
	
	@Override
	public void  RemovePage ( int Idx ) {
		WriteLock.lock();
		try {
			Data.RemovePage( Idx );
		}
		finally {
			WriteLock.unlock();
		}
	}
	
	@Override
	public void  AddGauge      ( int PosIx ,  int DisplayType ,  int Mode ,  int PID ) { 
		WriteLock.lock();
		try {
			// A gauge is added only when the page is under its limit and the target cell is free.
			// It is built at that cell's current size.
			if (Data.CanAddChild() && IsCellEmpty( PosIx )) {
				Data.AddToActiveSet( CreateDisplayItem(PosIx , DisplayType , Mode , PID , Cells[PosIx].width() ,  Cells[PosIx].height() ) );
			}
		} finally {
			WriteLock.unlock();
		}
	}

	@Override
	public void  RemoveGauge ( int  Idx ,boolean  All ) { 
		WriteLock.lock();
		try {
			Data.RemoveFromActiveSet( Idx ,  All );
		} finally {
			WriteLock.unlock();
		}
	}
	
	@Override
	public void SetActivePage ( int Idx ) {
		WriteLock.lock();
		try {
			Data.SetActivePage( Idx );
		} finally {
			WriteLock.unlock();
		}
	}
	
	@Override
	public int GetActivePage () {
		ReadLock.lock();
		try {
			return Data.GetActivePage();
		} finally {
			ReadLock.unlock();
		}
	}
	
	@Override
	public boolean  CanAddChild  () {
		ReadLock.lock();
		try {
			return Data.CanAddChild();
		} finally {
			ReadLock.unlock();
		}
	}
	
    @Override
    public void SetupCells   ( int CntX , int CntY , int ChildWidth , int ChildHeight ,  Point ChildPadding) {
        WriteLock.lock();
        try {
	        // Without a layout, no cells are built and the child limit is not set.
	        if (Data == null) return;
	        
	        // The array only grows. Example: going from 3x2 to 2x2 keeps six rectangles, and the
	        // per-page limit stays 6.
	        if (Cells == null || Cells.length < (CntX * CntY)) {
	            Cells = new Rect[CntX * CntY];
	            TmpPosArray = new byte[CntX * CntY];
	            // This call also creates a first page when the layout has none.
	            Data.SetMaxChildCountPerPage(TmpPosArray.length);
	        }
	        
	        // The grid is landscape when there are more columns than rows.
	        boolean IsLandscape = CntX > CntY;
	        
	        // Landscape indexes cells row by row from the bottom row up, portrait column by column
	        if (IsLandscape) {
	                int	W = ChildWidth;
	                int	H = ChildHeight;
	                // Half the padding forms the outer margin, and full padding separates
	                // neighbouring cells.
	                int Y = ChildPadding.y / 2;
	                int Ix;
	                int X;
	                // Row y = CntY-1 is placed first, at the top. Example: with CntX=3 and CntY=2,
	                // the top row gets indexes 3,4,5 and the bottom row gets 0,1,2.
	                for (int y= CntY - 1; y>=0; y--) {
	                    X = ChildPadding.x / 2;
	                    for (int x=0; x<CntX; x++) {
	                        Ix = (y * CntX) + x;
	                        // Existing Rect objects are updated in place, so rectangles already
	                        // returned by GetIdxRect see the new bounds.
	                        if (Cells[Ix] == null) {
	                            Cells[Ix] = new Rect(X , Y, X + W , Y + H);
	                        }
	                        else {
	                            Cells[Ix].set(X , Y, X + W , Y + H);
	                        }
	                        X += ChildPadding.x + W;
	                    }
	                    Y += ChildPadding.y + H;
	                }
	            }
	            else {
	                int W = ChildWidth;
	                int H = ChildHeight;
	                int X = ChildPadding.x / 2;
	                int Y;
	                int Ix;
	                for (int x=0; x<CntX; x++) {
	                    Y = ChildPadding.y / 2;
	                    for (int y=0; y<CntY; y++) {
	                        // Example: with CntX=2 and CntY=3, the left column gets indexes 0,1,2
	                        // and the right column gets 3,4,5.
	                        Ix = (x * CntY) + y;
	                        if (Cells[Ix] == null) {
	                            Cells[Ix] = new Rect(X , Y, X + W , Y + H);
	                        }
	                        else {
	                            Cells[Ix].set(X , Y, X + W , Y + H); 
	                        }
	                        Y += ChildPadding.y + H;
	                    }
	                    X += ChildPadding.x + W;
	                }
	            }
	        
	        // Gauges are rebuilt only when the child size changes. A new grid with the same cell
	        // size keeps the existing gauges.
	        if (Data.GetChildWidth() != ChildWidth || Data.GetChildHeight() != ChildHeight) {
	            Data.SetChildWidth(ChildWidth);
	            Data.SetChildHeight(ChildHeight);
	            ResizeAllGauges();
	        }
        } finally {
        	WriteLock.unlock();
        }
	}
	
	
	
	
	// Private Getters
	
	private GaugeClerkData GetGaugeData () {
		return ReaderServiceClerk ? OBDPreference.Instance().GetActiveGaugeLayout() : OBDPreference.Instance().GetActiveLogGaugeLayout(); 
	}
	
	private DisplayItem[] GetActiveSet () {
		return Data != null ? Data.GetActiveSet() : null;   
	}
	
	
	
	
	
	// Private helpers
	
    private void ResizeAllGauges() { 
		// Replaces every item on every page with a new gauge sized to its cell. Items whose PosIx
		// lies beyond Cells are kept as they are.
		Assert.assertTrue( RentrantLock.isWriteLockedByCurrentThread() );
        ArrayList<ItemSet> Sets = Data.GetAllDisplayItems();
        DisplayItem[] Childs;
        DisplayItem   I;
        for (ItemSet IS : Sets) {
            Childs = IS.Items;
            if (Childs != null) {
                for (int c=0; c< Childs.length; c++) {
                    if (Childs[c] != null) {
                        I = Childs[c];
                        if (I.PosIx <  Cells.length) Childs[c] = CreateDisplayItem(I.PosIx , I.DisplayType, 
                                           I.Mode, I.PID, Cells[I.PosIx].width() , Cells[I.PosIx].height());
                    }
                }
            }
        }
    }
    
	private void MayInitializeGauges() {
		// Builds gauges only for items whose G is null, such as RPM or speed gauges dropped by
		// GaugeClerkData after a settings change. Items that already have a gauge are left
		// unchanged.
		WriteLock.lock();
		try {
	        if (Cells == null || Data == null) return; 
			Assert.assertTrue( RentrantLock.isWriteLockedByCurrentThread() );
	        ArrayList<ItemSet> Sets = Data.GetAllDisplayItems();
	        DisplayItem[]   I;
	        DisplayItem 	D;
	        for (ItemSet IS : Sets) {
	            I = IS.Items;       
	            if ( I != null ) {
	                for (int k=0; k<I.length; k++) {
	                    if (I[k] != null) {
	                        D = I[k];
	                        if (D.G == null && D.PosIx < Cells.length) 
	                            I[k] = CreateDisplayItem( D.PosIx , D.DisplayType, D.Mode, D.PID, 
	                                                      Cells[D.PosIx].width() , Cells[D.PosIx].height());
	                    }
	                }
	            }
	        }
		} finally {
			WriteLock.unlock();
		}
    }
	
	private DisplayItem CreateDisplayItem( int PosIdx,  int DisplayType,  int Mode,  int PID, int  width, int  height) {
		// The caller must hold the write lock. The gauge comes from the factory using this clerk's
		// service flag, and the item records the values needed to rebuild it later.
		Assert.assertTrue( RentrantLock.isWriteLockedByCurrentThread() );
		DisplayItem Rtn = new DisplayItem();
		Rtn.G = GaugeFactory.Instance().CreateGauge(ReaderServiceClerk , DisplayType, Mode, PID, width, height);
		Rtn.PosIx = PosIdx;
		Rtn.DisplayType = DisplayType;
		Rtn.PID = PID;
		Rtn.Mode = Mode;
		return Rtn;
	}
	
	
}
