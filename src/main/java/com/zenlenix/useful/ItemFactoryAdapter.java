/*
 * Backs a list view with items held in a copy-on-write list, and hands row views and view types to
 * an IListItemFactory. Additions and removals run on the Activity's UI thread and then notify
 * registered observers, so the Context passed in must be an Activity. Destroy releases everything,
 * and no other method may be used after it.
 */
package com.zenlenix.useful;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.zenlenix.interfaces.IListItemFactory;

import java.util.concurrent.CopyOnWriteArrayList;

public class ItemFactoryAdapter<E> implements ListAdapter {
	private DataSetObservable DataSetSubscribers = new DataSetObservable();

	private CopyOnWriteArrayList<E> Items = new CopyOnWriteArrayList<E>();

	private IListItemFactory<E> Factory = null;

	private Context Ctxt;

	public ItemFactoryAdapter(Context Ctxt, IListItemFactory<E> Factory) {
		this.Ctxt = Ctxt;
		this.Factory = Factory;
	}

	public void Destroy() {
		Ctxt = null;
		Items.clear();
		Items = null;
		DataSetSubscribers.unregisterAll();
		DataSetSubscribers = null;
		if (Factory != null) {
			Factory.Destroy();
			Factory = null;
		}
	}

	/**
	 * The row is added on the UI thread, so the count changes together with its change notice.
	 */
	public void AddMenuItem(final E Object) {
		((Activity) Ctxt).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Items.add(Object);
				RippleChange();
			}
		});
	}

	public void RemoveMenuItem(final int Position) {
		((Activity) Ctxt).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Position is read when the runnable runs, so it must still be in range at that
				// moment, or remove throws on the UI thread.
				Items.remove(Position);
				RippleChange();
			}
		});
	} 

	protected Context getContext() {
		return Ctxt;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		DataSetSubscribers.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		DataSetSubscribers.unregisterObserver(observer);
	}

	@Override
	public int getCount() {
		return Items.size();
	}

	@Override
	public Object getItem(int position) {
		return Items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, which shift when a row is removed, which is why hasStableIds reports
		// false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View Rtn = null;
		
		// Null is returned once Destroy has cleared the factory; the cast to E is unchecked.
		if (Factory != null)
			Rtn = Factory.getView((E) getItem(position), position, convertView, parent);
		
		return Rtn;
	}

	@Override
	public int getItemViewType(int position) {
		return Factory.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return Factory.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return (getCount() < 1);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}


	private void RippleChange() {
		Activity activity = (Activity) Ctxt;

		// When this is already on the UI thread, runOnUiThread runs the notice at once, so it
		// follows the list change directly.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DataSetSubscribers.notifyChanged();
			}
		});

	}

}
