package com.jalnenix.ui.widgets;

import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.effects.WidgetShapeFactory;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

// This is just a simple/default Button style
public class GradientButton extends ButtonBase
{
   public GradientButton(Context context)
   {
      // Black text and no outline; the gradient style is set directly through VSA.
      super(context, null, WidgetShapeFactory.SHAPE_ROUND_CORNER, TextStyle.NORMAL, Color.BLACK, Color.TRANSPARENT);
      VSA.SetViewStyle(ViewShapeAdapter.STYLE_GRADIENT);
   }

   public GradientButton(Context context, AttributeSet attrs)
   {
      super(context, attrs, WidgetShapeFactory.SHAPE_ROUND_CORNER, TextStyle.NORMAL, Color.BLACK, Color.TRANSPARENT);
      VSA.SetViewStyle(ViewShapeAdapter.STYLE_GRADIENT);
   }

   @Override
   protected boolean CanChangeViewStyle()
   {
      // Fixes the view style at 0.
      return false;
   }
}
