/*
 * Times a trial against vehicle speed from the OBD service. After a countdown, it measures how
 * long speed, or distance integrated from speed, takes to reach a cut-off. SetTypeAndRange must
 * run before measuring, because it creates the displays and buttons that onMeasure and onLayout
 * use. Start runs the countdown. When the countdown finishes, an UpdateThread refreshes the time
 * display every 10 ms, while OnNewValue updates the measured value from each speed sample. Any
 * positive value during the countdown is a false start, which is handed to MsgHandler to show a
 * dialog and stop.
 */
package com.veltetra.obd.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.CydaLin.OBDService;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.CydaLin.interfaces.IUnitConverter;
import com.CydaLin.pid.PIDCommandFactory;
import com.CydaLin.pid.PIDInfo;
import com.zenlenix.useful.GoldenCut;
import com.veltetra.R;
import com.veltetra.obd.preference.OBDPreference;
import com.veltetra.ui.elements.BaseView;
import com.jalnenix.ui.dialogs.DialogFactory;
import com.jalnenix.ui.widgets.CountDownWidget;
import com.jalnenix.ui.widgets.LCDDisplay;
import com.jalnenix.ui.widgets.helpers.WidgetFactory;

public class TimeTrialView extends BaseView implements CountDownWidget.OnCountDownTickListener, IPIDSubscriber {

	/**
	 * The only message code posted to MsgHandler. handleMessage does not inspect it.
	 */
	private static final int MSG_ID_FALSE_START = 0;

	public static final int TYPE_SPEED = 1;
	public static final int TYPE_DISTANCE = 2;

	/**
	 * Idle allows a new start. Started means counting down. Finished means timing. Aborted means a
	 * false start.
	 */
	private static final int STATE_COUNTDOWN_IDLE = 0;
	private static final int STATE_COUNTDOWN_STARTED = 1;
	private static final int STATE_COUNTDOWN_FINISHED = 2;
	private static final int STATE_COUNTDOWN_ABORTED = 3;

	LCDDisplay MainWidget = null;
	LCDDisplay SubWidget = null;
	CountDownWidget CountDown = null;
	Button StartBtn = null;
	Button StopBtn = null;

	UpdateThread T = null;

	int Type = TYPE_SPEED;
	/**
	 * Zero means no earlier speed sample, so the next distance sample only records its time.
	 */
	long LastTimeStamp = 0;
	boolean TimerStarted = false;
	/**
	 * Uptime in ms at which timing began, set when the countdown finishes.
	 */
	long StartTime = -1;
	/**
	 * Speed in display units for TYPE_SPEED, or accumulated distance for TYPE_DISTANCE.
	 */
	long MeasureValue = 0;
	long CutOffValue = 0;

	/**
	 * Cleared on reaching the cut-off, so SubWidget keeps showing the clamped value.
	 */
	boolean UpdateMeasure = true;

	/**
	 * Volatile because several threads write the state and OnNewValue and StartCountDown read it.
	 */
	volatile int CountDownState = STATE_COUNTDOWN_IDLE;

	IUnitConverter Converter = null;

	public TimeTrialView(Context context) {
		super(context);

		CountDown = new CountDownWidget(context);
	}

	/**
	 * Created without a Looper, so it is bound to the looper of the thread that builds the view.
	 * Any message shows the false-start dialog and stops the timer there.
	 */
	protected Handler MsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			ShowPopup();
			StopTimer();
		}

	};

	private void ShowPopup() {
		Dialog D = DialogFactory.CreateAlertDialog(getContext(), R.string.dlg_title_false_start,
				R.string.dlg_txt_false_start, R.string.Dlg_btn_OK, null, -1, null);

		D.show();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setBackgroundDrawable(null);

		MainWidget = null;
		SubWidget = null;
		CountDown.Destroy();
		CountDown = null;

		StartBtn = null;
		StopBtn = null;

		if (T != null) {
			T.StopUpdate();
			T = null;
		}

		MsgHandler = null;
	}

	public void SetTypeAndRange(int _Type, int MaxValue) {
		Type = _Type;

		switch (Type) {
		case TYPE_SPEED:
			SetUpSpeedLayout();
			break;
		case TYPE_DISTANCE:
			SetUpDistanceLayout();
			break;
		default:
			break;
		}
		// Compared against MeasureValue, so it uses the same units: speed or distance.
		CutOffValue = MaxValue;

	}

	@Override
	public void OnCountDownFinished() {
		CountDownState = STATE_COUNTDOWN_FINISHED;
		StartTimer();
	}

	@Override
	public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float Val1, float Val2) {
		switch (Type) {
		case TYPE_SPEED:
			// The cast drops the fraction: 87.9 becomes 87.
			MeasureValue = (int) Converter.ConvertToDisplayUnit(Val1);
			break;
		case TYPE_DISTANCE:
			long TS = SystemClock.uptimeMillis();
			if (LastTimeStamp != 0) {
				// The distance step is elapsed ms times speed, divided by 3600. If the display
				// unit is km/h, the result is metres: 500 ms at 100 km/h adds 50000/3600 ≈ 13.9.
				// The sum is cast back to long.
				MeasureValue += (((TS - LastTimeStamp) * Converter.ConvertToDisplayUnit(Val1)) / 3600);
			}
			LastTimeStamp = TS;
			break;
		default:
			break;
		}

		// Any movement while the countdown runs aborts it.
		if (CountDownState == STATE_COUNTDOWN_STARTED && MeasureValue > 0) {
			OnFalseStart();
		}

		UpdateValues();
	}

	@Override
	protected void OnViewVisible() {
		// Unsubscribing first keeps repeated visibility changes from leaving two subscriptions.
		OBDService.Instance().UnSubscribe(this);

		// Mode 1 speed PID. Its original unit selects the converter used in OnNewValue.
		PIDInfo Info = PIDCommandFactory.Instance().GetCommand(1, PIDCommandFactory.SPEED_PID);

		Converter = OBDPreference.Instance().GetUnitConverter(Info.OriginalUnit);

		OBDService.Instance().Subscribe(1, Info.ID, this);
	}

	@Override
	protected void OnViewHidden() {
		OBDService.Instance().UnSubscribe(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MainWidget.measure(widthMeasureSpec, heightMeasureSpec);

		int WidthSpec = MeasureSpec.makeMeasureSpec(GoldenCut.GetLargePart(MeasureSpec.getSize(widthMeasureSpec)),
				MeasureSpec.getMode(widthMeasureSpec));

		SubWidget.measure(WidthSpec, heightMeasureSpec);

		// Each button gets one sixth of the height, so 900 px gives 150 px.
		int HeightSpecs = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) / 6,
				MeasureSpec.getMode(widthMeasureSpec));

		StartBtn.measure(widthMeasureSpec, HeightSpecs);
		StopBtn.measure(widthMeasureSpec, HeightSpecs);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int Width = r - l;
		int Height = b - t;

		int W;
		int H;
		int X;
		int Y;

		H = MainWidget.getMeasuredHeight();
		W = MainWidget.getMeasuredWidth();
		// Places MainWidget so that its bottom edge sits GetLargePart(Height) above the view's
		// bottom.
		Y = Height - GoldenCut.GetLargePart(Height) - H;

		MainWidget.layout(0, Y, W, Y + H);

		H = SubWidget.getMeasuredHeight();
		W = SubWidget.getMeasuredWidth();
		// SubWidget sits 10 px below MainWidget, with its right edge aligned to MainWidget's right
		// edge.
		Y = MainWidget.getBottom() + 10;
		X = MainWidget.getRight() - W;

		SubWidget.layout(X, Y, X + W, Y + H);

		H = StopBtn.getMeasuredHeight();
		W = StopBtn.getMeasuredWidth();
		// Buttons span the full width whatever their measured width. Stop goes at the bottom, and
		// Start goes directly above it.
		W = Width;
		Y = Height - H;
		X = 0;
		StopBtn.layout(X, Y, X + W, Y + H);

		Y -= H;

		H = StartBtn.getMeasuredHeight();
		W = StartBtn.getMeasuredWidth();
		W = Width;

		StartBtn.layout(X, Y, X + W, Y + H);

	}

	private void SetUpSpeedLayout() {
		// Removing all views lets a repeated SetTypeAndRange replace the widgets instead of
		// stacking them.
		removeAllViews();

		MainWidget = new LCDDisplay(getContext(), null);
		SubWidget = new LCDDisplay(getContext(), null);

		Resources Res = getContext().getResources();

		MainWidget.SetCaption(Res.getString(R.string.T_time));
		SubWidget.SetCaption(Res.getString(R.string.T_speed));

		MainWidget.SetType(LCDDisplay.TYPE_TIME);
		SubWidget.SetType(LCDDisplay.TYPE_VALUE);

		AddViews();
	}

	private void SetUpDistanceLayout() {
		removeAllViews();

		MainWidget = new LCDDisplay(getContext(), null);
		SubWidget = new LCDDisplay(getContext(), null);

		Resources Res = getContext().getResources();

		MainWidget.SetCaption(Res.getString(R.string.T_time));
		SubWidget.SetCaption(Res.getString(R.string.T_distance));

		MainWidget.SetType(LCDDisplay.TYPE_TIME);
		SubWidget.SetType(LCDDisplay.TYPE_VALUE);

		AddViews();
	}

	private void AddViews() {
		addView(MainWidget);
		addView(SubWidget);

		AddStartStopButton();
	}

	private void AddStartStopButton() {
		StartBtn = WidgetFactory.Instance().CreateIconButton(getContext());
		StopBtn = WidgetFactory.Instance().CreateIconButton(getContext());

		StartBtn.setText("Start");
		StopBtn.setText("Stop");

		StartBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StartCountDown();

			}
		});

		StopBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StopCountDown();

			}
		});

		addView(StartBtn);
		addView(StopBtn);

	}

	private void OnFalseStart() {
		CountDownState = STATE_COUNTDOWN_ABORTED;
		// Stops the countdown so it cannot finish and start the timer after the abort.
		CountDown.StopCountDown();

		// The dialog and the reset run on the handler's thread, not on the thread that detected
		// the false start.
		MsgHandler.sendMessage(MsgHandler.obtainMessage(MSG_ID_FALSE_START, 0, 0));
	}

	private void StartCountDown() {

		// Presses are ignored unless the state is idle, so a countdown or run in progress cannot
		// be restarted.
		if (CountDownState != STATE_COUNTDOWN_IDLE) {
			return;
		}

		CountDownState = STATE_COUNTDOWN_STARTED;

		StartBtn.setEnabled(false);

		//Start countdown
		CountDown.StartCountDown(this, R.raw.sound1);

		// OnFalseStart can set the state to aborted while the countdown is starting. In that case
		// the run is stopped at once.
		if (CountDownState != STATE_COUNTDOWN_STARTED) {
			//The count down has been aborted for some reason...
			StopCountDown();
		}
	}

	private void StopCountDown() {
		StopTimer();
	}

	private void StartTimer() {
		// Prevents a second UpdateThread when the countdown finishes again before a stop.
		if (TimerStarted == false) {
			T = new UpdateThread();
			T.StartUpdate();
			StartTime = SystemClock.uptimeMillis();
			TimerStarted = true;
		}
	}

	private void StopTimer() {
		TimerStarted = false;
		CountDown.StopCountDown();

		// Read once: the OBD callback thread and the update thread may both stop the timer.
		UpdateThread Updater = T;
		// With a thread present, this call only ends it. A later call with no thread clears the
		// displays, re-enables Start and returns to idle.
		if (Updater != null) {
			Updater.StopUpdate();
		} else {
			CountDownState = STATE_COUNTDOWN_IDLE;
			MainWidget.SetValue(-1);
			SubWidget.SetValue(-1);
			StartBtn.setEnabled(true);

			UpdateMeasure = true;
			LastTimeStamp = 0;
			MeasureValue = 0;

		}
	}

	private void UpdateValues() {

		if (TimerStarted) {
			long CurrT = SystemClock.uptimeMillis();

			// Clamps at the cut-off. With a cut-off of 100 and a sample of 103, the display shows
			// 100 and the timer stops.
			if (MeasureValue >= CutOffValue) {
				// Frozen before the timer stops, so the other updating thread shows no later value.
				UpdateMeasure = false;
				StopTimer();
				MeasureValue = CutOffValue;
				SubWidget.SetValue(MeasureValue);
			}
			// Elapsed ms since the countdown finished.
			MainWidget.SetValue(CurrT - StartTime);
		}

		if (UpdateMeasure) {
			SubWidget.SetValue(MeasureValue);
		}
	}

	class UpdateThread extends Thread {

		/**
		 * The loop runs while this is true. StopUpdate clears it.
		 */
		boolean Running = false;

		public UpdateThread() {
			Running = true;
		}

		public void StartUpdate() {
			this.start();
		}

		/**
		 * Stops this thread and clears the outer field T so the next StopTimer takes the reset
		 * path.
		 */
		public void StopUpdate() {
			Running = false;
			// Interrupting wakes the thread from sleep, so the loop ends without waiting out the
			// 10 ms.
			interrupt();

			try {
				join();

			} catch (InterruptedException e) {
			}

			T = null;
		}

		@Override
		public void start() {
			Running = true;
			super.start();
		}

		@Override
		public void run() {

			try {
				while (Running) {
					sleep(10);//100 updates/s
					UpdateValues();
				}
			} catch (InterruptedException e) {
			}
		}

	}

}
