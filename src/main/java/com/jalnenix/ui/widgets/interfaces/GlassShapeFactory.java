/*
 * Draws a ShapeData path as a translucent vertical gradient fill, then a border stroke in the
 * border color at 0.75 alpha, both with the paint P from ShapeFactoryBase.
 */
package com.jalnenix.ui.widgets.interfaces;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.zenlenix.useful.ColorHelper;
import com.jalnenix.ui.effects.ShapeData;

class GlassShapeFactory extends ShapeFactoryBase {
	@Override
	protected String GetKeyPrefix() {
		return "GL";
	}

	@Override
	public void DrawShape(Canvas C, ShapeData Data,
			int FillColor, int BorderColor, int StrokeWidth) {
		int W = Data.Bounds.width();
		int H = Data.Bounds.height();

		// the fill color is a vertical gradient with an alpha value of 0.45
		P.setStrokeWidth(0);
		P.setStyle(Paint.Style.FILL_AND_STROKE);
		P.setShader(CreateFillGradient(W, H, FillColor));
		C.drawPath(Data.Pth, P);

		// the border is drawn in the border color with 0.75 opacity
		P.setStrokeWidth(StrokeWidth);
		P.setStyle(Paint.Style.STROKE);
		// Clearing the shader is needed, or the border would use the fill gradient instead of the
		// border color.
		P.setShader(null);
		P.setColor(ColorHelper.SetAlpha(BorderColor, 0.75f));
		C.drawPath(Data.Pth, P);
	}
	
	private Shader CreateFillGradient(int W, int H, int Col) {
		float[] HSV = new float[3];
		Color.colorToHSV(Col, HSV);
		float V = HSV[2];
		
		// Value is pushed 0.3 up for the top color and 0.3 down for the bottom: V 0.5 gives 0.8
		// and 0.2.
		HSV[2] = V + 0.3f;
		int Col1 = Color.HSVToColor(HSV);
		HSV[2] = V - 0.3f;
		int Col2 = Color.HSVToColor(HSV);

		// set alpha to 0.45
		Col1 = ColorHelper.SetAlpha(Col1, 0.45f);
		Col2 = ColorHelper.SetAlpha(Col2, 0.45f);

		// The gradient runs from y 0 to H in canvas coordinates, independent of the bounds' top.
		Shader Rtn = new LinearGradient(0, 0, 0, H, Col1, Col2,	Shader.TileMode.CLAMP);
		return Rtn;
	}
}
