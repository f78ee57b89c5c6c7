/*
 * Builds and reuses profile rows, reading each name and the active marker from the shared
 * OBDPreference instance by position. Row clicks are passed on to an external listener, if one is
 * set. A delete press on a row opens a Yes/No confirmation, and only Yes deletes the profile at
 * that position. After Destroy, getView can no longer create new rows because the context is gone.
 */
package com.veltetra.obd.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.veltetra.R;
import com.veltetra.general.interfaces.IDeleteListener;
import com.veltetra.general.interfaces.IListItemClickListener;
import com.veltetra.general.interfaces.IListItemFactory;
import com.veltetra.obd.preference.ui.ProfileListItem;
import com.jalnenix.ui.dialogs.DialogFactory;

public class PreferenceListItemFactory implements IListItemFactory, IDeleteListener {

	private Context Ctxt = null;
	private IListItemClickListener ExternalListener = null;
	
	public PreferenceListItemFactory(Context Ctxt) {
		this.Ctxt = Ctxt;
	}
	public void Destroy() {
		Ctxt = null;
		ExternalListener = null;
	}
	public void SetItemClickListener(IListItemClickListener Listener) {
		ExternalListener =Listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileListItem V = null;
		// Only newly created rows get the delete listener. A reused view already has it from
		// creation, so only its text, id and indicator are refreshed.
		if(convertView==null)
		{
			V = new ProfileListItem(Ctxt);
			V.SetOnDeleteListener(this);
		}
	    else
	    {
	       V = (ProfileListItem)convertView;
	    }
		Profile P = OBDPreference.Instance().GetProfile(position);
		V.SetText(P.GetName());
		V.SetID(position);
		if(P==OBDPreference.Instance().GetActiveProfile())
		{
			V.SetActiveIndicator(true);
		}
		else
		{
			V.SetActiveIndicator(false);
		}
		return V;
	}
	@Override
	public void onItemClick(int position) {
		if(ExternalListener!=null)
		{
			ExternalListener.onItemClick(position);
		}
	}
	@Override
	public void onDeletePressed(int Position) {
		ShowDeleteAlertDialog(Position);
	}
	/**
	 * The position captured when the dialog opens is the one deleted on Yes. The No button is
	 * given a null listener.
	 */
	private void ShowDeleteAlertDialog(final int Position)
	{
		DialogInterface.OnClickListener YesListener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	int Pos = Position;
		    	OBDPreference.Instance().DeleteProfile(Pos);
		    }
		};
	    Dialog D = DialogFactory.CreateAlertDialog(Ctxt, R.string.Dlg_Title_DeleteProfile, 
	    		R.string.Dlg_DeleteProfile_msg, R.string.Dlg_btn_Yes, YesListener, R.string.Dlg_btn_No_thanks, null);
	    D.show();
		
	}
}
