package com.veltetra.obd.preference;

import android.database.Observable;

import com.veltetra.general.interfaces.IPreferenceService;

/**
 * Tells the preference services registered on a preference member that the member changed.
 */
class PreferenseMemberObservable extends Observable<IPreferenceService>
{
	public void OnChanged()
	{
		synchronized (mObservers)
		{
			// Backwards, so an observer that unregisters itself in the callback makes no other one
			// be skipped.
			for (int ix = mObservers.size() - 1; ix >= 0; ix--)
			{
				// null is passed in place of the changed member.
				mObservers.get(ix).OnMemberChanged(null);
			}
		}
	}
}
