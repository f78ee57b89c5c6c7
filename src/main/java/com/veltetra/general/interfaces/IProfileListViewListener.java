package com.veltetra.general.interfaces;

import android.widget.AdapterView;

//
// IProfileListViewListener - This handles the OnItemClicked interface
//						and the delete listener
public interface IProfileListViewListener extends AdapterView.OnItemClickListener, IDeleteListener  
{
};
