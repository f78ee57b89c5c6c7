/*
 * Draws a rounded stroke frame just outside a rectangle, filled with a diagonal gradient from
 * green for a valid position or red for an invalid one, fading to white. Both gradients are cached
 * and rebuilt only when the rectangle's size changes, and each draw moves the chosen one to the
 * rectangle's top-left through its local matrix.
 */
package com.veltetra.ui.elements;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class SelectHilightPainter
{
	private Paint		P				= new Paint() ;
	private RectF       Rf				= new RectF() ;

	private LinearGradient 	ValidShader		= null ;
	private LinearGradient 	InvalidShader	= null ;
	
	private Matrix      ShaderMat		= new Matrix() ;
	int		   			ShaderW			= 0 ;
	int		   			ShaderH			= 0 ;


	public SelectHilightPainter()   { Init()		    ;	}
	
	public void DoDraw(Canvas canvas , Rect R , boolean ValidPos )
	{
		SetShader(R, ValidPos);
		Rf.set(R);
		float W = P.getStrokeWidth() ;
		// Growing by the stroke width keeps the 5 pixel stroke outside R; the corner radius equals
		// that width.
		Rf.inset(-W , -W);
		canvas.drawRoundRect(Rf, W, W, P);
	}
	
	private void SetShader(Rect R , boolean ValidPos)
	{
		int W = R.width();;
		int H = R.height();;
		// Both gradients span (0,0) to the size, so only a translation is needed to place them.
		if(		ValidShader == null	||	
				ShaderW != W		||
				ShaderH != H )
			{
			ShaderW = W;
			ShaderH = H ;
			
			ValidShader = new LinearGradient( 0, 0 , ShaderW , ShaderH , 0xFF00FF00, 0xFFFFFFFF, Shader.TileMode.CLAMP) ;
			InvalidShader = new LinearGradient( 0, 0 , ShaderW , ShaderH , 0xFFFF0000, 0xFFFFFFFF, Shader.TileMode.CLAMP) ;
			
		}
		
		LinearGradient ActiveShader = ValidPos ? ValidShader : InvalidShader ;
		
		ActiveShader.getLocalMatrix(ShaderMat);
		// The reset clears what was fetched, so the local matrix holds only the move to R's
		// corner.
		ShaderMat.reset();
		ShaderMat.setTranslate(R.left, R.top);
		ActiveShader.setLocalMatrix(ShaderMat);
		P.setShader(ActiveShader);
	}
	
	private void Init()
	{
		P.setTextSize(40);
		P.setStyle(Paint.Style.STROKE);
		P.setStrokeWidth(5);



	}
}
