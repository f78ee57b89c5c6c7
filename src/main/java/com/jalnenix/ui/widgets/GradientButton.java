package com.jalnenix.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

// This is just a simple/default Button style
public class GradientButton extends ButtonBase
{
   public GradientButton(Context context)
   {
      // Shape 2 with black text and no outline; style 0 is set directly through VSA.
      super(context, null, 2, Typeface.NORMAL, Color.BLACK, Color.TRANSPARENT);
      VSA.SetViewStyle(0);
   }

   public GradientButton(Context context, AttributeSet attrs)
   {
      super(context, attrs, 2, Typeface.NORMAL, Color.BLACK, Color.TRANSPARENT);
      VSA.SetViewStyle(0);
   }

   @Override
   protected boolean CanChangeViewStyle()
   {
      // Fixes the view style at 0.
      return false;
   }
}
