/*
 * Draws text with an outline. A stroke-style copy in the outline color is drawn first, then the
 * fill in the text color on top of it. Both use one static TextPaint, which each call sets up from
 * the caller's paint, and the caller's paint color is restored afterwards.
 */
package com.jalnenix.ui.effects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

public class OutLine
  {
  static TextPaint StrokePaint = null;

  public static void DrawString(String S, int x, int y, Canvas C, Paint P)
    {
    DrawString(S, x, y, C, P, Color.BLACK, Color.WHITE);
    }

  public static void DrawString(String S, int x, int y, Canvas C, Paint P, int TextCol, int OutlineCol)
    {
    int Col = P.getColor();
    // Stroke width scales as size/14 with a floor of 1: 28 px text gives 2, and 10 px text gives
    // 1.
    float StrokeWidth = P.getTextSize()/14f;
    if (StrokeWidth<1.0f)
      StrokeWidth = 1.0f;
    try
      {
      if (StrokePaint == null)
        StrokePaint = new TextPaint(); // ToDo: EinStatischesObjekt... RefCount....
      StrokePaint.setTextSize(P.getTextSize());
      StrokePaint.setTypeface(P.getTypeface());
      StrokePaint.setFlags(P.getFlags());
      StrokePaint.setStyle(Paint.Style.STROKE);
      StrokePaint.setColor(OutlineCol);
      StrokePaint.setStrokeWidth(StrokeWidth);
      C.drawText(S, x, y, StrokePaint);

      P.setColor(TextCol);
      C.drawText(S, x, y, P);
      }
    finally
      {
      P.setColor(Col);
      }
    }
  }
