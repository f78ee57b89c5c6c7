/*
 * Lays child views out as a vertical column that wraps around as it scrolls, and draws each child
 * tilted about its horizontal axis while it crosses the top or bottom edge. onLayout derives the
 * row sizes and the cycle length TotChildHeight. Scroll updates from the fling base class go
 * through SetNewScrollY, which wraps ScrollY into one cycle and places the children again.
 * dispatchDraw then draws every visible child with a Camera rotation kept in the shared Cam and
 * Mat, which are released on detach.
 */
package com.veltetra.ui.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class PaternosterListView extends FlingListBase
{
	int 	StartY			= 0 ;
	int 	ScrollY			= 0 ;		//scroll position

	int 	ChildWidth		= 0 ;		//used for layout in ::onLayout
	int 	ChildHeight		= 0 ;		//used for layout in ::onLayout
	int 	MarginHeight	= 0 ;		//used for layout in ::onLayout
	int 	TotChildHeight	= 0 ;		//used for layout in ::onLayout


	Camera	Cam ;
	Matrix	Mat ;

	public PaternosterListView(Context context) {
		super(context);
		Mat = new Matrix() ;
		Cam = new Camera() ;

	}


	@Override
	protected  void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		setBackgroundDrawable(null);

		Cam = null ;
		Mat = null ;
	}

	//Draws the children, tilting those that cross the top or bottom edge
	@Override
	@SuppressLint("WrongCall")
	protected void dispatchDraw(Canvas canvas) {

		onDraw(canvas);

		// Bottom edge inside the padding; a child straddling this line is tilted backwards.
		int TotHeight	= getHeight() - getPaddingBottom() ;
		int count		= getChildCount();

		for(int i = 0 ; i < count ; ++i)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE)
			{
				canvas.save();

				// Saved here and restored after each child so that rotations never accumulate from
				// one child to the next.
				Cam.save();

				//clip individual child
				canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				canvas.translate(child.getLeft() , child.getTop());

				int Top		= child.getTop() ;
				int Bottom  = child.getBottom() ;

				//check top corner
				if(Top < 0)
				{
					int Cy		= child.getHeight() ;
					int Cx		= child.getWidth() / 2 ;
					// The tilt is the arccos of the visible fraction: a 200 high child with bottom
					// at 100 turns acos(0.5) = 60 degrees, and a fully shown one turns 0.
					float Angle = (float) Math.acos( ((float) child.getBottom()) / child.getHeight() ) ;

					Cam.rotateX( (float) Math.toDegrees(Angle) );
					Cam.getMatrix(Mat);

					// The canvas is already moved to the child's top-left, so this pair puts the
					// pivot at the child's bottom centre and the child hinges on its visible edge.
					Mat.preTranslate(-Cx, -Cy);
					Mat.postTranslate(Cx, Cy);

					// Appending the canvas matrix keeps the child translation in the final
					// transform.
					Mat.postConcat(canvas.getMatrix());
					canvas.setMatrix(Mat);

				}
				else
				if(Top < TotHeight && Bottom > TotHeight)
				{
					//bottom

					int Cx		= child.getWidth() / 2 ;
					// Here the visible part is TotHeight - Top, and the pivot stays at the child's
					// top edge.
					float Angle = (float) Math.acos( ((float) (TotHeight - Top)) / child.getHeight() ) ;

					Cam.rotateX( (float) -Math.toDegrees(Angle) );
					Cam.getMatrix(Mat);

					Mat.preTranslate(-Cx, 0);
					Mat.postTranslate(Cx, 0);

					Mat.postConcat(canvas.getMatrix());
					canvas.setMatrix(Mat);

				}

				//draw it
				child.draw(canvas);

				//rollback for next iteration
				canvas.restore();

				Cam.restore();
			}
		}


	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int ChildCount = getChildCount() ;
		if(ChildCount > 0)
		{
			// With a 400 by 800 view and 4 children, each child is 200 wide and 200 high with a 50
			// margin, so the cycle TotChildHeight is 1000, taller than the view, which is why
			// children wrap.
			ChildWidth = (r - l) / 2 ;
			ChildHeight = (b - t) / ChildCount;
			MarginHeight = ChildHeight / ChildCount ;

			TotChildHeight = (ChildHeight + MarginHeight) * ChildCount ; 
			

			LayoutChildren(r - l, b - t);
		}
	}

	@Override
	protected void onUpdateScroll(long DeltaTime_ms)
	{
		// Velocity is per second, so 500 over a 16 ms frame moves 8 pixels.
		SetNewScrollY(ScrollY + (int)(GetYScrollVelocity()*DeltaTime_ms / 1000.0f));
		return;
	}

	@Override
	protected void onUpdateScroll(int DeltaX, int DeltaY)
	{
		SetNewScrollY(ScrollY + DeltaY);
		return;
	}

	@Override
	protected boolean IsFlingMotion()
	{
		return Math.abs(GetYScrollVelocity()) > 10 ;
	}


	private   void LayoutChildren( int Width, final int Height)
	{
		final int ChildCount = getChildCount() ;

		// Every child sits at a fixed 10 pixel left offset.
		int ChildX = 10 ;
		int ChildY = 0 ;
		if (ChildCount > 0)
		{
			for (int i  = 0 ; i < ChildCount ; ++i)
			{
				ChildY = ( (ChildHeight + MarginHeight) * i ) + ScrollY ;

				// A child wholly above the top moves one cycle down, one below the view moves one
				// cycle up: with a 250 step, 4 children and ScrollY -600, child 0 goes from -600
				// to 400.
				if(ChildHeight + ChildY < 0)		ChildY =( ( (  i + ChildCount) * ( ChildHeight + MarginHeight) ) + ScrollY ) ;
				else if(ChildY > Height)			ChildY =( ( (  i - ChildCount) * ( ChildHeight + MarginHeight) ) + ScrollY ) ;

				getChildAt(i).layout(ChildX, ChildY, ChildX + ChildWidth, ChildHeight + ChildY);
			}//for each child
		}//if has non zero children
	}



	private void SetNewScrollY(int NewScrollY)
	{
		// Keeps ScrollY inside one cycle, sign kept: with a cycle of 800, 1000 gives 200 and -900
		// gives -100. Without children there is no cycle.
		ScrollY = TotChildHeight == 0 ? 0 : NewScrollY - (NewScrollY / TotChildHeight)*TotChildHeight ;
		LayoutChildren(getWidth() , getHeight());
	}

}
