/*
 * Shows profiles in a titled list whose title comes from the T_Profiles string resource, and makes
 * each adapter set on it also the item-click handler.
 */
package com.veltetra.obd.preference.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.veltetra.R;
import com.jalnenix.ui.widgets.TitleListView;

/**
 * A list view to display the available profiles
 */
public class ProfileListView extends TitleListView
{
	public ProfileListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTitle(context.getResources().getString(R.string.T_Profiles));
	}

	@Override
	public void setAdapter(ListAdapter Adp)
	{
		super.setAdapter(Adp);
		// The adapter must implement OnItemClickListener; otherwise this cast throws
		// ClassCastException.
		AdapterView.OnItemClickListener L = (AdapterView.OnItemClickListener)Adp;
		setOnItemClickListener(L);
	}
}
