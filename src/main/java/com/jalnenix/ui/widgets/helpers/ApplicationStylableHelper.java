/*
 * Copies values from an IApplicationStyle onto widgets, with one overload per widget type; each
 * overload only calls the widget's own setters, so redraws are left to those setters.
 */
package com.jalnenix.ui.widgets.helpers;

import android.util.TypedValue;

import com.jalnenix.ui.effects.WidgetShapeFactory;
import com.jalnenix.ui.widgets.ButtonBase;
import com.jalnenix.ui.widgets.TextStyleTextView;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;

public class ApplicationStylableHelper {
	public static void SetStyleFromApplication(
			ViewShapeAdapter VSA, IApplicationStyle AppStyle) {
		VSA.SetViewShape(AppStyle.GetViewShape());
		// The radius is copied only for shapes WidgetShapeFactory reports as fixed-radius; other
		// shapes keep their current radius.
		if (WidgetShapeFactory.IsFixedRadiusShape(AppStyle.GetViewShape())) {
			VSA.SetViewShapeRadius(AppStyle.GetViewShapeRadius());		
		}
		VSA.SetViewShape(AppStyle.GetViewShape());
		VSA.SetViewStyle(AppStyle.GetViewStyle());
		VSA.SetStrokeWidth(AppStyle.GetStrokeWidth());				
	}
	
	public static void SetStyleFromApplication(
			ButtonBase B, IApplicationStyle AppStyle) {
		B.SetViewShape(AppStyle.GetViewShape());
		if (WidgetShapeFactory.IsFixedRadiusShape(AppStyle.GetViewShape())) {
			B.SetViewShapeRadius(AppStyle.GetViewShapeRadius());		
		}
		B.SetViewStyle(AppStyle.GetViewStyle());
		B.SetTextStyle(AppStyle.GetTextStyle());
		B.SetTextColor(AppStyle.GetTextColor());
		B.SetOutlineColor(AppStyle.GetOutlineColor());
		// Button text size is applied in SP units through TextView.setTextSize.
		B.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppStyle.GetButtonTextSize());
	}

	public static void SetStyleFromApplication(
			TextStyleTextView T, IApplicationStyle AppStyle) {
		T.SetTextStyle(AppStyle.GetTextStyle());
		T.SetTextColor(AppStyle.GetTextColor());
		T.SetOutlineColor(AppStyle.GetOutlineColor());
	}
	
	/**
	 * Same as the text overload but reads the title style, color and outline entries.
	 */
	public static void SetTitleStyleFromApplication(
			TextStyleTextView T, IApplicationStyle AppStyle) {
		T.SetTextStyle(AppStyle.GetTitleTextStyle());
		T.SetTextColor(AppStyle.GetTitleTextColor());
		T.SetOutlineColor(AppStyle.GetTitleOutlineColor());
	}	
}
