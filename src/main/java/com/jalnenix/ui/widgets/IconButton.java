/*
 * Draws an icon with its text centered below it, on the ButtonBase background.
 * CalcRequiredMeasurements derives the icon size and both margins from the paint's standard text
 * height. onMeasure adds these up, and the DoLayout override stacks and centers the icon and text
 * rectangles that onDraw uses. Text changes and SetIcon request a new layout.
 */
package com.jalnenix.ui.widgets;

import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.effects.WidgetShapeFactory;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenlenix.useful.GoldenCut;
import com.zenlenix.useful.TextSizeHelper;

public class IconButton extends ButtonBase
{
   private Drawable Icon = null;

   private Rect IcoRect = new Rect();
   private Rect TextRect = new Rect();

   private int TextBaseline = 0;
   private int BorderMargin = 0;
   private int CenterMargin = 0;

   public IconButton(Context context, AttributeSet attrs)
   {
      // Opaque light text on a gray outline.
      super(context, attrs, WidgetShapeFactory.SHAPE_ROUND_CORNER_CHAMFER_SMALL, TextStyle.OUTLINED, TextStyle.TEXTSTYLE_STD_TEXTCOLOR, TextStyle.TEXTSTYLE_STD_OUTLINECOLOR);

      // AppStyle is set here only when the context provided a style in the ButtonBase constructor.
      if (AppStyle == null)   // Don't change any setting if global application style is used
         SetTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

      TS.SetTextStyle(TextStyle.OUTLINED);

      addTextChangedListener(new TextWatcher()
      {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after)
         {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count)
         {
         }

         @Override
         public void afterTextChanged(Editable s)
         {
            requestLayout();
         }
      });
   }

   @SuppressWarnings("deprecation")
@Override
   protected void onDetachedFromWindow()
   {
      super.onDetachedFromWindow();
      setBackgroundDrawable(null);

      Icon = null;

      IcoRect = null;
      TextRect = null;
   }

   /**
    * Without a context, the system display metrics convert the unit. The paint size changes
    * directly and no new layout is requested.
    */
   public void SetTextSize(int Unit, float Size)
   {
      Context C = getContext();
      Resources R;

      if (C == null)
         R = Resources.getSystem();
      else
         R = C.getResources();

      getPaint().setTextSize(TypedValue.applyDimension(Unit, Size, R.getDisplayMetrics()));
   }

   public void setText(String S)
   {
      super.setText(S);
      requestLayout();
   }

   public void SetIcon(Drawable D)
   {
      Icon = D;
      requestLayout();

   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      CalcRequiredMeasurements();

      // The measure specs are ignored. Example: text 80 by 20, icon 30, BorderMargin 10 and
      // CenterMargin 5 give 100 by 75.
      int W = Math.max(TextRect.width(), IcoRect.width()) + (BorderMargin * 2);
      int H = (BorderMargin * 2) + TextRect.height() + IcoRect.height() + CenterMargin;

      setMeasuredDimension(W, H);
   }

   @Override
   protected void DoLayout(int Width, int Height)
   {
      CalcRequiredMeasurements();

      Rect R = new Rect();

      // Without text, only the icon rectangle is centered.
      if (TextRect.isEmpty())
         R.set(IcoRect);
      else
      {
         TextRect.offsetTo(0, 0);
         IcoRect.offsetTo(0, 0);

         // The text sits below the icon with a BorderMargin gap; without an icon, both rectangles
         // start at the top.
         if (Icon != null)
            TextRect.offsetTo(0, IcoRect.height() + BorderMargin);

         R.bottom = TextRect.bottom;
         R.right = Math.max(TextRect.width(), IcoRect.width());
      }

      // Shifts the stacked block so its center lands on the view's center; each rectangle is
      // centered horizontally on its own.
      int OffsetY = Height / 2 - R.centerY();

      IcoRect.offset(Width / 2 - IcoRect.centerX(), OffsetY);
      TextRect.offset(Width / 2 - TextRect.centerX(), OffsetY);

      // The baseline is the text bottom minus the paint descent, which is positive.
      TextBaseline = (int)(TextRect.bottom - getPaint().descent());
   }

   private void CalcRequiredMeasurements()
   {
      // Same size for height and width
      Paint P = getPaint();
      int StdTextSize = TextSizeHelper.GetStandardHeight(P);
      // The icon is square, sized from the standard text height.
      int IcoSize = GoldenCut.GetTotalFromLargePart(StdTextSize);

      BorderMargin = GoldenCut.GetLargePart(StdTextSize);
      CenterMargin = GoldenCut.GetSmallPart(StdTextSize);

      IcoRect.set(0, 0, IcoSize, IcoSize);

      if (getText() != null)
      {
         String Str = getText().toString();
         P.getTextBounds(Str, 0, Str.length(), TextRect);
      }
      else
         TextRect.setEmpty();
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      // super.onDraw is not called, so ButtonBase draws no text here; the icon gets its bounds on
      // every draw.
      if (Icon != null)
      {
         Icon.setBounds(IcoRect);
         Icon.draw(canvas);
      }

      if (getText() != null)
      {
         String Str = getText().toString();
         TS.DrawString(Str, TextRect.left, TextBaseline, canvas, getPaint(), isEnabled());
      }
   }
}
