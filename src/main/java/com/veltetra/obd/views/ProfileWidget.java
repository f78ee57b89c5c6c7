/*
 * Flipper with two children: a profile list screen at index 0 and a tab navigator of profile pages
 * at index 1. Clicking a list item broadcasts the chosen profile to the subscribers of a shared
 * observable, which is handed to the tab factory, and then flips to the tabs. The broadcast is
 * posted to the UI thread of the hosting activity, and all subscribers are dropped on detach.
 */
package com.veltetra.obd.views;

import android.app.Activity;
import android.content.Context;
import android.database.Observable;
import android.util.AttributeSet;
import android.view.View;

import com.veltetra.general.interfaces.IListItemClickListener;
import com.veltetra.general.interfaces.ISelectItemChangeListener;
import com.veltetra.obd.preference.OBDPreference;
import com.veltetra.obd.preference.PreferenceListItemFactory;
import com.veltetra.obd.preference.Profile;
import com.veltetra.ui.navigation.TabFactory;
import com.jalnenix.ui.navigation.TabNavigator;
import com.jalnenix.ui.widgets.HistoryViewFlipper;

public class ProfileWidget   extends HistoryViewFlipper implements IListItemClickListener
{
	public class SelectChangeObservable extends Observable<ISelectItemChangeListener>
	{
		/**
		 * The context must be an Activity or the cast throws; listeners run later on the UI
		 * thread, with the observer list locked while each one is called.
		 */
		public void OnChange(Context C,final Profile P)
		{
			Activity activity = (Activity)C;
			
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					synchronized(mObservers)
					{
						for(ISelectItemChangeListener L : mObservers) 
						{
							L.OnNewItemSelected(P);
						}
					}
				}
			});
		}
	}
	
	private final SelectChangeObservable SelectSubscribers= new SelectChangeObservable();
	
	
	public ProfileWidget(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
				
		SetUpUI();
	}
	
	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		SelectSubscribers.unregisterAll();
		setBackgroundDrawable(null);
	}

	@Override
	public void onItemClick(int position) 
	{
		// Transmit to all listeners that a new item has been selected
		SelectSubscribers.OnChange(getContext(),OBDPreference.Instance().GetProfile(position));
		// Index 1 is the tab navigator, added second in SetUpUI.
		setDisplayedChild(1);
	}
	
	
	private void SetUpUI()
	{
		Context Ctxt = getContext();
		
		// Set Adapter
		PreferenceListItemFactory F = new PreferenceListItemFactory(Ctxt);
		F.SetItemClickListener(this);
		
		OBDPreference.Instance().SetItemFactory(F);
		
		ProfilesScreen V = new ProfilesScreen(Ctxt,null);
		addView(V);
		addView(CreateProfileTabs());
	}
	
	
	
	
	
	private View CreateProfileTabs()
	{
		TabNavigator TN = new TabNavigator(getContext());
		
		TabFactory Factory = new TabFactory(SelectSubscribers);
		TN.SetContentFactory(Factory);
		TN.SetTabFactory(Factory);
		
		// Adds every tab id strictly between the two bounds, so the bounds themselves never become
		// tabs.
		for( int i=TabFactory.TF_FIRST+1; i<TabFactory.TF_LAST; i++ )
			TN.AddTab(i);
		
		TN.ShowView(0,0);
		
		return TN;
	}
}
