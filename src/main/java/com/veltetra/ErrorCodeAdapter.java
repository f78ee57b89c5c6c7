/*
 * Backs a list view with trouble codes. add and clear change the held list, then call
 * notifyDataSetChanged so the list asks again through getCount and getView. getView reuses a
 * recycled row when it gets one.
 */
package com.veltetra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.CydaLin.OBDTroubleCodes;
import com.veltetra.obd.views.ErrorCodeItem;

import java.util.ArrayList;

/**
 * Lists trouble codes, each shown as an ErrorCodeItem with its code and description.
 */
public class ErrorCodeAdapter extends BaseAdapter
{
	private ArrayList<OBDTroubleCodes.TroubleCode> List = new ArrayList<OBDTroubleCodes.TroubleCode>();

	@Override
	public int getCount()
	{
		return List.size();
	}

	@Override
	public Object getItem(int position)
	{
		return List.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast holds because this adapter only ever makes ErrorCodeItem rows.
		ErrorCodeItem Rtn = convertView == null ? new ErrorCodeItem(parent.getContext(), null) : (ErrorCodeItem) convertView;
		OBDTroubleCodes.TroubleCode Code = List.get(position);
		Rtn.SetCode(Code.Code);
		Rtn.SetDescription(Code.Description);
		return Rtn;
	}

	public void clear()
	{
		List.clear();
		notifyDataSetChanged();
	}

	public void add(OBDTroubleCodes.TroubleCode Code)
	{
		List.add(Code);
		notifyDataSetChanged();
	}
}
