/*
 * Holds pages of gauge items as a list of ItemSet, each with an Id and a DisplayItem array, and
 * one page marked active through inherited accessors. Edits take the inherited write lock, change
 * the pages, then notify Subscribers; the getters that lock take the read lock. Gauges removed
 * from a page are returned to GaugeFactory. On a preference change, RPM and speed gauges whose
 * maximum no longer matches the settings are returned and their G is set to null, for GaugeClerk
 * to rebuild.
 */
package com.veltetra.obd.preference;

import com.CydaLin.pid.PIDCommandFactory;
import com.veltetra.gauge.GaugeFactory;
import com.veltetra.gauge.GaugePIDData;

import java.util.ArrayList;

public class GaugeClerkData  extends GaugeClerkDataBase {
     
    
    
    public GaugeClerkData(String DataSetName) {
        super(DataSetName);   
    }
    
    public GaugeClerkData(GaugeClerkData A) {
        super(A);
    }
    
    
	//  Delegate Implementation
    
    public ArrayList<ItemSet> GetAllDisplayItems() {
    	// Hands back the ItemSets list itself, so callers iterate it after the read lock has been
    	// released.
    	ItemSetReadLock.lock();
    	try {
    		return ItemSets;
    	} finally {
    		ItemSetReadLock.unlock();
    	}
    }
    
    @Override
    public void OnPreferenceChanged() {       
        // Settings are read before the write lock is taken, and each gauge is compared against
        // these values.
        OBDPreference Prefs = OBDPreference.Instance();
        int MaxRPM = Prefs.GetMaxRPMSetting();
        int MaxSpeed = Prefs.GetMaxSpeedSetting();
        DisplayItem[] Items;
        GaugePIDData GPID;
        GaugeFactory F;
        ItemSetWriteLock.lock();
        try {
        	for (ItemSet I : ItemSets) {
	            Items = I.Items;
	            if (Items != null) {
	                for (DisplayItem D : Items) {
	                    // Items without a gauge are skipped, so one already dropped is not
	                    // returned twice.
	                    if (D.G != null) {
	                        GPID = D.G.GetGPID();
	                        // Only RPM and speed gauges hold a maximum taken from the settings. If
	                        // the maximum has changed, the gauge is returned to the factory, to be
	                        // built again with the new maximum.
	                        switch(GPID.GetPID()) {
	                        case PIDCommandFactory.RPM_PID: {
	                            if (GPID.GetMaxVal() != MaxRPM) { 
	                                F = GaugeFactory.Instance();
	                                F.ReturnGauge(D.G);
	                                D.G = null;
	                            }
	                        }; break;
	                        case PIDCommandFactory.SPEED_PID: {
	                            if (GPID.GetMaxVal() != MaxSpeed) { 
	                                F = GaugeFactory.Instance();
	                                F.ReturnGauge(D.G);
	                                D.G = null;
	                            }
	                        }; break;
	                        }
	                    }
	                }
	            }
	        }
        } finally {
        	ItemSetWriteLock.unlock();
        }
    }
   
    
    
    
    
    
    
    //  Setters
    public int   AddPage() {
	    ItemSetWriteLock.lock();
	    try {
	        ItemSet I = new ItemSet();
	        I.Items = null;
	        // Ids come from an increasing counter, so they differ from list indexes. Example: with
	        // Ids 0,1,2, removing index 1 and then adding a page leaves Ids 0,2,3.
	        I.Id = NextSetId++;
	        ItemSets.add(I);
	        
	        // The new page, which is last in the list, becomes the active one.
	        SetActivePage(ItemSets.size() - 1);				
	        Subscribers.OnChanged();
	        return I.Id;
	    } finally {
	    	ItemSetWriteLock.unlock();
	    }
	}
	
	public void  RemovePage ( int Idx ) {
	    // An index of -1 is ignored.
	    if (Idx != -1) {
	    	ItemSetWriteLock.lock();
	    	try {
	            int CurrActive = GetActivePage();
	            
	            // TODO : Dispose the gauges
	            ItemSets.remove(Idx);
	            
	            //  Try do determine the most likely active page
	            int Cnt = ItemSets.size();
	            while (CurrActive >= Cnt) CurrActive--;
	            // The active index is pulled back inside the list. Example: with three pages,
	            // active index 2, one removal leaves Cnt 2, so the active index becomes 1.
	            // Removing the only page drives it to -1, which resets the active page.
	            if (CurrActive >= 0) SetActivePage(CurrActive);
	            else ResetActivePage();
	            
	            Subscribers.OnChanged();
	        } finally {
	        	ItemSetWriteLock.unlock();
	        }
	    } 
	}
	
	public int   GetActivePageId() {
	    return ItemSets.get( GetActivePage() ).Id;
	}
	
	public boolean CanAddChild() {
	    // Counts items on the active page only, against the limit set from the cell count.
	    return GetChildCount() < MaxChildCntPerPage;
	}
	
	public void  SetMaxChildCountPerPage ( int Cnt ) {
	    MaxChildCntPerPage = Cnt;
	    // Setting the limit also guarantees that at least one page exists.
	    if (ItemSets.size() == 0) AddPage();
	}
	
	public int   GetMaxChildCountPerPage() {
		return MaxChildCntPerPage;
	}
	
	public void  SetChildWidth( int Width ) {
	    LastChildWidth = Width;
	}
	
	public int   GetChildWidth() {
	    return LastChildWidth;
	}
	
	public void  SetChildHeight( int Height ) {
	    LastChildHeight = Height;
	}
	
	public int   GetChildHeight() {
	    return LastChildHeight;
	}
	
	
	
	//   Getters
	
	public int[] GetSetIds() {
		ItemSetReadLock.lock();
		try {
		    int[] Rtn = null;
		    // Returns null, not an empty array, when there are no pages.
		    if (ItemSets.size() > 0) {
		        Rtn = new int[ ItemSets.size() ];
		        for (int i=0; i< ItemSets.size(); i++) {
		            Rtn[i] = ItemSets.get( i ).Id;
		        }
		    }
		    return Rtn;
		} finally {
			ItemSetReadLock.unlock();
		}
	}
	
	public int   GetSetCount() {
	    return ItemSets.size();
	}
	
	public DisplayItem[] GetActiveSet() {
		ItemSetReadLock.lock();
		try {
		    // Returns null when there are no pages or no active page. A page with no items also
		    // gives null, since its Items is null.
		    if (ItemSets.size() > 0 && GetActivePage() > -1) {
		        return ItemSets.get( GetActivePage() ).Items;
		    } 
		    else return null;
		} finally {
			ItemSetReadLock.unlock();
		}
	}
	
    public void AddToActiveSet ( DisplayItem Item ) { 
		ItemSetWriteLock.lock();
		try {
        // Grows the array by one and puts the item last, so array order is insertion order, not
        // cell order.
        ItemSet Set = ItemSets.get( GetActivePage() );
        if (Set.Items != null) {
            DisplayItem[] Tmp = new DisplayItem[Set.Items.length + 1];
            for (int i=0; i< Set.Items.length; i++) {
                Tmp[i] = Set.Items[i]; 
            }
            Set.Items = Tmp;
        }
        else {
            Set.Items = new DisplayItem[1];
        }
        Set.Items[ Set.Items.length - 1 ] = Item;   
        Subscribers.OnChanged();
	    } finally {
	    	ItemSetWriteLock.unlock();
	    }
	}

    public void RemoveFromActiveSet ( int  Idx ,  boolean All ) {
	    ItemSetWriteLock.lock();
	    try {
			ItemSet 		Set = ItemSets.get( GetActivePage() );
			DisplayItem[]	Old = Set.Items;
			int Pos;
			int i;
			// Removing all items, or the only item, sets Items to null rather than an empty array.
			// Otherwise every element except Idx is copied.
			if (All || Set.Items.length == 1) {
				Set.Items = null;
			} else {
				DisplayItem[] Tmp = new DisplayItem[Set.Items.length - 1];
				Pos = 0;
				for (i=0; i<Set.Items.length; i++) {
					if (i != Idx) Tmp[Pos++] = Set.Items[i];
				}
				Set.Items = Tmp;
			}
			// The old array is passed on so the removed gauge or gauges go back to the factory
			// once the page no longer refers to them.
			Dispose(Old , Idx , All);
			Subscribers.OnChanged();
	    } finally {
	    	ItemSetWriteLock.unlock();
	    }
	}
	    
    private void Dispose(DisplayItem[]  Items , int  Idx , boolean  All) { 
    	// The lock is reentrant, so this succeeds while the caller already holds it.
    	ItemSetWriteLock.lock();
    	try {
	        GaugeFactory F = GaugeFactory.Instance();
	        if (All) {
	            for (DisplayItem I : Items) {
	                F.ReturnGauge( I.G );
	            }
	        } else {
	            F.ReturnGauge( Items[ Idx ].G );
	        }
    	} finally {
    		ItemSetWriteLock.unlock();
    	}
	}
	
	public int   GetChildCount() {
	    DisplayItem[] ActiveSet = GetActiveSet();
	    if (ActiveSet != null) return ActiveSet.length;
	    else return 0;
	}
	
	
	
	 /**
	  * Builds a new instance, ignoring this one, with ten pages where page i holds i+1 items. Each
	  * item's PosIx is k, and DisplayType, PID and Mode are k+1, k+2 and k+3. No gauges are built,
	  * the active page is 1 and the limit is 2.
	  */
	 public GaugeClerkData GetTestObject() {
	        GaugeClerkData D = new GaugeClerkData("");
	        D.ActivePage_ = 1;
	        D.MaxChildCntPerPage = 2;
	        for (int i=0; i< 10; i++) {
	            ItemSet I = new ItemSet();
	            I.Id = i;
	            I.Items = new DisplayItem[i + 1];
	            for (int k=0; k< I.Items.length; k++) {
	                DisplayItem di = new DisplayItem();
	                di.PosIx = k;
	                di.DisplayType = k + 1;
	                di.PID = k+2;
	                di.Mode = k+3;
	                I.Items[k] = di;
	            }
	            D.ItemSets.add(I);
	        }
	        return D;
	    }
}
