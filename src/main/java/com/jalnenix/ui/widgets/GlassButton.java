/*
 * A ButtonBase with a chamfered rounded shape, outlined light text and the glass view style, which
 * is locked so it can't be changed.
 */
package com.jalnenix.ui.widgets;

import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.effects.WidgetShapeFactory;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;
import android.content.Context;
import android.util.AttributeSet;

public class GlassButton extends ButtonBase
{
   /**
    * Shared by both constructors as the text and outline colors.
    */
   private static int TextColor = 0xf6f6f6;
   private static int OutLineColor = 0x838383;

   public GlassButton(Context context)
   {
      // Light text on a gray outline; the glass style is set directly through VSA because
      // CanChangeViewStyle returns false.
      super(context, null, WidgetShapeFactory.SHAPE_ROUND_CORNER_CHAMFER, TextStyle.OUTLINED, TextColor, OutLineColor);
      VSA.SetViewStyle(ViewShapeAdapter.STYLE_GLASS);
   }

   public GlassButton(Context context, AttributeSet attrs)
   {
      super(context, attrs, WidgetShapeFactory.SHAPE_ROUND_CORNER_CHAMFER, TextStyle.OUTLINED, TextColor, OutLineColor);
      VSA.SetViewStyle(ViewShapeAdapter.STYLE_GLASS);
   }

   /**
    * Returning false makes SetViewStyle ignore calls, so the glass style set in the constructor
    * stays.
    */
   @Override
   protected boolean CanChangeViewStyle()
   {
      return false;
   }
}
