package com.jalnenix.ui.widgets;

import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;
import android.content.Context;
import android.util.AttributeSet;

public class TabButtonBase extends ButtonBase{

    // static so they can be passed to the super constructor
    private static int TextColor	= 0xF6F6F6;
    /**
     * These are RGB values without an alpha byte, so they hold zero alpha when used as colours.
     */
    private static int OutLineColor	= 0x838383;

    /**
     * Default constructor
     * @param context
     */
    public TabButtonBase(
            Context context
    ){
        // A null AttributeSet is allowed; this constructor takes only the fixed colours, shape and
        // view style.
        super(
                context,
                null,
                10,										// Viewstyle
                2,										// Shape
                TextColor,							// TextColor
                OutLineColor						// Outline
        );
        // set the viewstyle
        this.VSA.SetViewStyle(ViewShapeAdapter.STYLE_GLASS);
    }

    /**
     * Default constructor for layout inflation
     * @param context
     * @param attrs
     */
    public TabButtonBase(
            Context context,
            AttributeSet attrs
    ){
        super(
                context,
                attrs,
                10,										// Viewstyle
                2,										// Shape
                TextColor,							// TextColor
                OutLineColor						// Outline
        );
        // set the viewstyle
        this.VSA.SetViewStyle(ViewShapeAdapter.STYLE_GLASS);
    }

    //---------------------------------------------------------------------------------------------
    //
    // Overrides
    //
    //---------------------------------------------------------------------------------------------

    // Cannot change style or shape
    @Override
    protected boolean CanChangeViewStyle(){
        // Together with CanChangeViewShape, keeps the view style and shape set in the constructors
        // from being changed.
        return false;
    }

    @Override
    protected boolean CanChangeViewShape(){
        return false;
    }
}
