package com.jalnenix.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class GlassButton extends ButtonBase
{
   private static int TextColor = 0xf6f6f6;
   private static int OutLineColor = 0x838383;

   public GlassButton(Context context)
   {
      // Shape 7 with text style 2 and light text on a gray outline; style 1 is set directly
      // through VSA because CanChangeViewStyle returns false.
      super(context, null, 7, 2, TextColor, OutLineColor);
      VSA.SetViewStyle(1);
   }

   public GlassButton(Context context, AttributeSet attrs)
   {
      super(context, attrs, 7, 2, TextColor, OutLineColor);
      VSA.SetViewStyle(1);
   }

   @Override
   protected boolean CanChangeViewStyle()
   {
      // Stops later SetViewStyle calls from replacing the style set in the constructor.
      return false;
   }
}
