/*
 * Caches Drawables by resource ID, loading each one on first request from the application's
 * resources. Create must run before Instance returns a non-null object, and one static lock guards
 * both creation and lookups.
 */
package com.jalnenix.ui.widgets.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.zenlenix.interfaces.ISingleton;

import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

public class DrawableCache implements ISingleton {
	private final static ReentrantLock Lock = new ReentrantLock();
	static DrawableCache TheDrawableCache = null;

	private Hashtable<Integer, Drawable> DrawableList = null;
	private Resources ApplicationRes = null;
	
	private DrawableCache(Context Ctxt) {
		DrawableList = new Hashtable<Integer, Drawable>(0);
		ApplicationRes = Ctxt.getApplicationContext().getResources();
	}
	
	public static final void Create(Context Ctxt) {
		Lock.lock();
		
		try {
			if (TheDrawableCache == null) {
				TheDrawableCache = new DrawableCache(Ctxt);				
			}
		} finally {
			Lock.unlock();	
		}		
	}
	
	public static final DrawableCache Instance() {
		return TheDrawableCache;
	}
	
	/**
	 * Repeat calls for an ID return the same Drawable object, shared by every caller.
	 */
	public Drawable GetDrawable(int ID) {
		Drawable D = null;
		
		Lock.lock();
		try {
			// try to find it in the list
			D = DrawableList.get(ID);
			if (D == null) {
				CreateAndAdd(ID);
				D = DrawableList.get(ID);
				// Throws IllegalArgumentException when the resources yield no Drawable for the ID.
				if (D == null) {
					throw new IllegalArgumentException();
				}
			}		
		} finally {
			Lock.unlock();			
		}
		
		return D;		
	}
	
	private void CreateAndAdd(int ID) {
		Drawable D = ApplicationRes.getDrawable(ID);
		DrawableList.put(ID, D);
	}	
}
