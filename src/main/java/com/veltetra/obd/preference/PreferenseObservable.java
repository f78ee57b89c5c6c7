/*
 * Calls OnPreferenceChanged on each registered subscriber while holding the observer list's lock.
 */
package com.veltetra.obd.preference;

import android.database.Observable;

import com.veltetra.general.interfaces.IPreferenceSubscriber;

/**
 * Tells every preference subscriber that the preferences changed.
 */
class PreferenseObservable extends Observable<IPreferenceSubscriber>
{
	public void OnChanged()
	{
		synchronized (mObservers)
		{
			// Walks from the end, so a subscriber that unregisters itself during the call does not
			// make the loop skip one.
			for (int ix = mObservers.size() - 1; ix >= 0; ix--)
			{
				mObservers.get(ix).OnPreferenceChanged();
			}
		}
	}
}
