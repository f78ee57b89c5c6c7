/*
 * Holds the application's Resources so that code without a Context can look up string resources by
 * id. Create must run before Instance, which returns null until then, and later Create calls keep
 * the first instance.
 */
package com.zenlenix.clerks;

import android.content.Context;
import android.content.res.Resources;

import com.zenlenix.interfaces.ISingleton;

public class StringClerk implements ISingleton {
	private static final Object Lock = new Object();
	private static StringClerk theStringClerk = null;
	
	private Resources Res = null;

	
	private StringClerk(Context Ctxt) {
		Res = Ctxt.getApplicationContext().getResources();
	}
	
	public final static void Create(Context Ctxt) {
		synchronized (Lock) {
			if (theStringClerk == null) 
				theStringClerk = new StringClerk(Ctxt);
		}
	}

	public final static StringClerk Instance() {
		return theStringClerk;
	}
	
	public String GetString(int ResId) {
		return Res.getString(ResId);
	}


}
