/*
 * Lets a component hand out a Context that it holds.
 */
package com.zenlenix.interfaces;

import android.content.Context;

public interface IContextClerk {
	public Context getContext();
}
