/*
 * Shows a titled list whose title reads "Log files" followed by the adapter's item count. The
 * observer registered in setAdapter refreshes the title whenever the adapter reports a change.
 */
package com.veltetra.obd.logplayer;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.jalnenix.ui.widgets.TitleListView;

public class LoggListView extends TitleListView
{
	public LoggListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTitle("Log files");
	}

	@Override
	public void setAdapter(ListAdapter Adp)
	{
		super.setAdapter(Adp);
		Adp.registerDataSetObserver(new MyDatasetObserver());
		SetTile();
	}
	private void SetTile()
	{
		// Called on each change notification, so the count follows the adapter's reloaded data.
		setTitle(String.format("Log files (%d)", getAdapter().getCount()));
	}
	class MyDatasetObserver extends DataSetObserver
	{
		@Override
		public void onChanged()
		{
			SetTile();
		}
	}

}
