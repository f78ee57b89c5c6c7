/*
 * Hosts a TabNavigator as its only direct child, with a Profiles tab and an App Settings tab whose
 * titles come from StringClerk; the settings tab content is a SettingsScreen.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlenix.clerks.StringClerk;
import com.veltetra.R;
import com.veltetra.general.interfaces.IListItemClickListener;
import com.jalnenix.ui.navigation.TabNavigator;
import com.jalnenix.ui.widgets.HistoryViewFlipper;

public class SettingsWidget extends HistoryViewFlipper implements IListItemClickListener
{
	public SettingsWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		SetUpUI() ;
	}

	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Clears the background when the view leaves its window.
		setBackgroundDrawable(null) ;

	}
	
	private void SetUpUI()
	{
		TabNavigator TN = new TabNavigator(getContext()) ;
		addView(TN) ;
		
		TN.AddTab(new ProfileWidget(getContext(), null),
				StringClerk.Instance().GetString(R.string.T_Profiles)) ;

		TN.AddTab(new SettingsScreen(getContext(), null),
				StringClerk.Instance().GetString(R.string.T_AppSettings)) ;
	}

	public void onItemClick(int position)
	{

	}
}
