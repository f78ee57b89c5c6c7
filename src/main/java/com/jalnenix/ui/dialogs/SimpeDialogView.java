/*
 * Lays out a title, a message and up to two glass buttons inside a shaped view group, used as a
 * dialog's content. onMeasure first measures the children unconstrained and takes the width from
 * the widest text plus a margin derived from the button height. It then decides whether the
 * buttons sit side by side or stack, and gives the message whatever height is left. onLayout reads
 * the ButtonSideBySide and ElementMargin values that onMeasure stores, so a measure pass must come
 * before layout. dispatchDraw then draws fading lines along the message's top and bottom edges.
 */
package com.jalnenix.ui.dialogs;

import com.jalnenix.ui.effects.WidgetShapeFactory;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.widgets.GlassButton;
import com.jalnenix.ui.widgets.ShapeViewGroupBase;
import com.jalnenix.ui.widgets.TextStyleTextView;
import com.jalnenix.ui.widgets.helpers.WidgetFactory;

/**
 * This laid out view is meant to be added as content to a Dialog
 * It provides a title, a message and up to two buttons (pos,neg)
 * The class provides simple accessors to set the text or listeners
 * The layout is flexible and will adapt by will
 */
public class SimpeDialogView extends ShapeViewGroupBase {
	
	private TextStyleTextView TitleDisplay = null;
	private TextStyleTextView TextDisplay = null;
	private GlassButton PosButton = null;
	private GlassButton NegButton = null;
	/**
	 * Written by onMeasure and read by onLayout to choose between one button row and two stacked
	 * rows.
	 */
	private boolean ButtonSideBySide = true;
	/**
	 * Spacing between elements, recomputed on each measure from the tallest button height.
	 */
	private int ElementMargin = 0;
	/**
	 * Cached gradient that depends on the view width; onLayout clears it so it is rebuilt at the
	 * new width on the next draw.
	 */
	private LinearGradient Divider = null;

	private Paint P;
	
	public SimpeDialogView(Context context, AttributeSet attrs) {
		super(context, attrs, WidgetShapeFactory.SHAPE_ROUND_CORNER_CHAMFER_SMALL);
        P = new Paint();
		SetupUi(context);
	}

	public void SetTitle(String Title) {
		TitleDisplay.setText(Title);
	}
	public void SetMessage(String Message) {
		TextDisplay.setText(Message);
	}
	public void SetPosButtonText(String Text) {
		PosButton.setText(Text);
	}
	public void SetNegButtonText(String Text) {
		NegButton.setText(Text);
		// A null text sets the button to GONE, and measure and layout then leave it no space at
		// all.
		NegButton.setVisibility((Text != null) ? VISIBLE : GONE);
	}
	public void SetPosButtonListener(android.view.View.OnClickListener posButtonListener) {
		PosButton.setOnClickListener(posButtonListener);
	}
	public void SetNegButtonListener(android.view.View.OnClickListener negButtonListener) {
		NegButton.setOnClickListener(negButtonListener);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the children, so they are painted over any child that overlaps
		// them.
		super.dispatchDraw(canvas);
		
		VSA.SetBorderPaint(P);
		P.setShader(GetDivider());
		
		canvas.drawLine(0, TextDisplay.getTop(), this.getWidth(), TextDisplay.getTop(), P);
		canvas.drawLine(0, TextDisplay.getBottom(), this.getWidth(), TextDisplay.getBottom(), P);
	}
	
	private LinearGradient GetDivider() {
		if(Divider == null)
			Divider = new LinearGradient(0,0, getWidth(), 0, VSA.GetBorderColor() , 0x00000000, Shader.TileMode.CLAMP);
		
		return Divider;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unspecified specs let each button report its natural size, which later decides whether
		// two buttons fit side by side.
		int WidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int HeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		//first measure unconstrained in height
		TitleDisplay.measure(widthMeasureSpec, HeightSpec); //Title and Text can take the full width
		TextDisplay.measure(widthMeasureSpec, HeightSpec);
		PosButton.measure(WidthSpec, HeightSpec);
		NegButton.measure(WidthSpec, HeightSpec);
		
		int TitleHeight = TitleDisplay.getMeasuredHeight();
		int PosHeight = PosButton.getMeasuredHeight();
		int PosButtonWidth = PosButton.getMeasuredWidth();
		int NegHeight = 0;
		int NegButtonWidth = 0;
		if(NegButton.getVisibility() != GONE) {
			NegHeight = NegButton.getMeasuredHeight();
			NegButtonWidth = NegButton.getMeasuredWidth();
		}
		int ButtonHeight = Math.max(PosHeight, NegHeight);
		int ButtonWidth = Math.max(PosButtonWidth, NegButtonWidth);
		int TextHeight = TextDisplay.getMeasuredHeight();

		ElementMargin = GoldenCut.GetSmallPart(ButtonHeight);
		
		
		//calculate minimal bounds
		int ReqWidth = Math.max(TitleDisplay.getMeasuredWidth(), TextDisplay.getMeasuredWidth()) + ElementMargin;
		int DefaultWidth = getDefaultSize(ReqWidth, widthMeasureSpec);

		// Buttons stack when the widest is more than half the width. For DefaultWidth 400 and a
		// margin of 10: a 250-wide button stacks at 400 - 20 = 380; a 150-wide pair sits side by
		// side at (400 - 30) / 2 = 185 each; a lone 150-wide button grows to 200.
		if(ButtonWidth > DefaultWidth / 2) {
			ButtonSideBySide = false;
			ButtonWidth = DefaultWidth - (ElementMargin * 2);
		} else {
			ButtonSideBySide = true;
			if(NegButton.getVisibility() != GONE)
				ButtonWidth = (DefaultWidth - (ElementMargin * 3)) / 2;
			else {
				//a single button takes at least half the width
				ButtonWidth = Math.max(ButtonWidth, DefaultWidth / 2);
			}
		}

		int CombinedButtonHeight;

		int ReqHeight = TitleHeight + TextHeight + (ElementMargin * 2);
		// Only two stacked buttons need two rows. With title 40, text 100, margin 10 and button
		// 50, ReqHeight is 40 + 100 + 20 + 60 = 220 for one row and 280 for two.
		if(!ButtonSideBySide && NegButton.getVisibility() != GONE) {
			CombinedButtonHeight = (ElementMargin + ButtonHeight) * 2;
			ReqHeight += CombinedButtonHeight;
		} else {
			CombinedButtonHeight = ButtonHeight + ElementMargin;
			ReqHeight += CombinedButtonHeight;
		}
		
		//final measure with known bounds
		
		int DefaultHeight = getDefaultSize(ReqHeight, heightMeasureSpec);
		// Even if the parent offers more height, the view never grows past what its content needs.
		DefaultHeight = Math.min(DefaultHeight, ReqHeight);	//fixed height - no scrolling


		//Measure Title
		WidthSpec = MeasureSpec.makeMeasureSpec(DefaultWidth, MeasureSpec.EXACTLY);
		int HeiSpec = MeasureSpec.makeMeasureSpec(TitleHeight, MeasureSpec.EXACTLY);
		this.TitleDisplay.measure(WidthSpec, HeiSpec);
		
		//measure controls
		//text fills unspecified space - it has to take the rest of the height
		//to align the controls to the bottom
		int TextDisplayHeight = DefaultHeight - (ElementMargin * 2) - TitleHeight - CombinedButtonHeight;
		HeiSpec = MeasureSpec.makeMeasureSpec(TextDisplayHeight, MeasureSpec.EXACTLY);
		TextDisplay.measure(WidthSpec, HeiSpec);
		WidthSpec = MeasureSpec.makeMeasureSpec(ButtonWidth, MeasureSpec.EXACTLY);
		HeiSpec = MeasureSpec.makeMeasureSpec(ButtonHeight, MeasureSpec.EXACTLY);

		PosButton.measure(WidthSpec, HeiSpec);
		NegButton.measure(WidthSpec, HeiSpec);
		
		setMeasuredDimension(DefaultWidth, DefaultHeight);
	}
	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Forces GetDivider to build a new gradient at the new width.
		Divider = null;
		int Width = right - left;
		
		int AccTop = 0;
		
		//layout title
		int ElementHeight = TitleDisplay.getMeasuredHeight();
		TitleDisplay.layout(0, AccTop, Width, AccTop + ElementHeight);
		
		AccTop += ElementMargin + ElementHeight;
		
		//layout text
				ElementHeight = TextDisplay.getMeasuredHeight();
				// Centres the message horizontally within the laid-out width.
				int LeftMargin = (Width - TextDisplay.getMeasuredWidth()) / 2;
				TextDisplay.layout(LeftMargin, AccTop, LeftMargin + TextDisplay.getMeasuredWidth(), AccTop + ElementHeight);
		AccTop += ElementMargin + ElementHeight;
		
		
		//layout button depending on the state
		if(ButtonSideBySide) {
			ElementHeight = PosButton.getMeasuredHeight();
			if(NegButton.getVisibility() != GONE) {
				// Splits the leftover width into three equal gaps: left, between the buttons and
				// right. For width 400 and two 185-wide buttons this gives (400 - 370) / 3 = 10.
				int BMargin = (Width - (PosButton.getMeasuredWidth() + NegButton.getMeasuredWidth())) / 3;
				PosButton.layout(BMargin, AccTop, BMargin + PosButton.getMeasuredWidth(), AccTop + ElementHeight);
				NegButton.layout(Width - BMargin - NegButton.getMeasuredWidth(), AccTop, Width -BMargin, AccTop + ElementHeight);
			} else {
				int BMargin = (Width - PosButton.getMeasuredWidth()) / 2;
				PosButton.layout(BMargin, AccTop, BMargin + PosButton.getMeasuredWidth(), AccTop + ElementHeight);
			}
		} else {

			// When stacked, each button is centred on its own row, with the negative button one
			// margin below the positive one.
			int BMargin = (Width - PosButton.getMeasuredWidth()) / 2;
			ElementHeight = PosButton.getMeasuredHeight();
			PosButton.layout(BMargin, AccTop, BMargin + PosButton.getMeasuredWidth(), AccTop + ElementHeight);
			AccTop += ElementMargin + ElementHeight;
			if(NegButton.getVisibility() != GONE) {
				BMargin = (Width - NegButton.getMeasuredWidth()) / 2;
				ElementHeight = NegButton.getMeasuredHeight();
				NegButton.layout(BMargin, AccTop, BMargin + NegButton.getMeasuredWidth(), AccTop + ElementHeight);
			}
		}
		
	}
	
	private void SetupUi(Context context) {
		TitleDisplay = new TextStyleTextView(context, null);
		TextDisplay = new TextStyleTextView(context, null);
		PosButton = WidgetFactory.Instance().CreateGlassButton(context);
		NegButton = WidgetFactory.Instance().CreateGlassButton(context);

		int TitleTestSize = 30;
		TitleDisplay.setTextSize(TypedValue.COMPLEX_UNIT_SP,TitleTestSize);
		// The message size is derived from the 30 sp title size through GoldenCut, which keeps the
		// two sizes in a fixed ratio.
		TextDisplay.setTextSize(TypedValue.COMPLEX_UNIT_SP,GoldenCut.GetLargePart(TitleTestSize));
		NegButton.setVisibility(GONE);
		// A default label that stays until SetPosButtonText replaces it.
		PosButton.setText("OK");

		addView(TitleDisplay);
		addView(TextDisplay);
		addView(PosButton);
		addView(NegButton);

		// An AppStyle drawable is used when its id is not -1, otherwise the AppStyle colour; with
		// no AppStyle, the background is opaque black.
		if(AppStyle != null) {
			int R = AppStyle.GetMenuBackgroundDrawable();
			if(R != -1){
				setBackgroundResource(R);
			}
			else {
				setBackgroundColor(AppStyle.GetMenuBackgroundColor());
			}
		} else {
			setBackgroundColor(0xFF000000);
		}
		
	}

}
