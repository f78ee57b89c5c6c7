/*
 * Keeps a widget's text drawing settings (style, text and outline colors, optional size) and draws
 * strings with them. DrawString snapshots the caller's paint, hands off to plain drawing,
 * LetterPress or OutLine by style, and restores the whole paint afterwards. Colors pass through
 * GetStateColor, so disabled text is drawn dimmed.
 */
package com.jalnenix.ui.effects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.zenlenix.useful.ColorHelper;
import com.jalnenix.ui.interfaces.ITextStylable;

public class TextStyle implements ITextStylable
  {
  public static final int TEXTSTYLE_FIRST = -1;
  public static final int NORMAL = 0;
  public static final int LETTER_PRESS = 1;
  public static final int OUTLINED = 2;
  public static final int TEXTSTYLE_LAST = 3;
  /**
   * Both defaults are opaque ARGB values with equal red, green and blue channels.
   */
  public static final int TEXTSTYLE_STD_OUTLINECOLOR = 0xff000000 + (131<<16) + (131<<8) + 131;
  public static final int TEXTSTYLE_STD_TEXTCOLOR = 0xff000000 + (246<<16) + (246<<8) + 246;

  private int TextStyle = NORMAL;
  private int TextColor = TEXTSTYLE_STD_TEXTCOLOR;
  private int OutlineColor = TEXTSTYLE_STD_TEXTCOLOR;
  /**
   * A value of zero or less means unset: SetupPaint then leaves the paint's own size alone.
   */
  private float TextSize = -1f;
  /**
   * Scratch copy of the caller's paint, which DrawString uses to undo every change the drawing
   * branches make.
   */
  private Paint TmpP = new Paint();

  public TextStyle()
    {
    }

  public void Destroy()
    {
    TmpP = null;
    }

  public int GetTextStyle()
    {
    return TextStyle;
    }
  public void SetTextStyle(int _TextStyle)
    {
    CheckLegalStyle(_TextStyle);
    TextStyle = _TextStyle;
    }
  public int GetTextColor()
    {
    return TextColor;
    }
  public void SetTextColor(int _TextColor)
    {
    // Values without an alpha byte (up to 0xffffff) are taken as bare RGB and made fully opaque by
    // adding alpha 0xff.
    if ((_TextColor >>> 24) != 0)
      TextColor = _TextColor;
    else
      TextColor = 0xff000000 + _TextColor;
    }
  public int GetOutlineColor()
    {
    return OutlineColor;
    }
  public void SetOutlineColor(int Color)
    {
    // Same alpha rule as SetTextColor: 0x00ff00 becomes 0xff00ff00, while 0x8000ff00 is kept as
    // given.
    if ((Color >>> 24) != 0)
      OutlineColor = Color;
    else
      OutlineColor = 0xff000000 + Color;
    }

  public static void CheckLegalStyle(int Style)
    {
    if ((Style <= TEXTSTYLE_FIRST) && (Style >= TEXTSTYLE_LAST))
      throw new IllegalArgumentException();
    }

  public void SetTextSize(float TextSize)
    {
    this.TextSize = TextSize;
    }
  public void SetTextSize(int Unit, float Size, Context Ctxt)
    {
    SetTextSize(CalcTextSize(Ctxt, Unit, Size));
    }
  public float GetTextSize()
    {
    return TextSize;
    }

  public void DrawString(String S, int x, int y, Canvas C, Paint P, boolean Enabled)
    {
    // ToDo: Bei +Traits TypeFace/text-size-Prüfen ob B/I.... Korrekt ist und evtl. nachsetzen

    // UC Einsprungspunkt Text zeichen, wie wird er gezeichnet?
    // ToDo: StyleMerker für die Textgrößen ?? oder für ganze Shw?
    TmpP.set(P);
    try
      {
      // Only NORMAL goes through SetupPaint and so applies TextSize; the other two styles draw
      // with the size already in P. A style value outside the three cases draws nothing.
      switch (TextStyle)
        {
        case NORMAL:
          SetupPaint(P, Enabled);
          C.drawText(S, x, y, P);
          break;
        case LETTER_PRESS:
          LetterPress.DrawString(S, x, y, C, P, GetStateColor(TextColor, Enabled));
          break;
        case OUTLINED:
          OutLine.DrawString(S, x, y, C, P, GetStateColor(TextColor, Enabled), GetStateColor(OutlineColor, Enabled));
          break;
        }
      }
    finally
      {
      // Restores size, color and the subpixel flag that LetterPress sets, so the caller gets its
      // paint back unchanged.
      P.set(TmpP);
      }
    }

  public void SetupPaint(Paint P, boolean Enabled)
    {
    if (TextSize>0.0f)
      P.setTextSize(TextSize);
    P.setColor(GetStateColor(TextColor, Enabled));
    }

  private int GetStateColor(int Color, boolean Enabled)
    {
    // Disabled colors go through ColorHelper.Darken with 0.5 and then SetAlpha with 0.7; enabled
    // colors pass through unchanged.
    if (!Enabled)
      return ColorHelper.SetAlpha(ColorHelper.Darken(Color, 0.5f), 0.7f);
    else
      return Color;
    }

  public static float CalcTextSize(Context Ctxt, int Unit, float Size)
    {
    Resources R;

    // With no context, the system display metrics do the conversion, so 16 dp becomes 16 times the
    // system density.
    if (Ctxt == null)
      R = Resources.getSystem();
    else
      R = Ctxt.getResources();
    return TypedValue.applyDimension(Unit, Size, R.getDisplayMetrics());
    }
  }
