/*
 * Keeps a list of IApplicationStylable observers and posts each change notification to the main
 * looper; an update block suppresses notifications until it ends.
 */
package com.jalnenix.ui.widgets.interfaces;

import android.database.Observable;
import android.os.Handler;
import android.os.Looper;

class ApplicationStylableObservable extends Observable<IApplicationStylable> {
	private boolean SupressSignaling = false;
	
	public ApplicationStylableObservable() {
	}

	public void MaybeAdd(IApplicationStylable S) {
		// The contains checks avoid the exceptions android.database.Observable raises on double
		// registration or on removing an unknown observer.
		if (!mObservers.contains(S)) {
			registerObserver(S);
		}
	}

	public void Remove(IApplicationStylable S) {
		if (mObservers.contains(S)) {
			unregisterObserver(S);
		}
	}

	public void StartUpdateBlock() {
		SupressSignaling = true;
	}
	
	public void EndUpdateBlock() {
		// A flag, not a counter: blocks don't nest, and ending one always fires a notification.
		SupressSignaling = false;
		OnChanged();
	}
	
	public void OnChanged() {
		if (SupressSignaling == false) {
			// make sure this is executed in the UI thread
			Runnable Request = new Runnable() {
				@Override
				public void run() {
					synchronized (ApplicationStylableObservable.this.mObservers) {
						for (int ix = mObservers.size() - 1; ix >= 0; ix--) {
							mObservers.get(ix).OnAppstyleChanged();
						}
					}
				}			
			};

			new Handler(Looper.getMainLooper()).post(Request);
		}
	}
}
