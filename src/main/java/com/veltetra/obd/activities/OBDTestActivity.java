/*
 * Builds the main OBD screen: a ViewFlipper of pages with a start page whose buttons either switch
 * pages or launch other activities. Shared instances are created first, then this activity is
 * attached as preference provider, saved preference state is restored and the UI is built.
 * Preference state is restored again on every resume and saved on every pause. A Bluetooth event
 * handler is subscribed to OBDService in onStart, and onDestroy detaches it and releases the
 * views.
 */
package com.veltetra.obd.activities;

import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.CydaLin.OBDService;
import com.CydaLin.OBDServiceSettings;
import com.CydaLin.OBDVINCodeParser;
import com.CydaLin.interfaces.ContextMenuClosedListener;
import com.CydaLin.pid.PIDCommandFactory;
import com.CydaLin.pid.PIDInfo;
import com.CydaLin.pid.SupportedPIDs;
import com.CydaLin.simulator.OBDSimulator;
import com.zenlenix.clerks.StringClerk;
import com.zenlenix.interfaces.IContextClerk;
import com.zenlenix.useful.BitmapCache;
import com.zenlenix.useful.DebugSetting;
import com.renvoro.BlueToothLogger;
import com.renvoro.BluetoothAdapterWrapper;
import com.renvoro.SocketMessage;
import com.renvoro.interfaces.IBluetoothEventSubscriber;
import com.veltetra.R;
import com.veltetra.gauge.GaugeFactory;
import com.veltetra.general.interfaces.IPreferenceProvider;
import com.veltetra.obd.preference.GaugeClerk;
import com.veltetra.obd.preference.OBDPreference;
import com.veltetra.obd.views.FuelConsumptionView;
import com.veltetra.obd.views.MeterView;
import com.veltetra.obd.views.PerformanceFrameLayout;
import com.veltetra.obd.views.SettingsWidget;
import com.veltetra.obd.views.TestStatusTabView;
import com.veltetra.obd.views.TimeTrialView;
import com.veltetra.ui.elements.StartPage;
import com.jalnenix.ui.navigation.interfaces.IButtonClickListener;
import com.veltetra.ui.navigation.INavigation;
import com.veltetra.ui.navigation.SplashTestView;
import com.jalnenix.style.ApplicationStyle;
import com.jalnenix.ui.effects.WidgetShapeFactory;
import com.jalnenix.ui.widgets.helpers.DrawableCache;
import com.jalnenix.ui.widgets.helpers.WidgetFactory;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;

import java.util.Vector;

public class OBDTestActivity extends OBDBluetoothActivityBase implements IPreferenceProvider,
											IButtonClickListener,									
											IContextClerk										
{
	/**
	 * Negative ids are launcher actions given to AddButton; they must stay below zero so
	 * OnButtonClicked never takes them for page indexes.
	 */
	private static final int SCAN_BUTTON_ACTION = -1;
	private static final int ERROR_CODE_BUTTON_ACTION = -2;
	private static final int LOGPLAYER_BUTTON_ACTION = -3;
	private static final int CAN_BUS_SNIFF_ACTION = -4;
	
	private ViewFlipper Content = null;
	private INavigation MainNavigation = null;
	private MeterView TabView = null;
	private BlueToothLogger Logger = null;
	private BTEventHandler BTEventHandler = null;
	/**
	 * Null until the first AttachContextMenuCloseListener call; onContextMenuClosed notifies and
	 * drops the whole list, so a listener hears only one closing.
	 */
	private Vector<ContextMenuClosedListener> CtxtMenuCloseListeners = null;
	
	/**
	 * LaunchMainView and onDestroy read the same flag, so the logger's attach and detach stay
	 * paired.
	 */
	private boolean EnableBlueToothLogger = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		SetupSingletons();
					
		// The context set here is cleared back to null in onDestroy.
		OBDPreference.Instance().SetContext(this);
				
		//Register this activity as the preference provider.
		SetUpFactories();
	    
	    //Read in the internal preference data.
	    RestoreSerializedState();
	    
	    // The UI is built synchronously here, so BTEventHandler exists before onStart attaches it.
	    LaunchMainView();
	}
	
	private void LaunchMainView()
	{
	    //Set up the UI
	    SetUpUI();
	    
	    // The instance made here is the one attached in onStart and detached in onDestroy.
	    BTEventHandler = new BTEventHandler();
	    
	    if (EnableBlueToothLogger)
		{
			Logger = new BlueToothLogger();
			OBDService.Instance().AttachNotifyHandler(Logger);
		}
		
		// Keeps the display on while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Shows a splash view; after it finishes drawing, a background thread posts LaunchMainView
	 * back to the UI thread, so the main pages replace the splash only after its first draw.
	 */
	private void LaunchSplashScreen()
	{
		SplashTestView.ISplashScreenDrawFinishedListener Listener = 
				new SplashTestView.ISplashScreenDrawFinishedListener()
		{
			@Override
			public void OnSplashScreenDrawFinished()
			{
				Thread Th = new Thread()
				{
					@Override
					public void run()
					{
						Runnable UILauncher = new Runnable()
						{
							@Override
							public void run()
							{
								LaunchMainView();
							}
						};
						// Views may only be built on the UI thread, so the launch is posted there
						// instead of run on the worker thread.
						runOnUiThread(UILauncher);
					}
				};
				Th.start();
			}
		};
		
		SplashTestView V = new SplashTestView( this, "Splash Screen", Listener);
		
		
		setContentView(V);
	}
	
	@Override
	public Context getContext()
	{
		// The activity itself is the context handed out through IContextClerk.
		return this;
	}
	
	/**
	 * Runs first in onCreate so the shared instances exist, created with this activity where
	 * Create takes it, before preference and UI set-up use them.
	 */
	private void SetupSingletons()
	{
		//Creates the singleton for testing purposes.
		//Otherwise the object gets created later on more
		//random places and is harder to debug.
		
		PIDCommandFactory.Instance();
		OBDPreference.Instance();
		StringClerk.Create(this);
		DrawableCache.Create(this);
		BitmapCache.Create( this);
		DebugSetting.Instance();
		WidgetShapeFactory.Instance();
		WidgetFactory.Instance();
		BluetoothAdapterWrapper.Instance();
		GaugeFactory.Instance();
		
		ApplicationStyle.Create(this);
	}
	
	@Override
	public void OnButtonClicked(int ActionId) 
	{
		// Non-negative ids are ViewFlipper child indexes, matching the Content.getChildCount() - 1
		// value each page registered with; negative ids are the launcher actions below. Ids out of
		// range and unknown negative ids do nothing.
		if( ActionId >= 0 && ActionId < Content.getChildCount())
		{			
			Content.setDisplayedChild(ActionId);
		}		
		else if ( ActionId == SCAN_BUTTON_ACTION)
		{
			RunConnectDeviceActivity();
		}
		else if ( ActionId == ERROR_CODE_BUTTON_ACTION)
		{
			RunErrorCodeActivity();
		}
		else if ( ActionId == LOGPLAYER_BUTTON_ACTION)
		{
			RunLogPlayerActivity();
		}
		else if ( ActionId == CAN_BUS_SNIFF_ACTION)
		{
			RunErrorCANSniffActivity();
		}
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    // Subscribes the handler created in LaunchMainView; it is detached only in onDestroy.
	    OBDService.Instance().AttachNotifyHandler(BTEventHandler);
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		
		// On first launch this runs a second time, after the restore already done in onCreate.
		RestoreSerializedState();        
	}
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Saving on pause pairs with the restore on resume, so settings changed on any page
		// persist when the activity leaves the foreground.
		SaveSerializedState();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if( EnableBlueToothLogger )
		{
			OBDService.Instance().DetachNotifyHandler(Logger);
			Logger = null;
		}
		
		// Undoes the attachment made in SetUpFactories during onCreate.
		OBDPreference.Instance().DetachPreferenceProvider(this);
		OBDService.Instance().DetachNotifyHandler(BTEventHandler);
		OBDPreference.Instance().SetContext(null);
		Content = null;
		MainNavigation = null;
		TabView = null;
		BTEventHandler = null;
		
		if ( CtxtMenuCloseListeners != null)
		{
			CtxtMenuCloseListeners.clear();
			CtxtMenuCloseListeners = null;
		}
		
		// Whether Bluetooth is actually shut down is decided inside MaybeShutDownBluetooth.
		BluetoothAdapterWrapper.Instance().MaybeShutDownBluetooth();
	}
	
	/*
	 * handle the key press events here itself
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		// Back on any page other than the start page returns to child 0 and consumes the key; on
		// the start page it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
				//When not on the start page, go back to it.			
				if( Content.getDisplayedChild() != 0)  
				{
					Content.setDisplayedChild(0);
					
					return true;
				}				
		}
		else if ( keyCode == KeyEvent.KEYCODE_MENU)
		{
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	@Override
	public void onContextMenuClosed(Menu menu)
	{
		// Each listener is called once, then the list is emptied and dropped; later listeners must
		// register again.
		if ( CtxtMenuCloseListeners != null)
		{
			for( ContextMenuClosedListener l : CtxtMenuCloseListeners)
			{
				l.onContextMenuClosed(menu);
			}
			CtxtMenuCloseListeners.clear();
		}
		CtxtMenuCloseListeners = null;
	}
	
	@Override
	public SharedPreferences GetPreference()
	{
		// Per-activity preferences, private to this app, named after the activity class.
		return getPreferences(Context.MODE_PRIVATE);
	}
	
	public void AttachContextMenuCloseListener( ContextMenuClosedListener Listener)
	{
		// The list is created lazily; the same listener added twice is notified twice.
		if ( CtxtMenuCloseListeners == null)
		{
			CtxtMenuCloseListeners = new Vector<ContextMenuClosedListener>();
		}
		CtxtMenuCloseListeners.add(Listener);
	}
	
	private void RestoreSerializedState()
	{
		OBDPreference.Instance().RestoreSerializedState();
	}
	
	private void SaveSerializedState()
	{		
		OBDPreference.Instance().SaveSerializedState();
	}
	
	private void SetUpFactories()
	{
		OBDPreference.Instance().AttachPreferenceProvider(this);
	}
	
	private void SetUpUI()
	{	
		InitApplicationStyle();
		
		Content = new ViewFlipper(this);
		// Added first so the start page is child 0, the page the back key returns to.
		StartPage Start = new StartPage(this);        
		MainNavigation = Start;
		// The click listener is set before any button is added, so every button reports to
		// OnButtonClicked.
		MainNavigation.SetButtonClickListener(this);
		Content.addView(Start);
				
		//Set up and add the views into ViewFlipper.
		SetUpAndAddDeviceScanPage();
		SetUpMeterView();  
		
		// Page order here fixes the child indexes: start page is 0, meters 1, 0-100 trial 2,
		// 0-402 trial 3, onboard tests 4, settings 5, fuel 6. The scan, error-code, log player and
		// CAN bus sniffer buttons add no page, so they do not shift these indexes.
		SetUpAndAddTimeTrialPage_0_100();		
		SetUpAndAddTimeTrialPage_0_402();
		SetUpOnBoardTestsView();
		SetUpAndAddErrorCodePage();
		SetUpAndAddLoggPage();
		SetUpAndAddCanBusSniffPage();
		SetUpAndAddSettingsPage();				
		SetUpAndAddFuelEconomyPage();			
				
		//Set the background.			
		PerformanceFrameLayout Frame = new PerformanceFrameLayout( this, null);
		// The frame supplies the background and becomes the root view; Content sits inside it.
		Frame.addView(Content);
		setContentView(Frame);
	}
	
	private void InitApplicationStyle()
	{
		IApplicationStyle AppStyle = GetApplicationStyle();
		// All style setters sit between StartUpdateBlock and EndUpdateBlock; new style settings
		// belong inside this block.
		AppStyle.StartUpdateBlock();
		AppStyle.SetMenuBackgroundDrawable(R.drawable.menubackground);
		AppStyle.SetDialogBackgroundDrawable(R.drawable.menubackground);
		AppStyle.SetApplicationBackgroundDrawable(R.drawable.performancebkg);
		AppStyle.SetViewShape(WidgetShapeFactory.SHAPE_ROUND_CORNER_CHAMFER_FIXED);
		AppStyle.SetViewShapeRadius(20);
		AppStyle.SetViewStyle(ViewShapeAdapter.STYLE_GLASS);
		AppStyle.SetTextStyle(TextStyle.OUTLINED);		
		AppStyle.EndUpdateBlock();
	}
	
	private void SetUpOnBoardTestsView()
	{		
		TestStatusTabView V = new TestStatusTabView( this, null);
        Content.addView(V);
        
        // getChildCount() - 1 is the index of the view just added, so AddButton must follow
        // addView; with the start, meter, 0-100 and 0-402 pages already added, this page gets id
        // 4.
        MainNavigation.AddButton(Content.getChildCount() - 1, getString( R.string.btn_txt_onboard_tests), 
        		R.drawable.onboardtests, true);
	}
	
	private void SetUpMeterView()
	{
		TabView = new MeterView(this,  new GaugeClerk(true));
        Content.addView(TabView);
        
        MainNavigation.AddButton(Content.getChildCount() - 1, getString( R.string.btn_txt_meters), 
        		R.drawable.meters, true);
	}
	
	private void SetUpAndAddDeviceScanPage()
	{
		String Label = getString(R.string.btn_txt_scanning);
		// The scan button adds no page; its negative id routes to RunConnectDeviceActivity.
		MainNavigation.AddButton(SCAN_BUTTON_ACTION, Label, R.drawable.broadcast, false);
	}
	
	private void SetUpAndAddErrorCodePage()
	{
		String Label = getString( R.string.btn_txt_errorcodes);
		MainNavigation.AddButton(ERROR_CODE_BUTTON_ACTION, Label, R.drawable.list, true);
	}
	
	private void SetUpAndAddLoggPage()
	{
		String Label = getString( R.string.btn_txt_logging);
		MainNavigation.AddButton(LOGPLAYER_BUTTON_ACTION, Label, R.drawable.logging, false);
	}
	
	private void SetUpAndAddCanBusSniffPage()
	{
		String Label = getString( R.string.btn_txt_can_sniffer);
		MainNavigation.AddButton(CAN_BUS_SNIFF_ACTION, Label, R.drawable.can_sniffer, true);
	}
	
	private void SetUpAndAddSettingsPage()
	{
		String Label = getString( R.string.btn_txt_settings);
		SettingsWidget V = new SettingsWidget( this, null);
		
		Content.addView(V);
				
		MainNavigation.AddButton(Content.getChildCount() - 1, Label, R.drawable.machine, false);
	}
	
	private void SetUpAndAddFuelEconomyPage()
	{
		String Label = getString(R.string.btn_txt_fuel_consumption);
		
		Content.addView( new FuelConsumptionView( this));
	
		MainNavigation.AddButton(Content.getChildCount() - 1, Label, R.drawable.globe, true);
	}
	
	private void SetUpAndAddTimeTrialPage_0_100()
	{
		String Label = getString( R.string.btn_txt_0_100);
		TimeTrialView V = new TimeTrialView(this);
		
		//Set the tests.
		int CutOffValue = 100;
		// With miles as the distance unit the trial targets 60 mph instead of 100.
		if( OBDPreference.Instance().GetDistanceUnit() == OBDPreference.PERST_PREF_E_UNIT_MILES)
		{
			CutOffValue = 60;//60 mph
		}
		V.SetTypeAndRange( TimeTrialView.TYPE_SPEED, CutOffValue);
		
		Content.addView(V);		
		
		MainNavigation.AddButton(Content.getChildCount() - 1, Label, R.drawable.clock, true);
	}
	
	private void SetUpAndAddTimeTrialPage_0_402()
	{
		String Label = getString( R.string.btn_txt_0_402);
		TimeTrialView V = new TimeTrialView(this);
		
		//Set the tests.
		PIDInfo Info = PIDCommandFactory.Instance().GetCommand(1, PIDCommandFactory.CUPID_ODOMETER);
		
		//Set quarter mile as a preset in thousandths of the appropriate unit.
		int CutOffValue = (int)(1000 * OBDPreference.Instance().GetUnitConverter( Info.OriginalUnit).ConvertToDisplayUnit( 0.402F));
		
		// The 0.402 distance is converted to the display unit, scaled by 1000 and truncated: a
		// converter that leaves it unchanged gives 402, one returning 0.2498 gives 249.
		V.SetTypeAndRange( TimeTrialView.TYPE_DISTANCE, CutOffValue);
		
		Content.addView(V);		
		
		MainNavigation.AddButton(Content.getChildCount() - 1, Label, R.drawable.clock, true);
	}
	
	/**
	 * Compares display width and height: equal gives square, narrower than tall gives portrait,
	 * otherwise landscape; the UNDEFINED start value is always replaced.
	 */
	public int getScreenOrientation() {
	    Display getOrient = getWindowManager().getDefaultDisplay();
	    int orientation = Configuration.ORIENTATION_UNDEFINED;
	    if(getOrient.getWidth()==getOrient.getHeight()){
	        orientation = Configuration.ORIENTATION_SQUARE;
	    } else{ 
	        if(getOrient.getWidth() < getOrient.getHeight()){
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        }else { 
	             orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	    return orientation;
	}
	
	/**
	 * Runs the self-test routines of several services, enables PID logging and switches the shared
	 * debug setting on.
	 */
	private void SetDebugSettings()
	{
		SupportedPIDs.TestMe();
        OBDPreference.Instance().TestMe();
        OBDServiceSettings.Instance().EnablePIDLog(true);
        OBDSimulator.TestMe();
        OBDVINCodeParser.TestMe();

		DebugSetting.Instance().SetDebugMode(true);
	}
	
	/**
	 * Inner class, so it holds a reference to the activity; it is only attached while onStart to
	 * onDestroy.
	 */
	class BTEventHandler implements IBluetoothEventSubscriber
	{
		public BTEventHandler()
		{
			
		}
		
		@Override
		public void OnBlueToothEvent( int EventType, int Arg1, int Arg2, Object O)
		{
			// Only SocketMessage payloads are disposed; event type, both arguments and any other
			// payload are ignored.
			if ( O instanceof SocketMessage)
			{
				((SocketMessage)O).DisposeMessage();
			}			
		}				
	}
	
}
