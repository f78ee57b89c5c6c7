/*
 * Subscribes to speed, instant fuel rate and average fuel rate, converts each to its display unit,
 * and draws the three as text readouts beside a vertical gradient bar for the instant rate, with a
 * row of past average bars underneath. Values arrive through OnNewValue, which stores them and
 * schedules delayed redraws. dispatchDraw then reads those fields and hands them to the
 * MeasureDisplay helpers and the shared GradientBarRenderer. onLayout reads SpeedConverter,
 * FuelRateConverter and AverageUnit, which OnViewVisible assigns, so it depends on that call
 * coming first. The history ring buffer is written in SetAverageValue and read in DrawHistoryBars,
 * both under synchronized(this).
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Toast;

import com.CydaLin.OBDService;
import com.CydaLin.interfaces.IPIDService;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.CydaLin.interfaces.IUnitConverter;
import com.CydaLin.pid.PIDCommandFactory;
import com.CydaLin.pid.PIDInfo;
import com.zenlenix.clerks.StringClerk;
import com.zenlenix.useful.ColorHelper;
import com.zenlenix.useful.GoldenCut;
import com.zenlenix.useful.TextSizeHelper;
import com.veltetra.R;
import com.veltetra.gauge.MeterStyle;
import com.veltetra.obd.preference.OBDPreference;
import com.veltetra.ui.elements.BaseView;
import com.jalnenix.style.ApplicationStyle;
import com.jalnenix.ui.components.GradientBarRenderer;

import java.util.Arrays;

public class FuelConsumptionView extends BaseView implements IPIDSubscriber
{
	Paint paint = new Paint();
	GradientBarRenderer Renderer = new GradientBarRenderer();
	MeasureDisplay Speed = new MeasureDisplay();
	MeasureDisplay InstateFuelRate = new MeasureDisplay();
	MeasureDisplay AverageFuelRate = new MeasureDisplay();
	IUnitConverter SpeedConverter = null;
	IUnitConverter FuelRateConverter = null;
	
	/**
	 * Each holds -1 until its first reading arrives.
	 */
	float InstantValue = -1;
	float AverageValue = -1;
	float SpeedValue = -1;
	/**
	 * Ring of ten average rates, where -1 marks an empty slot; DrawHistoryBars skips any entry
	 * that is not positive.
	 */
	float[] AverageHistory = new float[10];
	/**
	 * Slot of AverageHistory being written now; the next slot is the oldest.
	 */
	int CurrPos = 0;
	/**
	 * Wall-clock time of the last history commit; it is 0 until the first one, so the first sample
	 * does not advance CurrPos.
	 */
	long LastUpdateTime = 0;
	/**
	 * Uptime of the last value of any kind, used by dispatchDraw to decide whether to show the
	 * no-data text.
	 */
	long LastValueUpdateTime = 0;
	
	Rect HistoryRect = new Rect();
	Rect InstantRect = new Rect();
	int InstantBarWidth = 0;
	int HistoryBarWidth = 0;
	int HistoryBarMargin = 0;
	int MeasureHeight = 0;
	float TitleTextSize = 0;
	String AverageUnit = null;
	int BarTextWidth = 0;
	int HistoryChartTitleHeight = 0;
	/**
	 * Scales of TitleTextSize for the value and unit drawn beside the average line; onLayout
	 * measures BarTextWidth with the same factors, so change both places together.
	 */
	float BarValueTextSizeFactor = 0.8f;
	float BarUnitTextSizeFactor = 0.4f;
	
	Rect TmpR = new Rect();
	
	/**
	 * Milliseconds a history slot stays open before SetAverageValue commits it; re-read from
	 * preferences each time the view becomes visible.
	 */
	private long HistoryBarTimeOut;
	
	public FuelConsumptionView(Context context)
	{
		super(context);
		// With -1 in every slot, no history bar is drawn until real averages arrive.
		Arrays.fill(AverageHistory, -1);
		
		Renderer.EnableSegmentColor(true);
	}
	
	protected void onDetachedFromWindow ()
	{
		super.onDetachedFromWindow();
	}

	/**
	 * Stamps LastValueUpdateTime for any Id, even unmatched ones. Speed only gets converted here
	 * and waits for the next redraw, while both fuel rates go through setters that also schedule
	 * one.
	 */
	@Override
	public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float value, float secondValue)
	{
		LastValueUpdateTime = SystemClock.uptimeMillis();
		
		switch(Id)
		{
		case PIDCommandFactory.SPEED_PID:
			SpeedValue = SpeedConverter.ConvertToDisplayUnit(value);
			break;
			
		case PIDCommandFactory.CUPID_INSTANT_FUEL_RATE_L_PER_100K:
			SetInstantValue(value);
			break;
			
		case PIDCommandFactory.CUPID_AVERAGE_FUEL_RATE_L_PER_100K:
			SetAverageValue(value);
			
			break;
		}
	}
	
	protected void OnViewVisible()
	{
		IPIDService Reader = OBDService.Instance().GetReaderService();
		IPIDService Player = OBDService.Instance().GetPlayerService();
		
		// Dropping both subscriptions first keeps a repeated show from subscribing this view
		// twice.
		Reader.UnSubscribe(this);
		Player.UnSubscribe(this);
		
		// Service is always Reader here, so the toast check always gets true.
		IPIDService Service = Reader;
		MaybeDisplayErrorToast(Service, (Service == Reader));
		
		HistoryBarTimeOut = OBDPreference.Instance().GetHistoryBarTimeout();
		
		PIDInfo InstatFuelRateInfo = PIDCommandFactory.Instance().GetCommand(1, PIDCommandFactory.CUPID_INSTANT_FUEL_RATE_L_PER_100K);
		PIDInfo AverageFuelRateInfo = PIDCommandFactory.Instance().GetCommand(1, PIDCommandFactory.CUPID_AVERAGE_FUEL_RATE_L_PER_100K);
		PIDInfo SpeedPIDInfo = PIDCommandFactory.Instance().GetCommand(1, PIDCommandFactory.SPEED_PID);
		
		// The converters must be set before Renderer.SetMinMax below, because GetMinFuelRate and
		// GetMaxFuelRate read FuelRateConverter.
		SpeedConverter = OBDPreference.Instance().GetUnitConverter(SpeedPIDInfo.OriginalUnit);
		FuelRateConverter = OBDPreference.Instance().GetUnitConverter(InstatFuelRateInfo.OriginalUnit);
		
		Service.Subscribe(1, InstatFuelRateInfo.ID, this);
		InstateFuelRate.InitDisplay(InstatFuelRateInfo);
		
		Service.Subscribe(1, AverageFuelRateInfo.ID, this);
		AverageFuelRate.InitDisplay(AverageFuelRateInfo);
		AverageUnit = AverageFuelRate.GetDisplayUnit();
		
		Renderer.SetMinMax(GetMinFuelRate(), GetMaxFuelRate());
		Renderer.ReverseGradient(FuelRateConverter.IsInversed());
		
		Service.Subscribe(1, SpeedPIDInfo.ID, this);
		Speed.InitDisplay(SpeedPIDInfo);
		
	}
	
	protected void OnViewHidden()
	{
		OBDService.Instance().UnSubscribe(this);
	}
	
	protected void dispatchDraw(Canvas canvas)
	{
		// The renderer's average is updated only when the value lies strictly inside its range, so
		// the initial -1 is never passed.
		if(AverageValue > Renderer.GetMin() && AverageValue < Renderer.GetMax())
			Renderer.SetAverage(AverageValue);
		
		// While values keep arriving, a redraw is reposted every 2500 ms. For example, if the last
		// value came at t=0 and a draw at t=500 reposts, the draw at t=3000 sees 3000 > 2000 and
		// shows no-data. It then stops reposting.
		boolean NoData = (SystemClock.uptimeMillis() - LastValueUpdateTime > 2000);
		if(NoData == false)
			postInvalidateDelayed(2500);
		
		// Draw the measure values first.
		canvas.translate(InstantRect.right, 0);
		Speed.Draw(canvas, SpeedValue, NoData);
		
		canvas.translate(0, MeasureHeight);
		InstateFuelRate.Draw(canvas, InstantValue, NoData);
		
		canvas.translate(0, MeasureHeight);
		AverageFuelRate.Draw(canvas, AverageValue, NoData);
		
		// Draw the instant value bar and the average history bars.
		canvas.translate(-InstantRect.right, MeasureHeight * -2);
		DrawInstantBar(canvas);
		DrawHistoryBars(canvas);
		
		// Draw separator lines.
		paint.setColor(ColorHelper.SetAlpha(Color.WHITE, 0.7f));
		paint.setStyle(Paint.Style.STROKE);
		
		int Margins = ApplicationStyle.Instance().GetDefaultItemMargin();
		// Vertical line between the instant bar and the readouts, then one under the instant bar
		// above the history, then two between the three readouts.
		canvas.drawLine(InstantRect.right, InstantRect.top + Margins, InstantRect.right, InstantRect.bottom - Margins, paint);
		canvas.drawLine(HistoryRect.left + Margins, InstantRect.bottom + Margins, HistoryRect.right - Margins, InstantRect.bottom + Margins, paint);
		canvas.drawLine(InstantRect.right + Margins * 2, MeasureHeight, HistoryRect.right - Margins, MeasureHeight, paint);
		canvas.drawLine(InstantRect.right + Margins * 2, MeasureHeight * 2 + Margins, HistoryRect.right - Margins, MeasureHeight * 2 + Margins, paint);
	}
	
	private void DrawInstantBar(Canvas canvas)
	{
		int L = InstantRect.left;
		int T = InstantRect.top;
		
		try
		{
			// dispatchDraw and DrawAverageLine leave the paint in STROKE style, so it is reset to
			// FILL for the bar.
			paint.setStyle(Paint.Style.FILL);
			canvas.translate(L, T);
			
			Renderer.Render(canvas, InstantValue, InstantBarWidth, InstantRect.height());
			DrawAverageLine(canvas, InstantRect);
		}
		finally
		{
			// The finally block restores the translation even if rendering throws, so later
			// drawing keeps its coordinates.
			canvas.translate(-L, -T);
		}
	}
	
	private void DrawAverageLine(Canvas canvas, Rect R)
	{
		// Draws only when the average is above the minimum and below 90% of the maximum.
		if(!(AverageValue < Renderer.GetMax() * 0.9 && AverageValue > Renderer.GetMin()))
			return;
		
		int Margin = ApplicationStyle.Instance().GetDefaultItemMargin();
		int Height = R.height();
		
		// Subtracting from the rect height turns the renderer's coordinate into a y offset from
		// the rect's top edge.
		int Ycoord = Height - Renderer.GetValueYCoordinate(AverageValue);
		
		// Draw the line in the average fuel rate value.
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(0, Ycoord, R.width() - Margin, Ycoord, paint);
		
		// Draw the average text value and unit, at the right edge of the bar.
		MeterStyle style = MeterStyle.GetInstance();
		style.SetUpTitleText(paint, TitleTextSize * BarValueTextSizeFactor);
		int TextHeight = TextSizeHelper.GetStandardHeight(paint);
		int TextMargin = GoldenCut.GetSmallPart(TextHeight);
		// Text starts in the right-hand column of width BarTextWidth that onLayout reserved.
		int TextLeft = R.width() - BarTextWidth;
		
		// Draw the average value.
		canvas.drawText(String.format("%.1f", AverageValue), TextLeft, Ycoord - TextMargin / 2, paint);
		
		// Draw the average unit right under the average value.
		style.SetUpTitleText(paint, TitleTextSize * BarUnitTextSizeFactor);
		canvas.drawText(AverageUnit, TextLeft, Ycoord + TextHeight, paint);
	}
	
	private void DrawHistoryBars(Canvas canvas)
	{
		int L = HistoryRect.left;
		int T = HistoryRect.top;
		
		try
		{
			canvas.translate(L, T);
			
			synchronized(this)
			{
				int Height = HistoryRect.height();
				int Cnt = AverageHistory.length;
				// Starting one past CurrPos visits the oldest slot first and CurrPos last. For
				// example, CurrPos=3 with ten slots gives 4..9 then 0..3.
				int Start = (CurrPos + 1);
				
				int Offset = 0;
				for(int i = 0; i < Cnt; i++)
				{
					int Idx = (i + Start) % Cnt;
					if(AverageHistory[Idx] > 0)
					{
						// For every positive average value, draw a FuelRate bar.
						canvas.translate(Offset, 0);
						Renderer.Render(canvas, AverageHistory[Idx], HistoryBarWidth, Height);
						canvas.translate(-Offset, 0);
						
						// Offset grows only for drawn bars, so empty slots leave no gaps and bars
						// pack to the left.
						Offset += HistoryBarWidth + HistoryBarMargin;
					}
				}
			}
			DrawAverageLine(canvas, HistoryRect);
			
			// Draw title above history bars.
			MeterStyle Style = MeterStyle.GetInstance();
			Style.SetUpTitleText(paint, TitleTextSize);
			// A y of minus one margin puts the title above HistoryRect, in the band reserved by
			// HistoryChartTitleHeight.
			canvas.drawText(StringClerk.Instance().GetString(R.string.str_History_chart), 0, -ApplicationStyle.Instance().GetDefaultItemMargin(), paint);
		}
		finally
		{
			canvas.translate(-L, -T);
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int Width = r - l;
		int Height = b - t;
		
		// Each margin step is twice the default item margin. Three are taken from the height and
		// one from the width.
		int Margins = ApplicationStyle.Instance().GetDefaultItemMargin() * 2;
		Height -= Margins * 3;
		Width -= Margins;
		
		// The larger golden-cut part of the height holds the instant bar and readouts, and the
		// smaller part of the width is the bar column.
		int TopPart = GoldenCut.GetLargePart(Height);
		int InstantWidth = GoldenCut.GetSmallPart(Width);
		
		int MeasureCnt = 3;
		// The three readouts share TopPart minus two margins in equal rows.
		MeasureHeight = (TopPart - Margins * 2) / MeasureCnt;
		int MeasureWidth = Width - InstantWidth - Margins;
		
		MeterStyle Style = MeterStyle.GetInstance();
		TitleTextSize = Style.CalcClosestTextSize(paint, Height / 40);
		float UnitTextSize = TitleTextSize;
		// The value text size is the total whose large golden-cut part is the unit size, so values
		// print bigger than titles.
		float ValueTextSize = GoldenCut.GetTotalFromLargePart((int)UnitTextSize);
		
		StringClerk SC = StringClerk.Instance();
		// Calculate height of History chart title.
		String S = SC.GetString(R.string.str_History_chart);
		Style.SetUpTitleText(paint, TitleTextSize);
		paint.getTextBounds(S, 0, S.length(), TmpR);
		HistoryChartTitleHeight = Margins + TmpR.height();
		
		// Calculate the width of the value text used in the bars.
		Style.SetUpTitleText(paint, TitleTextSize * BarValueTextSizeFactor);
		// 50.0 is the upper input of the non-inversed fuel scale, so its formatted width sizes the
		// bar text column.
		S = String.format("%.1f", 50.0f);
		paint.getTextBounds(S, 0, S.length(), TmpR); // Find the width of a fuel rate string.
		int W1 = TmpR.width();
		
		Style.SetUpTitleText(paint, TitleTextSize * BarUnitTextSizeFactor);
		paint.getTextBounds(AverageUnit, 0, AverageUnit.length(), TmpR); // Find the width of the fuel rate unit string.
		int W2 = TmpR.width();
		
		BarTextWidth = Math.max(W1, W2) + Margins;
		
		float MinSpeed = SpeedConverter.ConvertToDisplayUnit(0.0f);
		float MaxSpeed = SpeedConverter.ConvertToDisplayUnit(300.0f);
		
		float MinRate = GetMinFuelRate();
		float MaxRate = GetMaxFuelRate();
		
		Speed.SetTextSizes(TitleTextSize, UnitTextSize, ValueTextSize);
		Speed.Layout(MeasureWidth, MeasureHeight, MinSpeed, MaxSpeed, 0);
		
		InstateFuelRate.SetTextSizes(TitleTextSize, UnitTextSize, ValueTextSize);
		InstateFuelRate.Layout(MeasureWidth, MeasureHeight, MinRate, MaxRate, 1);
		
		AverageFuelRate.SetTextSizes(TitleTextSize, UnitTextSize, ValueTextSize);
		AverageFuelRate.Layout(MeasureWidth, MeasureHeight, MinRate, MaxRate, 1);
		
		InstantRect.set(0, 0, InstantWidth - Margins * 2, TopPart);
		// History gets the height left under TopPart, less the title band, and spans the width
		// minus two margins.
		HistoryRect.set(0, 0, Width - Margins * 2, Height - TopPart - HistoryChartTitleHeight);
		
		InstantRect.offset(Margins, Margins);
		// Centres the history rect horizontally and places it below the instant rect, a margin and
		// the title band.
		HistoryRect.offset((Width - HistoryRect.width()) / 2, InstantRect.bottom + Margins + HistoryChartTitleHeight);
	
		// The instant bar takes the large golden-cut part of the width left after the average value text.
		InstantBarWidth = GoldenCut.GetLargePart(InstantRect.width() - BarTextWidth);
		
		int TempW = HistoryRect.width() - BarTextWidth;
		// The first width estimate only seeds the margin, and the width is then recomputed so ten
		// bars plus ten margins fit TempW. For example, with TempW=400 and a returned margin of
		// 15, the width is (400-150)/10 = 25.
		HistoryBarWidth = TempW / AverageHistory.length;
		HistoryBarMargin = GoldenCut.GetClosestGoldenCutValue(TempW, GoldenCut.GetSmallPart(HistoryBarWidth));
		HistoryBarWidth = (TempW - AverageHistory.length * HistoryBarMargin) / AverageHistory.length;
	}
	
	private void SetAverageValue(float value)
	{
		AverageValue = FuelRateConverter.ConvertToDisplayUnit(value);
		long CurrTime = System.currentTimeMillis();
		// Uses the wall clock. On the first sample LastUpdateTime is 0, so this is always true;
		// slot 0 is written without advancing.
		if(CurrTime - LastUpdateTime > HistoryBarTimeOut)
		{
			synchronized (this)
			{
				AverageHistory[CurrPos] = AverageValue;
				
				// A commit writes the current slot and then moves on. So the second commit
				// rewrites slot 0 before CurrPos becomes 1.
				if(LastUpdateTime != 0)
					CurrPos = (CurrPos + 1) % AverageHistory.length;
				
				LastUpdateTime = CurrTime;
				postInvalidateDelayed(500);
			}
		}
		else
		{
			AverageHistory[CurrPos] = InstantValue;
		}
	}
	
	private void SetInstantValue(float value)
	{
		InstantValue = FuelRateConverter.ConvertToDisplayUnit(value);
		postInvalidateDelayed(500);
	}
	
	private float GetMinFuelRate()
	{
		// For an inversed converter the bounds come from converting 10000 (min) and 4 (max)
		// instead of 0.01 and 50; ReverseGradient gets the same flag.
		return FuelRateConverter.IsInversed() == true ? FuelRateConverter.ConvertToDisplayUnit(10000.0f) : FuelRateConverter.ConvertToDisplayUnit(0.01f);
	}
	
	private float GetMaxFuelRate()
	{
		return FuelRateConverter.IsInversed() == true ? FuelRateConverter.ConvertToDisplayUnit(4.0f) : FuelRateConverter.ConvertToDisplayUnit(50.0f);
	}
	
	private void MaybeDisplayErrorToast(IPIDService Service, boolean IsReader)
	{
		boolean SpeedPIDPresent = Service.IsPIDSupported(1, PIDCommandFactory.SPEED_PID);
		boolean MAFPIDPresent = Service.IsPIDSupported(1, PIDCommandFactory.MAF_PID);
		
		String ToastMessage = null;
		if(!SpeedPIDPresent)
		{
			if(IsReader)
				ToastMessage = StringClerk.Instance().GetString(R.string.toast_SPEED_not_supported_fuel_consumption);
			else
				ToastMessage = StringClerk.Instance().GetString(R.string.toast_SPEED_not_present_in_loggfile_fuel_consumption);
		}
		
		// Checked after speed, so when both PIDs are missing the MAF message replaces the speed
		// one.
		if(!MAFPIDPresent)
		{
			if(IsReader)
				ToastMessage = StringClerk.Instance().GetString(R.string.toast_MAF_not_supported_fuel_consumption);
			else
				ToastMessage = StringClerk.Instance().GetString(R.string.toast_MAF_not_present_in_loggfile_fuel_consumption);
		}
		
		if(ToastMessage != null)
		{
			final Toast T = Toast.makeText(getContext(), ToastMessage, Toast.LENGTH_LONG);
			T.setGravity(Gravity.CENTER, 0, 0);
			T.show();
			
			// Calling show() on each one-second tick for eight seconds keeps the message up longer
			// than a single LENGTH_LONG.
			new CountDownTimer(8000, 1000)
			{
			    public void onTick(long millisUntilFinished)
			    {
			    	T.show();
			    }

			    @Override
				public void onFinish()
			    {
			    	T.show();
			    }
			}.start();
		}
	}
	
	/**
	 * One readout with a title at the top left, the unit at the right, and the value left of the
	 * unit. Layout must follow InitDisplay and SetTextSizes, because it measures Title and Unit at
	 * those sizes.
	 */
	private static class MeasureDisplay
	{
		Paint paint = new Paint();
		Rect TitleRect = new Rect();
		Rect ValueRect = new Rect();
		Rect UnitRect = new Rect();
		
		float TitleTextSize = 0;
		float UnitTextSize = 0;
		float ValueTextSize = 0;
		
		String Title = null;
		String Unit = null;
		String Format = null;
		
		float MinVal = 0;
		float MaxVal = 0;
		
		public MeasureDisplay()
		{
			
		}
		
		public void SetTextSizes(float TitleSize, float UnitSize,float ValueSize)
		{
			TitleTextSize = TitleSize;
			UnitTextSize = UnitSize;
			ValueTextSize = ValueSize;
		}
		
		public void InitDisplay(PIDInfo info)
		{
			Title = info.GetDescription();
			Unit = OBDPreference.Instance().GetUnitConverter(info.OriginalUnit).GetDisplayUnit();
		}
		
		public String GetDisplayUnit()
		{
			return Unit;
		}
		
		public void Draw(Canvas canvas, float Value, boolean NoData)
		{
			MeterStyle Style = MeterStyle.GetInstance();
			Style.SetUpTitleText(paint, TitleTextSize);
			canvas.drawText(Title, TitleRect.left, TitleRect.bottom, paint);
			
			Style.SetUpTitleText(paint, UnitTextSize);
			canvas.drawText(Unit, UnitRect.left, UnitRect.bottom, paint);

			
			Style.SetUpValueText(paint, ValueTextSize);
			// With no data, a left-aligned no-data text replaces the value. Values outside
			// [MinVal, MaxVal) show dashes instead, including the initial -1 when MinVal is 0 or
			// above.
			if(NoData)
			{
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(Style.NoDataText, TitleRect.left + TitleRect.height(), ValueRect.bottom + TitleRect.height() / 2, paint);
			}
			else if(Value < MinVal || Value >= MaxVal)
			{
				canvas.drawText("---", ValueRect.centerX(), ValueRect.bottom, paint);
			}
			else
			{
				canvas.drawText(String.format(Format, Value), ValueRect.centerX(), ValueRect.bottom, paint);
			}
		}
		
		public void Layout(int Width, int Height, float minValue, float maxValue, int NbrDecimals)
		{
			MeterStyle Style = MeterStyle.GetInstance();
			Style.SetUpTitleText(paint, TitleTextSize);
			
			MinVal = minValue;
			MaxVal = maxValue;
			
			Rect R = new Rect();
			paint.getTextBounds(Title, 0, Title.length(), R);
			int TitleMargin = GoldenCut.GetSmallPart(R.height());
			R.offset(-R.left, -R.top);
			R.right = Width - TitleMargin * 2;
			// Title is replaced by the string TextSizeHelper fits into R, and Draw prints that
			// stored string.
			Title = TextSizeHelper.GetAdjustedString(paint, Title, R);
			TitleRect.set(R);
			TitleRect.offset(TitleMargin, TitleMargin);
			
			int TitleHeight = TitleRect.height() + TitleMargin * 2;
			
			if(Unit != null)
			{
				// Setup the bounds of the unit.
				Style.SetUpTitleText(paint, UnitTextSize);
				paint.getTextBounds(Unit, 0, Unit.length(), R);
				R.offset(-R.left, -R.top);
				UnitRect.set(R);
				// The unit is right-aligned one TitleMargin from the width, just under the title
				// band.
				UnitRect.offsetTo(Width - TitleMargin - UnitRect.width(), TitleHeight - TitleMargin / 2);
			}
			
			// Calculate how to format the measure value.
			Format = String.format("%%.%df", Math.max(NbrDecimals, 0));
			
			Style.SetUpValueText(paint, ValueTextSize);
			// The value box is sized for the wider of max(100, MaxVal) and min(-100, MinVal), e.g.
			// 100.0 against -100.0, so typical values fit.
			String MaxStr = String.format(Format, Math.max(100.0f, MaxVal));
			String MinStr = String.format(Format, Math.min(-100.0f, MinVal));
			
			paint.getTextBounds(MaxStr, 0, MaxStr.length(), R);
			int W1 = R.width();
			paint.getTextBounds(MinStr, 0, MinStr.length(), R);
			int W2 = R.width();
			
			if(W1 < W2)
				MaxStr = MinStr;

			// Setup bounds of measuring box.
			paint.getTextBounds(MaxStr, 0, MaxStr.length(), R);
			R.offset(-R.left, -R.top);
			ValueRect.set(R);
			ValueRect.offsetTo(UnitRect.left - TitleMargin - ValueRect.width(), TitleHeight);
		}
	}
}
