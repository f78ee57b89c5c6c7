package com.jalnenix.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class LetterPressButton extends ButtonBase{
	
	/**
	 * Default constructor 
	 * @param context
	 */
	public LetterPressButton(
			Context context							
	){
		// A null AttributeSet is allowed; the widget is then built only from these fixed
		// arguments.
		super(
				context, 
				null,
				1,										// Viewstyle
				1,										// Shape
				Color.BLACK,							// TextColor
				Color.TRANSPARENT						// Outline, do not show
		);
	}
	
	/**
	 * Default constructor for layout inflation
	 * @param context
	 * @param attrs
	 */
	public LetterPressButton(
			Context context, 
			AttributeSet attrs
	){
		super(
				context, 
				attrs,
				1,										// Viewstyle
				1,										// Shape
				Color.BLACK,							// TextColor
				Color.TRANSPARENT						// Outline, do not show
		);
	}
	
	//---------------------------------------------------------------------------------------------
	//
	// Overrides
	//
	//---------------------------------------------------------------------------------------------
	
	/**
	 * Cannot change text style
	 */
	@Override
	protected boolean CanChangeTextStyle(){
		// Keeps the style set by the constructor from being changed.
		return false;
	}
}
