/*
 * Replays logged OBD sessions through a ViewFlipper whose pages are the start page at child 0, the
 * log file list, and a meter view. Buttons on the start page carry either a page index or a
 * negative action id that starts or stops playback. Picking a file shows a progress dialog and
 * asks OBDService to prepare playback with this activity as the ready listener. When the service
 * reports ready, the dialog is dismissed and the flipper returns to the start page, where the
 * playback buttons drive the replay. Back returns to the start page before it leaves the activity.
 */
package com.veltetra.obd.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.CydaLin.OBDService;
import com.CydaLin.interfaces.IServiceReadyListener;
import com.veltetra.R;
import com.veltetra.obd.logplayer.LoggFileAdapter;
import com.veltetra.obd.logplayer.LoggListView;
import com.veltetra.obd.preference.GaugeClerk;
import com.veltetra.obd.views.MeterView;
import com.veltetra.obd.views.PerformanceFrameLayout;
import com.veltetra.ui.elements.StartPage;
import com.jalnenix.ui.navigation.interfaces.IButtonClickListener;
import com.veltetra.ui.navigation.INavigation;
import com.jalnenix.ui.activities.StylableActivity;
import com.jalnenix.ui.dialogs.DialogFactory;

import java.io.File;

/**
 * The log player interface, making it possible to replay an obd session.
 */
public class OBDLogPlayerActivity extends StylableActivity implements
		IButtonClickListener, AdapterView.OnItemClickListener, IServiceReadyListener {

	public static final int REQUEST_RUN_LOG_PLAYER = 1;

	/**
	 * These ids are negative so they never clash with the page indexes, 0 and up, that
	 * OnButtonClicked also accepts.
	 */
	public static final int BUTTON_ACTION_START_PLAYER = -1;
	public static final int BUTTON_ACTION_STOP_PLAYER = -2;

	private ViewFlipper Content = null;
	private INavigation MainNavigation = null;
	private MeterView TabView = null;
	LoggFileAdapter LFAdapter = null;
	ProgressDialog PD = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetUpUI();
		// Keep the screen on while the player is shown
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public boolean onKeyDown(int keyCode, KeyEvent Event) {
		boolean bDone = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/* Go back to the main menu instead of leaving the activity */
			if (Content.getDisplayedChild() != 0) {
				Content.setDisplayedChild(0);
				return true;
			}
		}
		// Other keys, and Back while the start page is shown, go to the default handling.
		if (bDone == false)
			bDone = super.onKeyDown(keyCode, Event);
		return bDone;
	}

	private void SetUpUI() {
		Content = new ViewFlipper(this);
		StartPage Start = new StartPage(this);
		MainNavigation = Start;
		MainNavigation.SetButtonClickListener(this);
		// The start page must be added first so it becomes child 0; the helpers that follow then
		// use getChildCount() - 1 as the id of the page they have just added.
		Content.addView(Start);
		SetUpAndAddLogListViewPage();
		SetUpLogMeterView();
		SetUpStartPlayerButton();
		SetUpStopPlayerButton();
		PerformanceFrameLayout Frame = new PerformanceFrameLayout(this, null);
		Frame.addView(Content);
		this.setContentView(Frame);
	}

	public void OnButtonClicked(int ActionId) {
		// Non-negative ids select a page, so 1 shows the log list and 2 the meters; -1 and -2
		// start and stop playback, and any other id, such as 3, does nothing.
		if (ActionId >= 0 && ActionId < Content.getChildCount())
			Content.setDisplayedChild(ActionId);
		else if (ActionId == BUTTON_ACTION_START_PLAYER)
			StartLogPlayer();
		else if (ActionId == BUTTON_ACTION_STOP_PLAYER)
			StopLogPlayer();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items are File objects, so the position maps straight to a log file path.
		File F = (File) LFAdapter.getItem(position);
		String Path = F.getAbsolutePath();
		// The progress dialog exists before the playback source is set up, since OnServiceReady,
		// which dismisses it, may come first for a short file.
		// Make the user wait until the logfile is set up
		PD = DialogFactory
				.CreateProgressDialog(
						this,
						R.string.Dlg_Title_Loading,
						R.string.Dlg_Preparing_Logfile_msg);
		// The activity is passed as the ready listener, so OnServiceReady follows once playback is
		// prepared; the listener is detached in onDestroy.
		OBDService.Instance().InitPlayback(Path, this);
	}

	public void onDestroy() {
		super.onDestroy();
		OBDService.Instance().DetachServiceReadyListener(this);
	}

	public void OnServiceReady() {
		Runnable FlipToStartPage = new Runnable() {
			public void run() {
				Content.setDisplayedChild(0);
			}
		};
		PD.dismiss();
		// The flip goes through runOnUiThread so the page change happens on the UI thread,
		// whatever thread delivers the callback.
		runOnUiThread(FlipToStartPage);
	}

	private void SetUpAndAddLogListViewPage() {
		LFAdapter = new LoggFileAdapter(this);
		LoggListView LLV = new LoggListView(this, null);
		LLV.setAdapter(LFAdapter);
		LLV.setOnItemClickListener(this);
		Content.addView(LLV);
		String Label = getString(R.string.btn_txt_logfilelist);
		// The id is the index of the page just added, 1 here, which OnButtonClicked turns into a
		// page flip.
		MainNavigation.AddButton(Content.getChildCount() - 1, Label,
				R.drawable.broadcast, false);
	}

	private void SetUpLogMeterView() {
		TabView = new MeterView(this, new GaugeClerk(false));
		Content.addView(TabView);
		MainNavigation.AddButton(Content.getChildCount() - 1,
				getString(R.string.btn_txt_log_meters), R.drawable.meters,
				false);
	}

	private void SetUpStartPlayerButton() {
		MainNavigation.AddButton(BUTTON_ACTION_START_PLAYER,
				getString(R.string.btn_txt_startplayer), R.drawable.meters,
				false);
	}

	private void SetUpStopPlayerButton() {
		MainNavigation.AddButton(BUTTON_ACTION_STOP_PLAYER,
				getString(R.string.btn_txt_stopplayer), R.drawable.meters,
				false);
	}

	private void StartLogPlayer() {
		OBDService.Instance().StartPlayback();
	}

	private void StopLogPlayer() {
		OBDService.Instance().StopPlayback();
	}
}
