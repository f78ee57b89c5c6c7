package com.jalnenix.ui.widgets.interfaces;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.zenlenix.useful.ColorHelper;
import com.jalnenix.ui.effects.ShapeData;

class GradientShapeFactory extends ShapeFactoryBase {

	@Override
	protected String GetKeyPrefix() {
		return "GR";		
	}

	@Override
	public void DrawShape(Canvas C, ShapeData Data,
			int FillColor, int BorderColor, 
			int StrokeWidth) {
		// we draw the path offset by a few pixels,
		// first with fill, then with a stroke in a
		// lighter gradient, shifted back a pixel,
		// to create a 3D look

		int W = Data.Bounds.width();
		int H = Data.Bounds.height();
		
		final int Padding = 3;
		
		// The path is copied, so the offsets below leave the shared shape data unchanged.
		Path Pth = new Path(Data.Pth);

		// the fill color is a vertical gradient
		P.setStrokeWidth(0);
		P.setStyle(Paint.Style.FILL_AND_STROKE);
		P.setShader(CreateFillGradient(W, H, FillColor));
		
		// The fill is shifted 3 px down and right of the shape path.
		Pth.offset(Padding, Padding);
		C.drawPath(Pth, P);

		// draw a stroke with a translucent light gradient to
		// create the illusion of a shine
		P.setStrokeWidth(3);
		P.setStyle(Paint.Style.STROKE);
		P.setShader(CreateLightGradient(W, H, FillColor));
		
		// The shine stroke is shifted 1 px back, so it sits 2 px off the original path.
		Pth.offset(-1, -1);
		C.drawPath(Pth, P);
	}
	
	private Shader CreateFillGradient(int W, int H, int Col) {
		float[] HSV = new float[3];
		Color.colorToHSV(Col, HSV);
		float V = HSV[2];
		
		HSV[2] = V + 0.3f;
		int Col1 = Color.HSVToColor(HSV);
		HSV[2] = V - 0.3f;
		int Col2 = Color.HSVToColor(HSV);

		Shader Rtn = new LinearGradient(0, 0, 0, H, Col1, Col2,	Shader.TileMode.CLAMP);
		return Rtn;
	}	
	
	private Shader CreateLightGradient(int W, int H, int Col) {
		final float Alpha = 0.3f;
		final float Offset = 0.3f;
		
		// the top is the dark, the bottom is the light color
		int Col1 = ColorHelper.SetAlpha(ColorHelper.Brighten(Col, Offset), Alpha);
		int Col2 = ColorHelper.SetAlpha(ColorHelper.Darken(Col, Offset), Alpha);

		// The gradient runs from y=H up to 0, so the brightened color is at the bottom and the
		// darkened one at the top.
		Shader Rtn = new LinearGradient(0, H, 0, 0, Col1, Col2,	Shader.TileMode.CLAMP);
		return Rtn;
	}
}
