/*
 * Keeps one cache of decoded resource bitmaps, keyed by resource id and requested size, behind a
 * singleton; Create must set it up before Instance returns non-null. A sized request first loads
 * and caches the unscaled bitmap, then caches a scaled copy.
 */
package com.zenlenix.useful;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlenix.interfaces.ISingleton;

import java.util.HashMap;

//
// For sharing bitmaps between components
//
public class BitmapCache implements ISingleton {
	private static final Object Lock = new Object();
	private static BitmapCache theBitmapCache = null;

	HashMap<String, Bitmap> BitmapTable = new HashMap<String, Bitmap>();
	
	Context Ctxt = null;

	private BitmapCache(Context Ctxt) {
		this.Ctxt = Ctxt.getApplicationContext();
	}

	public static void Create(Context Ctxt) {
		synchronized (Lock) {
			if (theBitmapCache == null)
				theBitmapCache = new BitmapCache(Ctxt);
		}
	}

	public static BitmapCache Instance() {
		return theBitmapCache;
	}

	public Bitmap GetBitmap(int ResourceId) {
		return GetBitmap(ResourceId,-1,-1);
	}
	
	public Bitmap GetBitmap(int ResourceId, int Width, int Height) {
		// Sizes of zero or below are written as 0, so resource 7 at 100x50 gives the key 710050,
		// and the unsized request gives 700.
		String Key = String.format("%d%d%d", ResourceId,Width>0?Width:0,Height>0?Height:0);
	
		Bitmap Rtn = GetBitmap(Key);
		
		if (Rtn == null) {
			//
			// Not cached yet. We need to get it from the Bitmap factory.
			//
			if (Width == -1 && Height == -1) {
				Rtn = BitmapFactory.decodeResource(Ctxt.getResources(), ResourceId);
			// Passing false to copy gives an immutable ARGB_8888 bitmap, and that bitmap is what
			// every caller shares.
			Rtn = Rtn.copy(Bitmap.Config.ARGB_8888, false);
			} else {
				Bitmap Original = GetBitmap(ResourceId);
				Rtn = Bitmap.createScaledBitmap(Original , Width, Height, true);
				Rtn = Rtn.copy(Bitmap.Config.ARGB_8888, false);
			}
			StoreBitmap(Key,Rtn);
		}
		
		return Rtn;
	}
	
	public Bitmap GetBitmap(String Key) {
		Bitmap Rtn = BitmapTable.get(Key);
		
		return Rtn;
	}

	public void StoreBitmap(String Key, Bitmap BMP) { 
		BitmapTable.put(Key, BMP);
	}
	
}
