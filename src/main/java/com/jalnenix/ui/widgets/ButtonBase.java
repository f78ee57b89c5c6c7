/*
 * Draws a button whose background is a state-dependent shape drawable and whose text is drawn by a
 * TextStyle instead of the stock Button text. Setters and style changes only clear the ShapeValid
 * or BackGroundValid flag and post an invalidate. The next onDraw or onSizeChanged then calls
 * ValidateBackground, which rebuilds the StateListDrawable through ValidateShape when the shape is
 * stale and installs it. onMeasure sizes the view from the text bounds plus the margins from
 * CalcSize. DoLayout, run from onLayout and onSizeChanged, shortens the text to fit the width and
 * computes the centered point that onDraw draws at.
 */
package com.jalnenix.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenlenix.interfaces.IContextClerk;
import com.zenlenix.useful.DynIntArray;
import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.widgets.helpers.ApplicationStylableHelper;
import com.jalnenix.ui.widgets.interfaces.IApplicationStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;
import com.jalnenix.ui.widgets.interfaces.IViewShape;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base class for custom button
 * This class handles
 * 	- Style setting (background, fill color, text size, ...)
 *  - Layouting of background shape
 *  - Layouting of foreground text
 *
 *  Derived classes should only set fields inside the class constructor. They should
 *  not need to be concerned with layouting, drawing, etc.
 */
public abstract class ButtonBase extends Button implements IViewShape, IContextClerk, IApplicationStylable
{
   /**
    * Incremented each time ValidateShape builds a new background drawable; it is static, so it is
    * shared by every instance.
    */
   private static int BkgCounter = 0;
   /**
    * Incremented each time ValidateBackground installs a built drawable; it is also shared by
    * every instance.
    */
   private static int BkgDeleteCounter = 0;

   /**
    * Origin passed to TS.DrawString, set by DoLayout so the text bounds sit centered in the view.
    */
   private Point TextPt = new Point();
   /**
    * Text actually drawn, which DoLayout sets to the full text or to a shortened form ending in
    * "..."; it is null until DoLayout has run.
    */
   protected String DrawString = null;

   protected ViewShapeAdapter VSA = new ViewShapeAdapter(this);
   protected TextStyle TS = new TextStyle();
   protected IApplicationStyle AppStyle = null;

   /**
    * False means ValidateBackground still has to run; InvalidateBackground clears it.
    */
   private boolean BackGroundValid = false;
   /**
    * False means the StateListDrawable has to be rebuilt for the current size and shape settings;
    * InvalidateShape clears it.
    */
   private boolean ShapeValid = false;
   private StateListDrawable Bkg = null;      // Background drawable depending on several states -> (disabled, pressed)

   /**
    * Held while ValidateShape builds Bkg and while ValidateBackground hands it to the view.
    */
   private ReentrantLock BkgLock = new ReentrantLock();

   /**
    * Scratch rectangle that CalcSize fills and returns, so every CalcSize call overwrites the
    * result of the previous one.
    */
   private Rect TmpR = new Rect();

   /**
    * The shape, text style and colors are set first, and an application style from the context is
    * applied after them, so its settings can replace these; a subclass constructor body runs after
    * all of this.
    */
   public ButtonBase(Context context, AttributeSet attrs, int ButtonShape, int TextStyle, int TextColor, int OutlineColor)
   {
      super(context, attrs);
      VSA.SetViewShape(ButtonShape);
      TS.SetTextStyle(TextStyle);
      TS.SetTextColor(TextColor);
      TS.SetOutlineColor(OutlineColor);

      if (context instanceof IApplicationStyleProvider)
         SetApplicationStyle((IApplicationStyleProvider)context);
   }

   /**
    * Unsubscribes from the style and sets every field to null, so after this nothing that uses
    * VSA, TS, TextPt or BkgLock may be called on this instance.
    */
   @SuppressWarnings("deprecation")
@Override
   protected void onDetachedFromWindow()
   {
      super.onDetachedFromWindow();
      setBackgroundDrawable(null);

      if (AppStyle != null)
      {
         AppStyle.UnSubscribe(this);
         AppStyle = null;
      }

      TextPt = null;
      DrawString = null;

      VSA = null;
      TS = null;
      AppStyle = null;
      Bkg = null;
      BkgLock = null;
      TmpR = null;
   }


   ///////////////////////////////////////////////////////////////
   // IApplicationStyleable
   ///////////////////////////////////////////////////////////////

   // Takes the style from the given provider
   @Override
   public void SetApplicationStyle(IApplicationStyleProvider Provider)
   {
      SetApplicationStyle(Provider.GetApplicationStyle());
   }

   // Sets the style itself
   @Override
   public void SetApplicationStyle(IApplicationStyle style)
   {
      // A style set before this one stops calling this view.
      if (AppStyle != null) AppStyle.UnSubscribe(this);
      // The style must not be null, since Subscribe is called on it directly; it is applied at
      // once rather than waiting for a change notification.
      AppStyle = style;
      AppStyle.Subscribe(this);
      OnAppstyleChanged();
   }

   // This is called if the style changed
   @Override
   public void OnAppstyleChanged()
   {
      // After the helper applies the style, the shape is rebuilt on the next draw and
      // requestLayout re-measures, so both measurement and background follow the new style.
      ApplicationStylableHelper.SetStyleFromApplication(this, AppStyle);
      InvalidateShape();
      requestLayout();
   }


   ///////////////////////////////////////////////////////////////
   // IViewShape
   ///////////////////////////////////////////////////////////////

   @Override
   public void SetViewShape(int Shape)
   {
      // When a subclass returns false from CanChangeViewShape, the call is ignored without any
      // notice.
      if (CanChangeViewShape())
      {
         VSA.SetViewShape(Shape);
         InvalidateShape();
      }
   }

   @Override
   public int GetViewShape()
   {
      return VSA.GetViewShape();
   }

   @Override
   public void SetViewShapeRadius(int Radius)
   {
      // Unlike the shape and style setters, the radius setter has no CanChange guard.
      VSA.SetViewShapeRadius(Radius);
      InvalidateShape();
   }

   @Override
   public int GetViewShapeRadius()
   {
      return VSA.GetViewShapeRadius();
   }


   ///////////////////////////////////////////////////////////////
   // Button appearance
   ///////////////////////////////////////////////////////////////

   public void SetViewStyle(int ViewStyle)
   {
      if (CanChangeViewStyle())
      {
         VSA.SetViewStyle(ViewStyle);
         InvalidateShape();
      }
   }

   public int GetViewStyle()
   {
      return VSA.GetViewStyle();
   }

   public void SetTextStyle(int TextStyle)
   {
      // Only the background flag is cleared here: the shape drawable is kept, and postInvalidate
      // makes onDraw repaint the text in the new style.
      if (CanChangeTextStyle())
      {
         TS.SetTextStyle(TextStyle);
         InvalidateBackground();
      }
   }

   public void SetTextColor(int Col)
   {
      TS.SetTextColor(Col);
      InvalidateBackground(); // Redraw with the new text color
   }

   public void SetOutlineColor(int Col)
   {
      TS.SetOutlineColor(Col);
      InvalidateBackground();
   }

   ///////////////////////////////////////////////////////////////
   // Layouting
   ///////////////////////////////////////////////////////////////
   @Override
   protected void onMeasure(int WidthSpec, int HeightSpec)
   {
      String S = (String)this.getText();
      // CalcSize returns the shared TmpR, so R is modified in place below.
      Rect R = CalcSize(getPaint(), S);

      // We must start at 0/0 to get proper bounds
      R.offsetTo(0, 0);

      switch (MeasureSpec.getMode(WidthSpec))
      {
      // AT_MOST caps the width at the spec, e.g. a spec of 200 with text bounds 250 wide gives
      // 200; R.right equals the width because R starts at 0.
      case MeasureSpec.AT_MOST:
         R.right = Math.min(MeasureSpec.getSize(WidthSpec), R.width());
         break;

      // EXACTLY never measures smaller than the text: a spec of 100 with text bounds 150 wide
      // gives 150.
      case MeasureSpec.EXACTLY:
         R.right = Math.max(MeasureSpec.getSize(WidthSpec), R.width());
         break;

      // Default falls through to UNSPECIFIED, which keeps the size derived from the text.
      default:
      case MeasureSpec.UNSPECIFIED:
      }

      switch (MeasureSpec.getMode(HeightSpec))
      {
      case MeasureSpec.AT_MOST:
         R.bottom = Math.min(MeasureSpec.getSize(HeightSpec), R.height());
         break;

      case MeasureSpec.EXACTLY:
         R.bottom = Math.max(MeasureSpec.getSize(HeightSpec), R.height());
         break;

      default:
      case MeasureSpec.UNSPECIFIED:
      }

      setMeasuredDimension(R.width(), R.height());
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom)
   {
      // Text placement is recomputed from the final size on every layout pass.
      DoLayout(right - left, bottom - top);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      // Layout and shape are redone only on a real size change, but ValidateBackground below runs
      // every time and installs the background if one is pending.
      if (w != oldw || h != oldh)
      {
         DoLayout(w, h);
         InvalidateShape();
      }

      ValidateBackground();

      super.onSizeChanged(w, h, oldw, oldh);
   }


////////////////////////////////////////////////////////////////////////////////////////////////////////
// Pre-requisite

protected boolean CanChangeViewStyle()
{
   // Subclasses return false here to lock the view style against SetViewStyle; GlassButton does
   // so.
   return true;
}

protected boolean CanChangeViewShape()
{
   return true;
}

protected boolean CanChangeTextStyle()
{
   return true;
}
////////////////////////////////////////////////////////////////////////////////////////////////////////
// Layouting


   private void InvalidateBackground()
   {
      // postInvalidate can be called from any thread; the actual rebuild waits for onDraw on the
      // UI thread.
      BackGroundValid = false;
      postInvalidate();
   }

   private void InvalidateShape()
   {
      ShapeValid = false;
      InvalidateBackground();
   }

   @SuppressWarnings("deprecation")
private void ValidateBackground()
   {
      if (!BackGroundValid)
      {
         BackGroundValid = true;
         ValidateShape(getWidth(), getHeight());
         // Bkg is non-null only when ValidateShape has just built it; when only the background was
         // invalidated, the drawable already installed stays in place. Setting Bkg to null after
         // installing means each built drawable is installed once.
         if (Bkg != null)
         {
            try
            {
               BkgLock.lock();
               setBackgroundDrawable(Bkg);
               Bkg = null;

               BkgDeleteCounter++;
            }
            finally
            {
               BkgLock.unlock();
            }
         }
      }
   }

   private void ValidateShape(int W, int H)
   {
      if (!ShapeValid)
      {
         // VSA gets the size before any drawable is generated, so all three states use the current
         // dimensions.
         VSA.OnSizeChanged(W, H);
         Paint P = getPaint();
         P.setAntiAlias(true);

         try
         {
            BkgLock.lock();
            Bkg = new StateListDrawable();

            BkgCounter++;

            // StateListDrawable uses the first entry whose states match, so the disabled entry
            // comes first and wins even while pressed; the second entry covers enabled and not
            // pressed, the third covers pressed.
            VSA.SetFillColor(Color.GRAY);
            Bkg.addState(new int[] { -android.R.attr.state_enabled }, VSA.GenerateDrawable());

            VSA.SetFillColor(Color.LTGRAY);
            Bkg.addState(new int[] { -android.R.attr.state_pressed }, VSA.GenerateDrawable());

            VSA.SetFillColor(Color.GREEN);
            Bkg.addState(new int[] { android.R.attr.state_pressed }, VSA.GenerateDrawable());

            // Set only after all three states have been added.
            ShapeValid = true;
         }
         finally
         {
            BkgLock.unlock();
         }
      }
   }

   private Rect CalcSize(Paint P, String S)
   {
      // Calc minimum height
      P.getTextBounds("Wg", 0, 2, TmpR);
      // The height comes from the bounds of "Wg", which span ascender to descender, so the
      // required height is the same whatever letters the button shows.
      int ReqHeight = GoldenCut.GetTotalFromSmallPart(TmpR.height());
      int HzMargin = GoldenCut.GetSmallPart(ReqHeight);

      P.getTextBounds(S, 0, S.length(), TmpR);
      // Half the gap goes on each side, so the total height is about ReqHeight: with ReqHeight 40
      // and text 15 high, VTMargin is 12 and the result is 39 high, losing one to integer
      // division. Text taller than ReqHeight gives a negative margin, and the rectangle shrinks.
      int VTMargin = (ReqHeight - TmpR.height()) / 2;

      // Enlargen bounds depending on char height
      TmpR.inset(-HzMargin, -VTMargin);  // Add border around text according to cut ratio

      // The bounds stay relative to the text baseline origin, with a negative top, until a caller
      // offsets them.
      return TmpR;
   }

   protected void DoLayout(int W, int H)    // Don't call this from constructor
   {
      Paint P = getPaint();
      String S = (String)this.getText();

      Rect R = CalcSize(P, S);

      // Shortening cuts at whitespace, starting at the last space and working backwards. Each
      // prefix is measured without the "..." and the first one that fits is used. For "Start new
      // game", with spaces at 5 and 9, "Start new" is tried first; if it fits, "Start new..." is
      // drawn.
      if (R.width() > W)
      {
         DynIntArray A = new DynIntArray();   // Holds indices of whitespace characters
         String Tmp = "...";                  // Used if no shortened text fits

         int Len = S.length();
         for (int i = 0; i < Len; i++)
         {
            if (Character.isSpace(S.charAt(i)))
               A.Append(i);
         }

         Len = A.GetSize();
         for (int i = Len - 1; i > -1; i--)
         {
            int StrLen = A.GetAt(i);

            Tmp = S.substring(0, StrLen) + "...";
            R = CalcSize(P, S.substring(0, StrLen));
            if (R.width() <= W)
               break;
         }
         // If no prefix fits, Tmp holds the last one tried, which is the text before the first
         // whitespace plus "..."; only text without whitespace ends as "..." alone. R holds the
         // bounds of the last prefix measured, or of the whole text when there is no whitespace.
         DrawString = Tmp;
      }
      else
         DrawString = S;

      TextPt.set(-R.left, -R.top);      // R is the draw bounds of the text. Adjust x/y to draw text
      // Example: bounds with left -10 and top -30, 120 wide and 40 high, in a 200 by 60 view give
      // (10, 30), then (50, 40) after the offset.
      TextPt.offset((W - R.width()) / 2, (H - R.height()) / 2);
   }

   @Override
   protected void onDraw(Canvas C)
   {
      // The background is validated here so invalidations posted by setters take effect before
      // drawing; super.onDraw is not called, so only TS draws the text.
      ValidateBackground();
      TS.DrawString(DrawString, TextPt.x, TextPt.y, C, getPaint(), isEnabled());
   }
}
