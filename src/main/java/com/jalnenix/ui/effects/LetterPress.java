/*
 * Draws text with an embossed look: above a size threshold, a gray copy shifted up-left and a
 * white copy shifted down-right go beneath the text, and the paint's color is restored afterwards.
 */
package com.jalnenix.ui.effects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class LetterPress
  {
  public LetterPress()
    {
    }

  private static float CalcShadowOffset(Paint P)
    {
    return P.getTextSize()/35f;
    }

  public static void DrawString(String S, int x, int y, Canvas C, Paint P, int TextColor)
    {
    int Col = P.getColor();

    try
      {
      P.setSubpixelText(true);
      float Offset = CalcShadowOffset(P);
      // The copies appear only for text above 14 px (0.4 × 35); at 35 px they shift 1 px across
      // and 2 px up or down.
      if (Offset>0.4)
        {
        P.setColor(Color.GRAY);
        C.drawText(S, x - Offset, y - 2f*Offset, P);
        P.setColor(Color.WHITE);
        C.drawText(S, x + Offset, y + 2f*Offset, P);
        }
      P.setColor(TextColor);
      C.drawText(S, x, y, P);
      }
    finally
      {
      P.setColor(Col);
      }

/* Notizen:
   - Offset wird über die Fontgröße gewählt
*/
    }
  }
