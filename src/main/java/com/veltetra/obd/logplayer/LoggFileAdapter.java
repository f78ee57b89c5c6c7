/*
 * Lists the log files held by the OBD service as rows in a list view, one LoggFileListItem per
 * file showing its name without ".txt" and its size in kB. The adapter keeps the file array and
 * the registered observers. When a row's delete icon is pressed, the row calls back into
 * onDeletePressed, which shows a confirmation dialog. On confirmation it deletes the file at that
 * position, reloads the array from the service and notifies every observer. Positions double as
 * item IDs, so a row's ID is the array index it was last bound with.
 */
package com.veltetra.obd.logplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.CydaLin.OBDService;
import com.veltetra.R;
import com.veltetra.general.interfaces.IDeleteListener;
import com.jalnenix.ui.dialogs.DialogFactory;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoggFileAdapter implements ListAdapter,IDeleteListener
{
	/**
	 * A copy-on-write list lets OnDataChanged iterate over the observers while others register or
	 * unregister.
	 */
	CopyOnWriteArrayList<DataSetObserver>				DataSetListener	= new CopyOnWriteArrayList<DataSetObserver>();
	final Context										Ctxt;
	/**
	 * Snapshot of the service's log file list, reloaded by InitDataSet on construction and after
	 * each deletion.
	 */
	File[]												DirList			= null;

	public LoggFileAdapter(Context Ctxt)
	{
		this.Ctxt = Ctxt;
		InitDataSet();
	}
	private void InitDataSet()
	{
		DirList = OBDService.Instance().GetLogfileList();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		DataSetListener.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		if (DataSetListener.contains(observer))
			DataSetListener.remove(observer);
	}

	@Override
	public int getCount()
	{
		return DirList.length;
	}

	@Override
	public Object getItem(int position)
	{
		return DirList[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LoggFileListItem Rtn = null;
		if (convertView == null)
		{
			Rtn = new LoggFileListItem(Ctxt);
			Rtn.SetOnDeleteListener(this);
		}
		else
			Rtn = (LoggFileListItem) convertView;
		// Recycled rows keep the delete listener set when they were created; only the ID, name and
		// size are rebound.
		Rtn.SetID(position);
		Rtn.SetFileName(DirList[position].getName().replace(".txt", ""));
		// Bytes are divided by 1000 with integer division, so 2500 bytes shows "2 kB" and anything
		// under 1000 shows "0 kB".
		Rtn.SetFileSize(String.format("%d kB", DirList[position].length() / 1000));
		return Rtn;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public void onDeletePressed(final int ID)
	{
		DialogInterface.OnClickListener RemoveFileListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// ID is the position the row was bound with, so the bounds check guards against
				// the array having shrunk before the dialog was confirmed.
				if ((DirList != null) && (ID < DirList.length))
				{
					DirList[ID].delete();
					OnDataChanged();
				}
			}
		};
		// Only the Yes button gets a listener; No closes the dialog without deleting.
		Dialog D = DialogFactory.CreateAlertDialog(Ctxt, R.string.Dlg_Title_RemoveLogfile, R.string.Dlg_Remove_Logfile_msg, R.string.Dlg_btn_Yes, RemoveFileListener, R.string.Dlg_btn_No, null);
		D.show();

	}
	private void OnDataChanged()
	{
		// Reload before notifying so observers such as LoggListView read the new count.
		InitDataSet();
		for (DataSetObserver A : DataSetListener)
			A.onChanged();
	}

}
