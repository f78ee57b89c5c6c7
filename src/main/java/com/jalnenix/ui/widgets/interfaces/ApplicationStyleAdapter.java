/*
 * Holds application-wide style values and notifies subscribed widgets through an
 * ApplicationStylableObservable when they change. The constructor sizes margin, radius, stroke
 * width and button text from the screen, replacing the field defaults. Shape, style and stroke
 * width setters notify on every call, text, color and button size setters only when the value
 * differs, and background setters never notify. Callers can wrap several setters in
 * StartUpdateBlock and EndUpdateBlock to get one notification.
 */
package com.jalnenix.ui.widgets.interfaces;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.effects.WidgetShapeFactory;

// widgets subscribe to this class to be notified
// of application style changes.
//
public class ApplicationStyleAdapter implements IApplicationStyle {
	/**
	 * Package-private, so other classes in this package can reach the subscriber list directly.
	 */
	ApplicationStylableObservable Subscribers = new ApplicationStylableObservable();

	private int ViewShape = WidgetShapeFactory.SHAPE_ROUND_CORNER_FIXED;
	/**
	 * Overwritten in the constructor by SetupDefaultSizes, as are StrokeWidth, ButtonTextSize and
	 * DefaultItemMargin.
	 */
	private int ViewShapeRadius = 5;
	private int ViewStyle = ViewShapeAdapter.STYLE_GRADIENT;
	private int StrokeWidth = 4;
	private int ButtonTextSize = 20;
	private int DefaultItemMargin = 5; 
	private int ApplicationBackgroundDrawable = -1; // undefined
	
	private int TextStyleVal = TextStyle.NORMAL;
	private int TextColor = TextStyle.TEXTSTYLE_STD_TEXTCOLOR;
	private int TextOutlineColor = TextStyle.TEXTSTYLE_STD_OUTLINECOLOR;
	
	private int TitleTextStyleVal = TextStyle.NORMAL;
	private int TitleTextColor = TextStyle.TEXTSTYLE_STD_TEXTCOLOR;
	private int TitleTextOutlineColor = TextStyle.TEXTSTYLE_STD_OUTLINECOLOR;
	
	private int DialogBackgroundColor = Color.BLACK;
	private int DialogBackgroundDrawable = -1; // undefined
	private int MenuBackgroundColor = Color.BLACK;;
	private int MenuBackgroundDrawable = -1; // undefined
	
	public ApplicationStyleAdapter(Context Ctxt) {
		SetupDefaultSizes(Ctxt);
	}
	
	@Override
	public void Subscribe(IApplicationStylable S) {
		Subscribers.MaybeAdd(S);
	}
	
	@Override
	public void UnSubscribe(IApplicationStylable S) {
		Subscribers.Remove(S);
	}
	
	@Override
	public void StartUpdateBlock() {
		// Between start and end every setter's notification is held back, and the end sends one
		// notification.
		Subscribers.StartUpdateBlock();
	}

	@Override
	public void EndUpdateBlock() {
		Subscribers.EndUpdateBlock();
	}
	
	/***********************************************************/
	// IViewShape  implementation
	//
	
	@Override
	public int GetViewShape() {
		return ViewShape;
	}

	@Override
	public void SetViewShape(int Shape) {
		// The value is checked before storing, and subscribers are told even when it is unchanged.
		WidgetShapeFactory.CheckLegalShape(Shape);
		ViewShape = Shape;
		Subscribers.OnChanged();
	}

	@Override
	public int GetViewShapeRadius() {
		return ViewShapeRadius;
	}

	@Override
	public void SetViewShapeRadius(int Radius) {
		// Unlike the other shape setters, an equal radius skips the notification.
		if (ViewShapeRadius != Radius) {
			ViewShapeRadius = Radius;
			Subscribers.OnChanged();
		}
	}
	
	@Override
	public int GetViewStyle() {
		return ViewStyle;
	}

	@Override
	public void SetViewStyle(int Style) {
		ViewShapeAdapter.CheckLegalStyle(Style);
		
		ViewStyle = Style;
		Subscribers.OnChanged();
	}

	@Override
	public int GetStrokeWidth() {
		return StrokeWidth;
	}

	@Override
	public void SetStrokeWidth(int StrokeWidth_) {
		// No range check; any width, including zero or negative, is stored and signalled.
		StrokeWidth = StrokeWidth_;
		Subscribers.OnChanged();
	}
	
	//
	// IViewShape  implementation
	/***********************************************************/		
	
	// the text setters only signal subscribers when the value changes
	
	@Override
	public int GetTextStyle() {
		return TextStyleVal;
	}

	@Override
	public void SetTextStyle(int TextStyle_) {
		// The legality check runs only for a new value, so passing the current style never throws.
		if (TextStyle_ != TextStyleVal) {
			TextStyle.CheckLegalStyle(TextStyle_);
			TextStyleVal = TextStyle_;
			Subscribers.OnChanged();
		}
	}

	@Override
	public int GetTextColor() {
		return TextColor;
	}

	@Override
	public void SetTextColor(int Color) {
		// Colors are compared as raw ints, so an identical ARGB value never notifies.
		if (TextColor != Color) {
			TextColor = Color;
			Subscribers.OnChanged();
		}
	}

	@Override
	public int GetOutlineColor() {
		return TextOutlineColor;
	}

	@Override
	public void SetOutlineColor(int Color) {
		if (TextOutlineColor != Color) {
			TextOutlineColor = Color;
			Subscribers.OnChanged();
		}
	}
	
	@Override
	public int GetTitleTextStyle() {
		return TitleTextStyleVal;
	}

	@Override
	public void SetTitleTextStyle(int TextStyle_) {
		if (TextStyle_ != TitleTextStyleVal) {
			TextStyle.CheckLegalStyle(TextStyle_);
			TitleTextStyleVal = TextStyle_;
			Subscribers.OnChanged();
		}
	}

	@Override
	public int GetTitleTextColor() {
		return TitleTextColor;
	}

	@Override
	public void SetTitleTextColor(int Color) {
		if (TitleTextColor != Color) {
			TitleTextColor = Color;
			Subscribers.OnChanged();
		}
	}

	@Override
	public int GetTitleOutlineColor() {
		return TitleTextOutlineColor;
	}

	@Override
	public void SetTitleOutlineColor(int Color) {
		if (TitleTextOutlineColor != Color) {
			TitleTextOutlineColor = Color;
			Subscribers.OnChanged();
		}
	}

	@Override
	public void SetButtonTextSize(int ButtonTextSize) {
		// Only a different size notifies; ApplicationStylableHelper applies this value to buttons
		// in SP units.
		if (this.ButtonTextSize != ButtonTextSize) {
			this.ButtonTextSize = ButtonTextSize;
			Subscribers.OnChanged();
		}
	}

	@Override
	public int GetButtonTextSize() {
		return ButtonTextSize;
	}
	
	@Override
	public void SetApplicationBackgroundDrawable(int DrawableId) {
		// Background setters store the value without notifying subscribers, so widgets see it only
		// on their next read.
		ApplicationBackgroundDrawable = DrawableId;
	}
	
	@Override
	public int GetApplicationBackgroundDrawable() {
		return ApplicationBackgroundDrawable;
	}

	@Override
	public void SetMenuBackgroundColor(int Color) {
		MenuBackgroundColor = Color;		
	}

	@Override
	public int GetMenuBackgroundColor() {
		return MenuBackgroundColor;
	}

	@Override
	public void SetMenuBackgroundDrawable(int DrawableId) {
		MenuBackgroundDrawable = DrawableId;		
	}

	@Override
	public int GetMenuBackgroundDrawable() {
		return MenuBackgroundDrawable;
	}
	
	@Override
	public void SetDialogBackgroundColor(int Color) {
		DialogBackgroundColor = Color;		
	}

	@Override
	public int GetDialogBackgroundColor() {
		return DialogBackgroundColor;
	}

	@Override
	public void SetDialogBackgroundDrawable(int DrawableId) {
		DialogBackgroundDrawable = DrawableId;		
	}

	@Override
	public int GetDialogBackgroundDrawable() {
		return DialogBackgroundDrawable;
	}
	
	/**
	 * Has no setter; its value comes only from SetupDefaultSizes.
	 */
	@Override
	public int GetDefaultItemMargin() {
		return DefaultItemMargin;
	}
	
	private void SetupDefaultSizes(Context Ctxt) {
		// obtain the closest golden cut based
		// on screen size
		DisplayMetrics metrics = Ctxt.getResources().getDisplayMetrics();
		int Width = metrics.widthPixels;
		int Height = metrics.heightPixels;
		// The longer screen side is the reference, so the values don't change with orientation.
		int RefVal = Math.max(Width, Height);
		// Integer division; on a 1920x1080 screen RefVal is 1920, giving 14 here, 8 for the
		// radius, 6 for the stroke and 32 for the button text, each then snapped by
		// GetClosestGoldenCutValue.
		int Val = RefVal/130;
		DefaultItemMargin = GoldenCut.GetClosestGoldenCutValue(RefVal, Val);
		Val = RefVal/240;
		ViewShapeRadius = GoldenCut.GetClosestGoldenCutValue(RefVal, Val);
		Val = RefVal/300;
		StrokeWidth = GoldenCut.GetClosestGoldenCutValue(RefVal, Val);
		Val = RefVal/60;
		ButtonTextSize = GoldenCut.GetClosestGoldenCutValue(RefVal, Val);
	}
}
