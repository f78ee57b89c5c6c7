/*
 * Holds the current position, an adding-view flag, a highlight rectangle and a highlight painter
 * behind one read-write lock, so reads can run at the same time while each write is exclusive.
 * Every accessor takes the matching lock and releases it in a finally block.
 */
package com.veltetra.ui.elements;

import android.graphics.Rect;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ThreadSafeMainViewState
{
	//Read/write lock
	private ReentrantReadWriteLock	RWLock				=  new ReentrantReadWriteLock();
	private Lock					Read				= RWLock.readLock() ;
	private Lock					Write				= RWLock.writeLock() ;				
	private boolean					IsAddingView		= false ;
	/**
	 * -1 until a position is set.
	 */
	private int						CurrentPosition		= -1 ;
	private Rect					HiLight				= new Rect(0,0,0,0); 
	private SelectHilightPainter	HiLightPainter		= new SelectHilightPainter() ;


	//Getter&Setters
	public final void SetCurrentPos(int Pos)
	{
		Write.lock();
		try{ 	CurrentPosition = Pos; }
	    finally{Write.unlock();}
	}
	
	public final int GetCurrentPos()
	{
		Read.lock();
		try{ return CurrentPosition; }
	    finally{Read.unlock();}
	}
	
	public final void SetIsAddingView(boolean Set)
	{
		Write.lock();
		try{ IsAddingView = Set; }
	    finally{Write.unlock();}
	}
	
	public final boolean GetIsAddingView()
	{
		Read.lock();
		try{ return IsAddingView; }
	    finally{Read.unlock();}
	}
	
	public final void SetHiLightRect(Rect R)
	{
		
		Write.lock();
		// Copies R's coordinates into the existing rect, so the stored object stays the same.
		try{ HiLight.set(R) ; }
	    finally{Write.unlock();}
		
	}
	
	public final Rect GetHiLightRect()
	{
		Read.lock();
		try
		{ 
			// Each caller gets its own copy, which later sets leave as it is.
			return new Rect(HiLight); 
		}
	    finally{Read.unlock();}
	}
	
	public final void SetHiLightPainter(SelectHilightPainter P)
	{
		Write.lock();
		try{ HiLightPainter = P; }
	    finally{Write.unlock();}
	}
	
	/**
	 * Returns the shared painter itself, so the lock covers only reading the reference, not
	 * drawing with it.
	 */
	public final SelectHilightPainter GetHiLightPainter()
	{
		Read.lock();
		try{ return HiLightPainter; }
	    finally{Read.unlock();}
	}

}
