package com.jalnenix.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.components.LCDDisplayBase;
import com.jalnenix.ui.components.LCDTimerDisplay;
import com.jalnenix.ui.components.LCDValueDisplay;
import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.interfaces.ITextStylable;

/**
 * Viewbase for displays, can show stylable caption, value and shape
 * All size and location calculations take place within onSizeChanged
 * All laying out is done before objects are drawn, this is why
 * in some Drawing operations a translation is needed that regards the overall
 * Area
 * Example canvas.translate(getWidth()/2 - x, getHeight()/2 - y)
 * would translate with the given values (x,y) from getWidth() / 2 = centre
 * of the views area.
 */
public class LCDDisplay extends ShapeViewBase implements ITextStylable {
	/**
	 * Type must be either time or value
	 * time : uses a LCDTimer object and displays Val as a timespan
	 * value : uses LCDValue object and displays the value of Val
	 */
	public static final int TYPE_TIME		= 0; 
	public static final int TYPE_VALUE		= 1;	
	
	/**
	 * Reused for every caption draw, so caption drawing and GetTextSize change its text size and
	 * style in place.
	 */
	Paint paint		     												= new Paint();
	LCDDisplayBase display												= null;
	int LcdOffsetX													= 0;	
	int LcdOffsetY													= 0;
	/**
	 * Starts at -1, which DrawValue treats as "no value" and shows as dashes until SetValue is
	 * called.
	 */
	long Val														= -1;		
	String Cap														= "";		
	float TextSize													= 10;
	int TextOffsetX													= 0;	
	int TextOffsetY													= 0;

	Point FrameCenter												= new Point();
	/**
	 * -1 is not a legal type; the constructor always replaces it through SetType before any
	 * drawing.
	 */
	int Type														= -1;		
	
	
	public LCDDisplay(
			Context context, 
			AttributeSet attrs						
	) {
		super(
				context, 
				attrs, 
				8									// Shape
		);					
		// Creates the display object; every text-style getter and setter and onMeasure dereference
		// display, so none may run before this.
		this.SetType(TYPE_VALUE);
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Fields are nulled on detach, so a view drawn again after reattaching would throw on
		// paint or FrameCenter.
		this.paint			= null;
		this.Cap			= null;
		this.FrameCenter	= null;
		if (this.display != null){
			this.display.Destroy();
			this.display	= null;
		}
	}	
	/**
	 * returns true if the type is a known (implemented type)
	 * @param type
	 * @return
	 */
	private boolean IsLegalType(int type){
		switch (type){
			case TYPE_TIME : 
			case TYPE_VALUE : {
				return true;
			}
			default : {
				return false;
			}
		}
	}
	
	/**
	 * Sets the caption to the given value
	 * @param Caption
	 */
	public void SetCaption(String Caption){
		this.Cap					= Caption;
		this.postInvalidate();
	}
	
	/**
	 * Returns the last value set
	 * @return
	 */
	public String GetCaption(){
		return this.Cap;
	}
	
	/**
	 * Sets the display type and instantiates an object of
	 * the correct sub class representing the wanted type
	 * Note that any existing display object is replaced
	 * @param NewType
	 */
	public void SetType(int NewType){
		// throw exception if an illegal type is given
		if (!IsLegalType(NewType)) throw new IllegalArgumentException("Unknown display type");

		// The text style is read before the display is replaced so a type switch keeps the caption
		// colour, size and outline.
		TextStyle oldStyle										= 
				this.display != null ? 
				this.display.GetTextStyleObject() : 
				null;
		this.Type				= NewType; 
		switch (this.Type){
			case TYPE_TIME : {
				this.display	= new LCDTimerDisplay();
				break;
			}
			case TYPE_VALUE : {
				this.display	= new LCDValueDisplay(3);
				break;
			}
			default : {
				// Unreachable because IsLegalType has already rejected unknown types; display is
				// never left null by SetType.
				this.display	= null;
				break;
			}
		}
		// make sure to SetUp with old style
		// if Any
		if (oldStyle != null) this.display.SetTextStyleObject(oldStyle);		
	}
	
	/**
	 * Returns the last value set
	 * @return
	 */
	public long GetValue(){
		return this.Val;
	}
	
	/**
	 * Sets the value to the given value
	 * @param Value : use negative values to draw dashes
	 */
	public void SetValue(long Value){
		this.Val					= Value;
		this.postInvalidate();
	}
	
	//---------------------------------------------------------------------------------------------------
	//
	// Overrides for text styling
	//
	//---------------------------------------------------------------------------------------------------

	@Override
	public int GetTextStyle() {
		return this.display.GetTextStyle();
	}

	@Override
	public void SetTextStyle(int textStyle) {
		this.display.SetTextStyle(textStyle);
		this.postInvalidate();
	}

    @Override
    public int GetTextColor() {
        return this.display.GetTextColor();
    }

    @Override
    public void SetTextColor(int textColor){
        this.display.SetTextColor(textColor);
        this.postInvalidate();
    }

    @Override
    public int GetOutlineColor() {
        return this.display.GetOutlineColor();
    }

    @Override
    public void SetOutlineColor(int outlineColor){
        this.display.SetOutlineColor(outlineColor);
        this.postInvalidate();
    }

	@Override
	public void SetTextSize(float Size) {
		this.display.SetTextSize(Size);
		this.postInvalidate();
	}
	@Override
	public float GetTextSize() {
		return this.display.GetTextSize();
	}
	
	//---------------------------------------------------------------------------------------------------
	//
	// overrides for drawing & layouting
	//
	//---------------------------------------------------------------------------------------------------
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int W 												= Math.max(
			this.getSuggestedMinimumWidth(), View.MeasureSpec.getSize(widthMeasureSpec)
		);
		int H 												= Math.max(
			this.getSuggestedMinimumHeight(), View.MeasureSpec.getSize(heightMeasureSpec)
		);
		// The LCD gets the large golden-cut share of the offered space, and the measured size is
		// scaled back up from the LCD's own size, so the view can end up smaller or larger than
		// the spec offered.
		this.display.SetPreferredSize(
			GoldenCut.GetLargePart(W),
			GoldenCut.GetLargePart(H)
		);
		setMeasuredDimension(
			GoldenCut.GetTotalFromLargePart(this.display.GetWidth()), 
			GoldenCut.GetTotalFromLargePart(this.display.GetHeight())
		); 
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//
		// This is where LayOut patterns of
		// LcdOffsetX
		// LcdOffsetY
		// draw positions are set
		//
		this.display.SetPreferredSize(
			GoldenCut.GetLargePart(w),
			GoldenCut.GetLargePart(h)
		);
		// Must follow SetPreferredSize, because the layout reads the display's resulting width and
		// height.
		CalculateLayout(this.display);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		try{					
			// Shifts the layout rectangle's centre onto the view centre, so all offsets below are
			// relative to the layout rectangle's top-left.
			canvas.translate(
				getWidth() / 2 - this.FrameCenter.x, 
				getHeight() / 2 - this.FrameCenter.y
			);
			DrawCaption(canvas);
			// Caption is drawn before this translate, so the caption is positioned without the LCD
			// offsets.
			canvas.translate(this.LcdOffsetX, this.LcdOffsetY);
			DrawValue(canvas, this.Val);			
		}
		finally{
			canvas.restore();	
		}			
	}

	//---------------------------------------------------------------------------------------------------
	//
	// Helper methods for drawing & layout
	//
	//---------------------------------------------------------------------------------------------------
	
	private void DrawValue(Canvas canvas, long Val){
		switch (this.Type){
		case TYPE_TIME : {
			// split into large and small part
			int Large											= -1;
			int Small											= -1;
			// Zero and negative values leave both parts at -1, which the timer display receives
			// instead of digits.
			if (Val > 0){
				// divide by 10 and keep the last four digits
				int Duration									=  ((int)(Val / 10)) % 10000;
				Large											= Duration / 100;
				Small											= Duration % 100;
			}
			((LCDTimerDisplay)this.display).Draw(
				canvas, 
				Large, 
				Small
			);
			break;
		}
		case TYPE_VALUE : {
			((LCDValueDisplay)this.display).Draw(
				canvas, 
				(int)Val
			);
			break;								
		}
		}
		
	}
	
	/**
	 * Draws the caption of the view
	 * the canvas must be translated so that 0,0 is the upper/left corner
	 * @param canvas
	 */
	private void DrawCaption(Canvas canvas){
		// draw the inner part
		this.paint.setStyle(Paint.Style.FILL);
		this.display.GetTextStyleObject().SetupPaint(paint, true);			
		// Cap starts empty; drawText is given Cap as it stands, and GetTextSize also reads its
		// length.
		canvas.drawText(
			this.Cap, 
			this.TextOffsetX,
			this.TextOffsetY, 
			this.paint
		);
	}

	/**
	 * Calculates all needed offsets and positions of the LED and Caption
	 * @param display
	 */
	private void CalculateLayout(LCDDisplayBase display){
		int LedHeight											= display.GetHeight();	
		// Caption height is the large part of the small part of the LCD height, i.e. a fraction of
		// a fraction of the LED height.
		int TextHeight											= 
			GoldenCut.GetLargePart(
				GoldenCut.GetSmallPart(LedHeight)
			);	
		Rect rect												= new Rect(
			0,
			0,
			GoldenCut.GetTotalFromLargePart(display.GetWidth()),
			GoldenCut.GetTotalFromLargePart(display.GetHeight())
		);

		// calculate remaining space, half of it on each side
		int Remaining											= (
			(rect.height() - (LedHeight + TextHeight)) / 2
		);
		// split the remaining space into text and LCD margins
		int TextMargin											= GoldenCut.GetSmallPart(Remaining);			
		int LCDMargin											= GoldenCut.GetLargePart(Remaining);

		//------------------------------------------------
		//
		// set up position values from here on
		//
		//------------------------------------------------
		
		this.FrameCenter.x										= rect.centerX();
		this.FrameCenter.y										= rect.centerY();				

		//-----------------------------------------------------------------------
		//
		// Setup text properties, Must be done before setting LCD offsets
		//
		//-----------------------------------------------------------------------

		// GetTextSize(..) returns
		// the needed size for the passed height of bounding rect
		this.TextSize 											= this.GetTextSize(TextHeight);

		// The x-offset value is half the frame height
		this.TextOffsetX										= rect.height() / 2;		

		// Vertical offset of the caption baseline
		this.TextOffsetY										= TextHeight + TextMargin;

		//-----------------------------------------------------------------------
		//
		// Setup LCD properties
		//
		//-----------------------------------------------------------------------

		// GetX of LCD is center (display.GetWidth() / 2)
		this.LcdOffsetX											= rect.centerX() - display.GetWidth() / 2;

		// Vertical offset
		this.LcdOffsetY											= this.TextOffsetY + LCDMargin;
	}

	/**
	 * Returns the textsize that may be used (in pixels) with the current Paint
	 * in order not to exceed a given height
	 * @param Height
	 * @return
	 */
	private float GetTextSize(int Height){
		Rect rect												= new Rect(0,0,0,0);
		float Size												= 200;
		// Halves from 200 until the text fits; a caption taller than the limit even at tiny sizes
		// keeps halving toward zero.
		do {
				Size											= Size / 2;	
				paint.setTextSize(Size);				
				paint.getTextBounds(this.Cap, 0, this.Cap.length(), rect);
		}
		while (rect.height() > Height);		
		// adjust further until needed height is "touched"; an empty or blank caption has no height
		while (rect.height() > 0 && rect.height() < Height){
			Size												++;
			paint.setTextSize(Size);
			paint.getTextBounds(this.Cap, 0, this.Cap.length(), rect);
		}
		return Size - 1;
	}
	
	/**
	 * Simple vertical gradient from top to bottom, gray - dark gray - white
	 * @param rect			To be initialized Rect
	 * @return				A simple gradient
	 */
	private Shader GetShader(Rect rect){
		int[] Colors										= new int[3];
		float[] Pos											= new float[3];
		Colors[0]											= Color.GRAY;
		Colors[1]											= Color.DKGRAY;
		Colors[2]											= Color.WHITE;
		Pos[0]												= 0.1f;
		Pos[1]												= 0.3f;
		Pos[2]												= 0.9f;
		return new LinearGradient(
			rect.centerX(), 
			rect.top, 
			rect.centerX(),
			rect.bottom, 
			Colors, 
			Pos,
			Shader.TileMode.CLAMP
		);
	}
}
