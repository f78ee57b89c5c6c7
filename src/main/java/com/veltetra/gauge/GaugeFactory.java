/*
 * Builds the gauge objects that show vehicle readings by pairing per-PID value data with a
 * renderer whose static face bitmap is drawn once, here. CreateGauge looks up the PID info with
 * the user's RPM and speed ceilings applied, converts the range to the display unit, asks
 * CreateGaugeRenderer for a dial, graph or single-value renderer, and attaches the gauge to the
 * reader or player service. Gauges and renderers are cached in maps under string keys, and gauges
 * are reference counted through ReturnGauge. To draw a face, the code finds the frame's inner area
 * by scanning bitmap alpha, then paints the background, titles and scale with one shared Paint,
 * and finally multiplies the result by a mask image.
 */
package com.veltetra.gauge;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.CydaLin.OBDService;
import com.CydaLin.interfaces.IUnitConverter;
import com.CydaLin.pid.PIDCommandFactory;
import com.CydaLin.pid.PIDInfo;
import com.zenlenix.interfaces.ISingleton;
import com.zenlenix.useful.BitmapCache;
import com.zenlenix.useful.GoldenCut;
import com.zenlenix.useful.TextSizeHelper;
import com.veltetra.R;
import com.veltetra.obd.preference.OBDPreference;

import java.util.HashMap;

public class GaugeFactory implements ISingleton
{
	public static final int TYPE_DIAL = 0;
	public static final int TYPE_GRAPH = 1;
	public static final int TYPE_MEASURE = 2;
	
	private static final int DIRECTION_DOWN = 0;
	private static final int DIRECTION_UP = 1;
	private static final int DIRECTION_LEFT = 2;
	private static final int DIRECTION_RIGHT = 3;
	
	/**
	 * Created eagerly when the class loads; Instance always returns this one object.
	 */
	private static GaugeFactory theFactory = new GaugeFactory();
	/**
	 * Shared Paint reused by every drawing helper. Each helper reconfigures it through MeterStyle
	 * before drawing, so a new drawing step must set up its own style rather than rely on what the
	 * previous step left behind.
	 */
	private Paint P = new Paint();
	/**
	 * Target interval count passed to ScaleTicks.CalcScaleTicks for dials; QuadTickCnt plays the
	 * same role for graphs.
	 */
	private int CircularTickCnt = 10;
	private int QuadTickCnt = 10;
	/**
	 * Gauges keyed by the string built in CreateGauge; an entry stays until ReturnGauge sees
	 * RemoveRef return true.
	 */
	HashMap<String, Gauge> GaugeCache = new HashMap<String, Gauge>();
	/**
	 * Renderers are keyed by type, size, display-unit range, description and unit but not by
	 * reader flag, so gauges whose faces would look identical share one renderer.
	 */
	HashMap<String, GaugeRenderer> GaugeRendererCache = new HashMap<String, GaugeRenderer>();
	
	private GaugeFactory()
	{
		
	}
	
	public static final GaugeFactory Instance()
	{
		return theFactory;
	}
	
	public Gauge CreateGauge(boolean Reader, int DisplayType, int Mode, int PID, int Width, int Height)
	{
		// The key joins reader flag, PID, mode, display type and size without separators; for
		// example, reader, PID 12, mode 1, dial and 300x300 give "11210300300".
		String Key = String.format("%d%d%d%d%d%d", Reader ? 1 : 0, PID, Mode, DisplayType, Width, Height);
		Gauge Rtn = GaugeCache.get(Key);
		if (Rtn == null)
		{
			PIDInfo Info = GetPIDInfo(Mode, PID);
			IUnitConverter Converter = OBDPreference.Instance().GetUnitConverter(Info.OriginalUnit);
			GaugeRenderer Renderer = CreateGaugeRenderer(DisplayType, Info, Width, Height);
			GaugePIDData D = new GaugePIDData(Info.ID, (int)Converter.ConvertToDisplayUnit(Info.MinVal), (int)Converter.ConvertToDisplayUnit(Info.MaxVal), Converter.GetDisplayUnit());
			Rtn = CreateGauge(D, Renderer);
			if (Reader) Rtn.AttachToPIDService(OBDService.Instance().GetReaderService());
			else Rtn.AttachToPIDService(OBDService.Instance().GetPlayerService());		
			Rtn.SetHashKey(Key);
			GaugeCache.put(Rtn.GetHashKey(), Rtn);
		}
		
		// Every call adds a reference, whether the gauge was cached or new, so each call needs a
		// matching ReturnGauge.
		Rtn.AddRef();
		return Rtn;
	}
	
	public GaugeRenderer CreateGaugeRenderer(int DisplayType, PIDInfo Info, int Width, int Height)
	{
		IUnitConverter Converter = OBDPreference.Instance().GetUnitConverter(Info.OriginalUnit);
		int MinValue = (int)Converter.ConvertToDisplayUnit(Info.MinVal);
		int MaxValue = (int)Converter.ConvertToDisplayUnit(Info.MaxVal);
		// The range is converted to the display unit before it enters the key, so a changed unit
		// preference yields a new renderer instead of reusing one drawn for the old unit.
		String Key = String.format("%d%d%d%d%d%s%s", DisplayType, Width, Height, MinValue, MaxValue, Info.GetDescription(), Converter.GetDisplayUnit());
		GaugeRenderer Rtn = GaugeRendererCache.get(Key);
		if (Rtn == null)
		{
			switch (DisplayType)
			{
			case TYPE_DIAL:
				Rtn = GetCircularGauge(Width, Height, Info);
				break;
			case TYPE_GRAPH:
				Rtn = GetQuadGauge(Width, Height, Info);
				break;
			case TYPE_MEASURE:
				Rtn = GetSingleValueGauge(Width, Height, Info);
				break;
			}
			
			GaugeRendererCache.put(Key, Rtn);
		}
		
		return Rtn;
	}

	
	private Gauge CreateGauge(GaugePIDData D, GaugeRenderer Renderer)
	{
		return new Gauge(D, Renderer);
	}
	
	private PIDInfo GetPIDInfo(int Mode, int PID)
	{
		PIDInfo I =  PIDCommandFactory.Instance().GetCommand(Mode, PID);
		switch (I.ID)
		{
		case PIDCommandFactory.RPM_PID:
			float MaxRPM = OBDPreference.Instance().GetMaxRPMSetting();
			if (MaxRPM > -1.0f)
			{
				I = new PIDInfo(I);
				I.MaxVal = MaxRPM;
			}
			break;
		case PIDCommandFactory.SPEED_PID:
			float MaxSpeed = OBDPreference.Instance().GetMaxSpeedSetting();
			if (MaxSpeed > -1.0f)
			{
				I = new PIDInfo(I);
				I.MaxVal = MaxSpeed;			
			}
			break;
		}
		
		return I;		
	}
	
	public void ReturnGauge(Gauge G)
	{
		// The cache entry is dropped only when RemoveRef returns true; the next CreateGauge call
		// with that key then builds a fresh gauge.
		if (G.RemoveRef())
		{
			GaugeCache.remove(G.GetHashKey());
		}
	}

	private int GetCircularShapeRes()
	{
		return DoGetCircularShapeRes(false);
	}
	
	private int GetCircularShapeMaskRes()
	{
		return DoGetCircularShapeRes(true);
	}

	private int DoGetCircularShapeRes(boolean MaskResource)
	{
		// The third style has its own frame; every other style uses the default frame.
		int S = MeterStyle.GetInstance().GetCircularGaugeFrameStyle();
		switch (S)
		{
		case MeterStyle.CIRCLE_STYLE3:
			return MaskResource ? R.drawable.circulargauge3_mask : R.drawable.circulargauge3;
		default:
			return MaskResource ? R.drawable.circulargauge2_mask : R.drawable.circulargauge2;
		}
	}
	
	private int GetCircularNeedleRes()
	{
		return R.drawable.gaugeneedle1;
	}
	
	/**
	 * The second and third styles use a 240 degree arc starting at -30. All others use 270 degrees starting at
	 * -45. This must agree with GetAngleRange.
	 */
	private int GetMinAngle()
	{
		int S = MeterStyle.GetInstance().GetCircularGaugeFrameStyle();
		switch (S)
		{
		case MeterStyle.CIRCLE_STYLE2:
		case MeterStyle.CIRCLE_STYLE3:
			return -30;
		default:
			return -45;
		}
	}
	
	private int GetAngleRange()
	{
		int S = MeterStyle.GetInstance().GetCircularGaugeFrameStyle();
		switch (S)
		{
		case MeterStyle.CIRCLE_STYLE2:
		case MeterStyle.CIRCLE_STYLE3:
			return 240;
		default:
			return 270;
		}
	}
	
	private int GetQuadShapeRes()
	{
		return DoGetQuadShapeRes(false);
	}
	
	private int GetQuadShapeMaskRes()
	{
		return DoGetQuadShapeRes(true);
	}
	
	private int DoGetQuadShapeRes(boolean MaskResource)
	{
		return MaskResource ? R.drawable.quadgauge3_mask: R.drawable.quadgauge3;		
	}
	
	private int GetQuadHilightRes()
	{
		return R.drawable.quadgauge3_hilight;
	}

	private GaugeRenderer GetCircularGauge(int Width, int Height, PIDInfo Info)
	{
		BitmapCache BC = BitmapCache.Instance();
		int GaugeShape =  GetCircularShapeRes();
		int GaugeNeedle = GetCircularNeedleRes();
		
		Bitmap Gauge_Original = BC.GetBitmap(GaugeShape);
		Bitmap Needle_Original = BC.GetBitmap(GaugeNeedle);
		
		float GaugeW = Gauge_Original.getWidth();
		float GaugeH = Gauge_Original.getHeight();

		// The smaller ratio keeps the frame's aspect and fits it in both bounds; for example, a
		// 400x400 frame in 300x200 gives ratio 0.5 and a 200x200 face. The needle is scaled by the
		// same ratio so it stays in proportion.
		float Ratio = Math.min(Width / GaugeW, Height / GaugeH);
		int GW = (int)(Gauge_Original.getWidth() * Ratio);
		int GH = (int)(Gauge_Original.getHeight() * Ratio);
		int NW = (int)(Needle_Original.getWidth() * Ratio);
		int NH = (int)(Needle_Original.getHeight() * Ratio);
		// Rounds an odd needle height up to even so that H / 2 below is exact.
		NH += NH % 2;
		
		Bitmap Frame = BC.GetBitmap(GaugeShape, GW, GH);
		Bitmap Needle = BC.GetBitmap(GaugeNeedle, NW, NH);
		
		// Mutable copy, so the scale and mask are drawn without touching Frame, which is also
		// passed on to the renderer.
		Bitmap Background = Frame.copy(Frame.getConfig(), true);
		int MinAngle = GetMinAngle();
		int AngleRange = GetAngleRange();
		IUnitConverter Converter = OBDPreference.Instance().GetUnitConverter(Info.OriginalUnit);
		
		ScaleTicks Ticks = SetUpCircularGaugeScale(Background, Frame, Needle, 
													(int)Converter.ConvertToDisplayUnit(Info.MinVal), 
													(int)Converter.ConvertToDisplayUnit(Info.MaxVal), 
													Info.ShortDescription, 
													Converter.GetDisplayUnit(),
													MinAngle, AngleRange
													);
		
		Canvas C = new Canvas(Background);
		// The mask is applied after the scale is drawn, so ticks and labels are clipped to its
		// shape as well.
		MaskOutBackground(C, BC.GetBitmap(GetCircularShapeMaskRes()));
		Point Center = new Point();
		int W = Needle.getWidth();
		int H = Needle.getHeight();
		// The needle pivots half its height in from its right end, on its horizontal midline; for
		// example, a 120x20 needle pivots at (110, 10).
		Center.x = W - H/2;
		Center.y = H / 2;
		
		// Ticks.Min and Ticks.Max are passed rather than the PID range, so the needle maps onto
		// the rounded scale that was printed.
		return new CircularGauge(Converter, Background, Frame, Needle, Center, Ticks.Min, Ticks.Max, MinAngle, AngleRange);
	}
	
	private GaugeRenderer GetQuadGauge(int Width, int Height, PIDInfo Info)
	{
		BitmapCache BC = BitmapCache.Instance();
		int GaugeShape =  GetQuadShapeRes();
		int GaugeHilight = GetQuadHilightRes();
		
		Bitmap Tmp = BC.GetBitmap(GaugeShape, Width, Height);
		Bitmap Hilight = BC.GetBitmap(GaugeHilight, Width, Height);
		Bitmap Gauge = Tmp.copy(Tmp.getConfig(), true);

		IUnitConverter Converter = OBDPreference.Instance().GetUnitConverter(Info.OriginalUnit);
		
		GaugeDisplay Display = SetUpQuadGaugeScale(Gauge, Info.ShortDescription, Converter.GetDisplayUnit(), (int)Converter.ConvertToDisplayUnit(Info.MinVal), (int)Converter.ConvertToDisplayUnit(Info.MaxVal));
		
		
		return new QuadGauge(Converter, Gauge, Hilight, Display);
	}
	
	private GaugeRenderer GetSingleValueGauge(int Width, int Height, PIDInfo Info)
	{
		BitmapCache BC = BitmapCache.Instance();
		int GaugeShape =  GetQuadShapeRes();
		int GaugeHilight = GetQuadHilightRes();
		
		Bitmap Frame = BC.GetBitmap(GaugeShape, Width, Height);
		Bitmap Hilight = BC.GetBitmap(GaugeHilight, Width, Height);
		Bitmap Gauge = Frame.copy(Frame.getConfig(), true);

		IUnitConverter Converter = OBDPreference.Instance().GetUnitConverter(Info.OriginalUnit);
		
		GaugeDisplay Display = SetUpSingleValueGauge(Gauge, (int)Converter.ConvertToDisplayUnit(Info.MinVal), 
															(int)Converter.ConvertToDisplayUnit(Info.MaxVal), 
														Info.ShortDescription, Converter.GetDisplayUnit(), Info.GetNbrDecimals());
		
		
		return new ValueGauge(Converter, Gauge, Hilight, Display, Info.GetNbrDecimals());
	}
	
	private ScaleTicks SetUpCircularGaugeScale(Bitmap Background, Bitmap Frame, Bitmap Needle, int Min, int Max, String Title,
												String Unit, int MinAngle, int AngularRange)
	{
		Rect R = GetInnerRect(Frame);
		// The inner rect is made square using its width, so the circle math below works with a
		// single radius.
		R.bottom = R.top + R.width();
		MeterStyle Style = MeterStyle.GetInstance();
		
		
		int BkgWidth = Background.getWidth();
		int BkgHeight = Background.getHeight();
		Canvas C = new Canvas(Background);
		
		FillBackground(C);
		
		// Draw title and unit
		float TitleTextSize  = Style.GetTitleTextSize();
		// A negative configured size means none is set, and the size is then derived from the
		// inner rect.
		if (TitleTextSize < 0) TitleTextSize  = Style.GetTitleTextSize(P, R);
		if (Title != null) DrawCircularTitleText(Needle, Title, R, C, TitleTextSize, true);
		// The unit goes below the center at 90 percent of the title size.
		if (Unit != null) DrawCircularTitleText(Needle, Unit, R, C, TitleTextSize * 0.9f, false);
		
		// Now set up postitioning of the scale
		float ScaleTextSize =  Style.GetScaleTextSize(P, R);
		if (ScaleTextSize < 0) ScaleTextSize  = Style.GetScaleTextSize(P, R);
		Style.SetUpScaleText(P, ScaleTextSize, BkgWidth, BkgHeight);
		Rect TextR = new Rect();
		String S = "W";
		P.getTextBounds(S, 0, S.length(), TextR);
		// The height of a "W" bounds box is the spacing unit: tick marks run from the outer circle
		// inward by one offset, and labels sit on a circle inset by two.
		int TextOffset = TextR.height();
		Rect ScaleInner = new Rect(R);
		ScaleInner.left += TextOffset;
		ScaleInner.top += TextOffset;
		ScaleInner.right -= TextOffset;
		ScaleInner.bottom -= TextOffset;
		
		Rect ScaleTextR = new Rect(ScaleInner);
		ScaleTextR.left += TextOffset;
		ScaleTextR.top += TextOffset;
		ScaleTextR.right -= TextOffset;
		ScaleTextR.bottom -= TextOffset;
		
		Style.SetUpScaleText(P, ScaleTextSize, BkgWidth, BkgHeight);
		C.drawCircle(R.exactCenterX(), R.exactCenterY(), R.width() / 2, P);
		ScaleTicks Ticks = new ScaleTicks();
		Ticks.CalcScaleTicks(Min, Max, CircularTickCnt);
		// Canvas angles run clockwise from 3 o'clock because y grows downward. Adding 180 turns
		// MinAngle -45 into 135 degrees, the lower left; with a 270 range the last tick lands at
		// 405, which is 45 degrees, the lower right.
		float Angle = MinAngle + 180;
		float Step = (float)AngularRange / Ticks.TickCount;
		P.setTextAlign(Paint.Align.CENTER);
		// TickCount + 1 passes draw both end ticks; for example, 8 intervals give 9 ticks labelled
		// Min, Min+Step, up to Max.
		for (int i=0;i<Ticks.TickCount+1; i++)
		{
			Point P1 = GetCoordinates(R, Angle);
			Point P2 = GetCoordinates(ScaleInner, Angle);
			C.drawLine(P1.x, P1.y, P2.x, P2.y, P);
			
			P2 = GetCoordinates(ScaleTextR, Angle);
			// Half the "W" height is added to the baseline so the centered label sits roughly
			// centered on its point.
			C.drawText(String.format("%d", Ticks.Min + i * Ticks.Step), P2.x, P2.y + TextOffset / 2, P);
			Angle += Step;
		}
		
		return Ticks;
	}
	
	private void MaskOutBackground(Canvas C, Bitmap Mask)
	{
		Paint Ptmp = new Paint();
		// MULTIPLY multiplies the mask's color and alpha with the canvas content, so wherever the
		// mask is transparent the result becomes transparent, and opaque white areas keep the
		// content.
		PorterDuffXfermode PDMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
		Ptmp.setXfermode(PDMode);
		Rect DstR = new Rect(0, 0, C.getWidth(), C.getHeight());
		// A null source rect takes the whole mask and stretches it to the canvas size.
		C.drawBitmap(Mask, null, DstR, Ptmp);
	}
	
	private void DrawCircularTitleText(Bitmap Needle, String Text, Rect R, Canvas C, float TitleTextSize, boolean AboveCenter)
	{
		MeterStyle Style = MeterStyle.GetInstance();
		Style.SetUpTitleText(P, TitleTextSize);
		int TextWidth = R.width() / 2;
		TextPaint TP = new TextPaint(P);
		// Text wraps within half the inner rect's width, and each line is centered.
		StaticLayout L = new StaticLayout(Text, TP, TextWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		
		int Height = L.getHeight();
		int Width = L.getWidth();
		Rect TextR = new Rect(0, 0, Width, Height);
		TextR.offset(-TextR.left, -TextR.top);
		// Centers the layout box on the inner rect before it is shifted vertically.
		TextR.offsetTo(R.centerX() - TextR.centerX(), R.centerY() - TextR.centerY());
		// The gap from the center is three quarters of the needle's smaller side, which keeps the
		// text clear of the pivot.
		int Offset = Math.min(Needle.getWidth(), Needle.getHeight()) * 3 / 4;
		if (AboveCenter)
		{
			// Moves the box so its bottom ends Offset above the center; the else branch puts its
			// top Offset below the center.
			int Dst = R.centerY() - Offset - (TextR.top + TextR.height());
			TextR.offset(0, Dst);
		}
		else
		{
			int Dst = R.centerY() + Offset - TextR.top;
			TextR.offset(0, Dst);
		}
		
		// StaticLayout draws at the canvas origin, so the canvas is translated to the box and
		// restored afterwards.
		C.save();
		C.translate(TextR.left, TextR.top);
		L.draw(C);
		C.restore();
	}
	
	
	private GaugeDisplay SetUpQuadGaugeScale(Bitmap Frame, String Title, String Unit, int Min, int Max)
	{
		MeterStyle Style = MeterStyle.GetInstance();		
		Rect InnerRect = GetInnerRect(Frame);
		InnerRect.right += 2;
		InnerRect.bottom += 2;
		int BkgWidth = Frame.getWidth();
		int BkgHeight = Frame.getHeight();

		// The face is built on a separate bitmap so it can be masked before the frame is laid over
		// it.
		Bitmap Tmp = Bitmap.createBitmap(BkgWidth, BkgHeight, Frame.getConfig());
		Canvas C = new Canvas(Tmp);

		FillBackground(C);
		int TitleHeight;
		float TitleTextSize  = Style.GetTitleTextSize();
		if (TitleTextSize < 0) TitleTextSize  = Style.GetTitleTextSize(P, InnerRect);
		TitleHeight = DrawQuadTitle(C, TitleTextSize, Title, Unit, InnerRect);
		// DrawQuadTitle returns an absolute y, so the scale area starts below the title.
		InnerRect.top = TitleHeight;
		
		ScaleTicks Ticks = new ScaleTicks();
		Ticks.CalcScaleTicks(Min, Max, QuadTickCnt);
		float ScaleTextSize =  Style.GetScaleTextSize();
		if (ScaleTextSize < 0) ScaleTextSize = Style.GetScaleTextSize(P, InnerRect);
		Style.SetUpScaleText(P, ScaleTextSize, BkgWidth, BkgHeight);
		int ScaleWidth = 0;
		Rect TextR = new Rect();
		// The label column is as wide as the wider of the rounded min and max labels; TextHeight
		// keeps the bounds of the last label measured, the max.
		String Val = GetScaleString(Ticks.Min);
		P.getTextBounds(Val, 0, Val.length(), TextR);
		ScaleWidth = Math.max(ScaleWidth, TextR.width());
		Val = GetScaleString(Ticks.Max);
		P.getTextBounds(Val, 0, Val.length(), TextR);
		ScaleWidth = Math.max(ScaleWidth, TextR.width());
		int TextHeight = TextR.height();
		
		int TextOffset = TextHeight / 3;
		int Height = InnerRect.height();
		// The scale uses 90 percent of the height, leaving 5 percent above and below.
		int ScaleHeight =  Height * 9 / 10;
		
		// The factor is negative because screen y grows downward. For example, an inner area
		// spanning y 40 to 240 gives Height 200 and ScaleHeight 180; for ticks 0 to 100, YFactor
		// is -1.8 and Y_Origo is 240 - 10 - 0 = 230, so 0 maps to y 230 and 100 to y 50.
		float YFactor = -1.0f * ScaleHeight / (Ticks.Max - Ticks.Min);
		GaugeDisplay Display = new GaugeDisplay();
		Display.SetYFactor(YFactor);
		Display.SetY_Origo(InnerRect.bottom - (Height - ScaleHeight)/2 - (int)(Ticks.Min * YFactor));
		
		P.setStyle(Paint.Style.FILL_AND_STROKE);
		P.setColor(Style.ScaleBackgroundColor);
		// Labels are right-aligned at X, which lies one TextOffset to the right of the widest
		// label.
		int X = InnerRect.left + ScaleWidth + TextOffset; 
		long V = Ticks.Min;
		Style.SetUpScaleText(P, ScaleTextSize, BkgWidth, BkgHeight);
		P.setTextAlign(Paint.Align.RIGHT);
		// Runs from Ticks.Min up to and including Ticks.Max; Y is taken before V advances, so each
		// tick line is drawn at the label just printed.
		while (V <= Ticks.Max)
		{
			int Y = Display.GetYCoordinate(V);
			C.drawText(GetScaleString(V), X, TextHeight /2 + Y, P);
			V += Ticks.Step;
			C.drawLine(TextOffset /2 + X, Y, TextOffset * 3 /2 + X, Y, P);
		}

		BitmapCache BC = BitmapCache.Instance();
		MaskOutBackground(C, BC.GetBitmap(GetQuadShapeMaskRes()));
		// The frame is drawn over the masked face, and the result is copied back onto Frame, the
		// mutable copy made in GetQuadGauge.
		C.drawBitmap(Frame, 0, 0, P);
		
		Canvas C1 = new Canvas(Frame);
		C1.drawBitmap(Tmp, 0, 0, P);
		// The plot area starts just right of the tick marks and keeps the top set below the title.
		InnerRect.left =  TextOffset * 3 /2 + X;
		Display.SetDisplayRect(InnerRect);
		
		return Display;
	}
	
	private GaugeDisplay SetUpSingleValueGauge(Bitmap Bmp, int MinValue, int MaxValue, String Title, String Unit, int NbrDecimals)
	{
		Rect InnerRect = GetInnerRect(Bmp);
		InnerRect.right += 2;
		InnerRect.bottom += 2;
		MeterStyle Style = MeterStyle.GetInstance();
		float TitleTextSize  = Style.GetTitleTextSize();
		if (TitleTextSize < 0) TitleTextSize  = Style.GetTitleTextSize(P, InnerRect);
		
		// Create the background bitmap
		Bitmap Tmp = Bmp.copy(Bmp.getConfig(), true);
		Canvas C = new Canvas(Tmp);
		FillBackground(C);
		
		// Draw the Title
		int TitleHeight = DrawQuadTitle(C, TitleTextSize, Title, null, InnerRect);		

		// Draw the Unit
		
		Style.SetUpTitleText(P, TitleTextSize);
		Rect UnitRect = new Rect();
		P.getTextBounds("W", 0, 1, UnitRect);
		// The margin is the golden-cut small part of a "W" height at title size.
		int TitleMargin = GoldenCut.GetSmallPart(UnitRect.height());
		if (Unit != null)
		{
			// The unit is drawn at the golden-cut large part of the title size, right-aligned just
			// below the title.
			Style.SetUpTitleText(P, GoldenCut.GetLargePart((int)TitleTextSize));
			P.getTextBounds(Unit, 0, Unit.length(), UnitRect);
			UnitRect.offsetTo(InnerRect.right - TitleMargin - UnitRect.width(), InnerRect.top + TitleHeight);
			C.drawText(Unit, UnitRect.left, UnitRect.bottom, P);
		}
		
		// Builds a format such as "%.1f" for one decimal; a negative count is treated as 0.
		String Format = String.format("%%.%df", Math.max(NbrDecimals,  0));
		// The sizing strings use at least 100 and at most -100, so the text size fits signed
		// three-digit values even when the PID range is narrower; for example, a range of 0 to 255
		// with one decimal gives "255.0" and "-100.0".
		String MaxStr = String.format(Format, (float)Math.max(100, MaxValue));
		String MinStr =  String.format(Format, (float)Math.min(-100, MinValue));
		int ValueMargin = GoldenCut.GetLargePart(TitleHeight);		
		int AvaliableWidth = InnerRect.width() - 2 * ValueMargin;
		int AvaliableHeight = InnerRect.height() - TitleHeight;
		int Size1 = TextSizeHelper.FitTexttoWidth(P, MaxStr, AvaliableWidth);
		int Size2 = TextSizeHelper.FitTexttoWidth(P, MinStr, AvaliableWidth);
		int Size3 = TextSizeHelper.FitTexttoHeight(P, AvaliableHeight);
		
		int ValueTextSize;
		String Str;
		// The smaller width-fitting size wins along with its string, and the height fit can lower
		// it further, so the widest expected value fits both ways.
		if (Size1 <= Size2)
		{
			ValueTextSize = Size1;
			Str = MaxStr;
		}
		else
		{
			ValueTextSize = Size2;
			Str = MinStr;
		}
		
		ValueTextSize = Math.min(ValueTextSize, Size3);
		P.setTextSize(ValueTextSize);
		Rect ValueRect = new Rect();
		P.getTextBounds(Str, 0, Str.length(), ValueRect);
		// The bounds are moved to the origin so their width and height can be centered in the area
		// below the title.
		ValueRect.offsetTo(0, 0);
		
		int LeftOffset = (InnerRect.width() - ValueRect.width()) / 2;
		int TopOffset = (InnerRect.height() - TitleHeight - ValueRect.height()) / 2;
		ValueRect.offsetTo(InnerRect.left + LeftOffset, InnerRect.top + TitleHeight + TopOffset);
		
		BitmapCache BC = BitmapCache.Instance();
		// The same mask and frame composite as the graph face; the result is written back into
		// Bmp.
		MaskOutBackground(C, BC.GetBitmap(GetQuadShapeMaskRes()));
		C.drawBitmap(Bmp, 0, 0, P);
		Canvas C1 = new Canvas(Bmp);
		C1.drawBitmap(Tmp, 0, 0, P);
		
		GaugeDisplay Display = new GaugeDisplay();
		// Only ValueRect and ValueTextSize are set; the Y mapping and DisplayRect keep their
		// defaults for this face.
		Display.ValueRect = ValueRect;
		Display.ValueTextSize = ValueTextSize;
		return Display;
	}
	
	private void FillBackground(Canvas C)
	{
		MeterStyle Style = MeterStyle.GetInstance();
		int BkgWidth = C.getWidth();
		int BkgHeight = C.getHeight();
		Style.SetUpBackground(P, BkgWidth, BkgHeight);
		Rect Rtot = new Rect(0, 0, BkgWidth, BkgHeight);
		C.drawRect(Rtot, P);		
	}
	
	private int DrawQuadTitle(Canvas C, float TextSize, String Text, String Unit, Rect InnerRect)
	{
		MeterStyle Style = MeterStyle.GetInstance();
		Style.SetUpTitleText(P, TextSize);
		
		// Determine Start of Y Scale
		Rect R = new Rect();
		P.getTextBounds(Text, 0, Text.length(), R);
		// The margin is the golden-cut small part of the title's text height and is applied on the
		// left and top.
		int TitleMargin = GoldenCut.GetSmallPart(R.height());
		R.offset(-R.left, -R.top);
		// The bounds are moved to the origin and widened to InnerRect.right, and GetAdjustedString
		// adapts the title to that box.
		R.right = InnerRect.right;
		String AdjustedTitle = TextSizeHelper.GetAdjustedString(P, Text, R);
		R.offsetTo(InnerRect.left + TitleMargin,  InnerRect.top + TitleMargin);
		// R.bottom is used as the baseline, so the text's bottom lands one margin plus its height
		// below the inner top.
		C.drawText(AdjustedTitle, R.left, R.bottom, P);
		// An absolute y: the bottom of the title plus one margin.
		int TitleHeight = R.bottom + TitleMargin;

		// Draw the Unit
		Style.SetUpTitleText(P, GoldenCut.GetLargePart((int)TextSize));
		if (Unit != null)
		{
			Rect R1 = new Rect();
			P.getTextBounds(Unit, 0, Unit.length(), R1);
			R1.offset(-R1.left, -R1.top);
			R1.offsetTo(InnerRect.right - TitleMargin - R1.width(), InnerRect.top + TitleMargin);
			C.drawText(Unit, R1.left, R1.bottom, P);
		}
		
		return TitleHeight;		
	}
	
	@SuppressLint("DefaultLocale")
	private String GetScaleString(long Val)
	{
		return String.format("%d", Val);
	}

	private Point GetCoordinates(Rect R, float Angle)
	{
		Point P = new Point();
		// The radius comes from the width only; callers pass squares. For example, R (0,0,100,100)
		// at 90 degrees gives (50, 100), the bottom center.
		float Radius = ((float)R.width()) / 2;		
		P.x = (int)(Radius * Math.cos(Math.toRadians(Angle)) + R.exactCenterX());
		P.y = (int)(Radius * Math.sin(Math.toRadians(Angle)) + R.exactCenterY());		
		
		return P;
	}

	public Rect GetInnerRect(Bitmap Bmp)
	{
		int H = Bmp.getHeight();
		int W = Bmp.getWidth();

		Rect Rtn = new Rect(); // Find the inside of the scale

		// Each side is found by scanning inward from that edge along the middle row or column.
		Rtn.left = FindInnerPxl(Bmp, 0, H/2, DIRECTION_RIGHT);
		Rtn.right = FindInnerPxl(Bmp, W-1, H/2, DIRECTION_LEFT);
		Rtn.top = FindInnerPxl(Bmp, W/2, 0, DIRECTION_DOWN);
		Rtn.bottom = FindInnerPxl(Bmp, W/2, H-1, DIRECTION_UP);
		
		return Rtn;
	}
	
	private int FindInnerPxl(Bitmap Bmp, int XStart, int YStart, int Direction)
	{
		// Two passes: the first moves until alpha is at least 250, reaching the opaque frame; the
		// second continues until alpha drops to 120 or less, past the frame. Where the second pass
		// stops becomes the edge.
		int AlphaThreshold = 250;
		int Val= FindAlphaPxl(Bmp, XStart, YStart, Direction, AlphaThreshold, true);
		switch (Direction)
		{
		case DIRECTION_DOWN:
		case DIRECTION_UP:
			YStart = Val;
			break;
		case DIRECTION_LEFT:
		case DIRECTION_RIGHT:
			XStart = Val;
			break;
		}
		
		AlphaThreshold = 120;
		return FindAlphaPxl(Bmp, XStart, YStart, Direction, AlphaThreshold, false);

	}
	private int FindAlphaPxl(Bitmap Bmp, int XStart, int YStart, int Direction, int AlphaThreshold, boolean AboveThreshold)
	{
		int H = Bmp.getHeight();
		int W = Bmp.getWidth();
		int XDelta = 0;
		int YDelta = 0;
		
		switch (Direction)
		{
		case DIRECTION_UP: 
			YDelta = -1;
			break;
		case DIRECTION_DOWN:
			YDelta = 1;
			break;
		case DIRECTION_LEFT:
			XDelta = -1;
			break;
		case DIRECTION_RIGHT:
			XDelta = 1;
			break;
		}
		
		int X = XStart;
		int Y = YStart;
		// If the condition never matches, the loop leaves the bitmap and returns the first
		// coordinate outside it, for example W for a rightward scan.
		while (X > -1 && X < W && Y > -1 && Y < H)
		{
			int Col  = Bmp.getPixel(X, Y);
			int A = Color.alpha(Col);
			if (AboveThreshold ? A >= AlphaThreshold : A <= AlphaThreshold) break;
			X += XDelta;
			Y += YDelta;
		}
		
		switch (Direction)
		{
		case DIRECTION_DOWN :
		case DIRECTION_UP:
			return Y;
		case DIRECTION_LEFT:
		case DIRECTION_RIGHT:
			return X;
		}
		
		// Reached only for an unknown Direction value.
		return -1;
	}
	
	/**
	 * Geometry a renderer needs: the Y mapping and DisplayRect for graphs, and ValueRect and
	 * ValueTextSize for the single-value face.
	 */
	class GaugeDisplay
	{
		public Rect ValueRect = null;
		public Rect DisplayRect = null;
		public float ValueTextSize;
		private int Y_Origo = 0;
		private float YFactor = 0;
		
		public int GetYCoordinate(float Val)
		{
			// Linear map from a value to a screen y, set up by SetUpQuadGaugeScale.
			return (int)(Y_Origo + YFactor * Val);			
		}
		
		public void SetDisplayRect(Rect R)
		{
			DisplayRect = R;
		}
				
		public void SetY_Origo(int YCoord)
		{
			Y_Origo = YCoord;
		}
		
		public void SetYFactor(float Factor)
		{
			YFactor = Factor;
		}
	}
	
	/**
	 * A rounded scale whose Min and Max are multiples of Step and which spans TickCount intervals.
	 */
	class ScaleTicks
	{
		public long Min = 0;
		public long Max = 0;
		public long Step = 0;
		public int TickCount = 0;
		
		public void CalcScaleTicks(long MinVal, long MaxVal, int TickCnt)
		{
			// First find a suitable step
			for (int i=0; i<21; i++)
			{
				switch (i)
				{
				case 0:
					Step = 1;
					break;
				case 1:
					Step = 2;
					break;
				case 2:
					Step = 5;
					break;
				case 3:
					Step = 10;
					break;
				case 4:
					Step = 25;
					break;
				case 5:
					Step = 50;
					break;
				case 6:
					Step = 100;
					break;
				case 7:
					Step = 200;
					break;
				case 8:
					Step = 500;
					break;
				case 9:
					Step = 1000;
					break;
				case 10:
					Step = 2000;
					break;
				case 11:
					Step = 5000;
					break;
				case 12:
					Step = 10000;
					break;
				case 13:
					Step = 50000;
					break;
				case 14:
					Step = 100000;
					break;
				case 15:
					Step = 500000;
					break;
				case 16:
					Step = 1000000;
					break;
				case 17:
					Step = 5000000;
					break;
				case 18:
					Step = 10000000;
					break;
				case 19:
					Step = 50000000;
					break;
				case 20:
					Step = 100000000;
					break;
				}
				if (Step * TickCnt + MinVal >= MaxVal) break;
			}
			
			TickCount = (int)((MaxVal - MinVal) / Step);
			// Integer division truncates toward zero, so for negatives the result can end above
			// MinVal and is pulled down one step; for example, MinVal -7 with Step 5 gives -5,
			// then -10.
			Min = MinVal / Step * Step;
			if (Min > MinVal) Min -= Step;
			Max = Min + Step * TickCount;
			// If the rounded scale falls short, Max grows to the next multiple and the calculation
			// reruns on the aligned range, which may pick a larger step. For example, -7 to 40
			// with TickCnt 10 first gives Step 5, TickCount 9, Min -10 and Max 35; Max is raised
			// to 40, and the rerun gives Step 5, TickCount 10 and a scale of -10 to 40.
			if (Max < MaxVal)
			{
				while (Max < MaxVal) Max += Step;
				CalcScaleTicks(Min, Max, TickCnt);
				return;
			}
		}
		
	}

}
