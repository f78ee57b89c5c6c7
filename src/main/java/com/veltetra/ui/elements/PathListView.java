/*
 * Places children along a closed path made of an elliptical arc plus straight segments, and
 * strokes that path in red beneath them. onLayout sizes the children, then CalculatePath builds
 * MovePath and measures its length PathLen with PathMeasure, then LayoutChildren centres each
 * child at a distance along the path. Scroll updates pass through UpdateScroll, which wraps
 * ScrollY by the children's total length and lays the children out again. Pos and PM are shared
 * scratch state for GetPos.
 */
package com.veltetra.ui.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class PathListView extends FlingListBase 
{
	//path around which items are set
	int 	Radius			= 0 ;
	int 	CircleX			= 0 ; //center of circle coordinate
	int 	CircleY			= 0 ; //center of circle coordinate
	int 	ChildWidth		= 0 ;
	int 	ChildHeight		= 0 ;
	int 	MarginHeight	= 0 ;
	float	XAxis			= 0 ;
	float	YAxis			= 0 ;
	float	PathLen			= 0 ;
	int 	TotChildLen		= 0 ;

	/**
	 * Receives the x and y from GetPos for the child being placed.
	 */
	float[] Pos				= new float[2] ;
	int 	ScrollY			= 0 ;

	Point 				Pt				= new Point() ;

	Path				MovePath		= new Path() ;;
	PathMeasure			PM				= new PathMeasure() ;

	public PathListView(Context context) 
	{
		super(context );
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		onDraw(canvas);
		// Drawing the path first leaves it underneath the children.
		super.dispatchDraw(canvas);
	}

	@Override
	public void onDraw(Canvas C )
	{
		P.setColor(Color.RED);
		P.setStyle(Paint.Style.STROKE);

		C.drawPath(MovePath, P);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int ChildCount = getChildCount() ;
		if(ChildCount > 0)
		{
			ChildWidth		= (r - l) / 2 ;
			// A 900 high view gives 300 high children, a 30 margin and a 330 step.
			ChildHeight		= (b - t) / 3;
			MarginHeight	= ChildHeight / 10 ; 

			TotChildLen		= getChildCount() * (ChildHeight + MarginHeight) ; 

			CalculatePath( r - l , b - t ) ;
			LayoutChildren(r - l, b - t);
		}
	}

	@Override
	protected void onUpdateScroll(long Diff_ms)
	{
		UpdateScroll(ScrollY + (int)(GetYScrollVelocity()*Diff_ms / 1000.0f) ) ;
	}

	@Override
	protected void onUpdateScroll(int DeltaX, int DeltaY)
	{
		UpdateScroll(ScrollY + DeltaY) ;
	}

	@Override
	protected boolean IsFlingMotion()
	{
		return Math.abs(GetYScrollVelocity()) > 10 ;
	}

	private void CalculatePath(int Width , int Height)
	{

		{
			// With a 330 step this is 2.5 * 330 / sin(45 degrees), about 1166.
			Radius = (int) (2.5 * (ChildHeight + MarginHeight) / (Math.sin(Math.PI / 4))) ; 
				
			// The ellipse's left edge is CircleX - XAxis = ChildWidth/2 + MarginHeight, so a child
			// centred on the leftmost arc point starts MarginHeight from the left.
			CircleX	= ChildWidth + MarginHeight + Radius ;
			CircleY = Height / 2 ;



			XAxis = Radius + (ChildWidth / 2) ;
			YAxis = Radius + (ChildHeight / 2);

			float TopAngle = (float) Math.toDegrees(GetTopVisibleAngle());
			float BottomAngle = (float) Math.toDegrees(GetBottomVisibleAngle()) ;

			RectF ElipseR = new RectF(0,0,XAxis*2,YAxis*2);
			// Moves the bounds so the ellipse is centred on (CircleX, CircleY).
			ElipseR.offset(CircleX-ElipseR.centerX(), CircleY-ElipseR.centerY());

			MovePath.reset() ;

			// Past 90 degrees the arc runs between the top and bottom crossings and the path
			// closes far right, 100 beyond the hidden child centres; otherwise the complementary
			// sweep is used with relative legs.
			if(TopAngle > 90)
			{
				MovePath.addArc(ElipseR, -TopAngle, -(BottomAngle - TopAngle) );
				MovePath.lineTo(TotChildLen + Width, GetBottomInvicibleCenterY() + 100);
				MovePath.lineTo(TotChildLen + Width, GetTopInvicibleCenterY() - 100);
			}
			else
			{
				MovePath.addArc(ElipseR, -TopAngle, 360 - (BottomAngle - TopAngle) );
				MovePath.rLineTo(-2*Width, 0) ;
				MovePath.rLineTo(0, 2*Height) ;
				MovePath.rLineTo(0, getChildCount() * (ChildHeight + MarginHeight)) ;
			}
			MovePath.close();

			// Forcing closure makes PathLen include the closing segment, the length GetPos wraps
			// by.
			PM.setPath(MovePath, true);

			PathLen = PM.getLength() ;

		}
	}

	private int GetTopInvicibleCenterY()
	{
		// Centre height at which a child lies just fully above the view.
		return  (-(ChildHeight/2)-1);
	}

	private int GetBottomInvicibleCenterY()
	{
		return getHeight() + (ChildHeight/2) +1 ;

	}

	private float GetTopVisibleAngle()
	{
		float Angle = 0 ;
		if(CircleY - Radius >= 0)
		{
			Angle =(float)( Math.PI ) ;
		}
		else
		{
			// The angle where the ellipse meets the hidden-centre line, mirrored to PI minus it
			// when the circle's left edge falls inside the view.
			double TopAngle = Math.asin((CircleY - (GetTopInvicibleCenterY())) / YAxis) ;

			if (CircleX - Radius >= 0 && CircleX - Radius < getWidth())
			{
				TopAngle = Math.PI - TopAngle ;
			}
			
			Angle = (float) TopAngle ;
		}

		return Angle ;
	}

	private float GetBottomVisibleAngle()
	{
		float Angle = 0 ;
		if(CircleY + Radius <= getHeight())
		{
			Angle = (float) ( 3 *  (Math.PI / 2));
		}
		else
		{
			double BottomAngle = ((Math.asin((GetBottomInvicibleCenterY() - CircleY )  / YAxis))) ;
			
			if (CircleX - Radius >= 0 && CircleX - Radius < getWidth())
			{
				BottomAngle+= (Math.PI );
			}
			else
			{
				BottomAngle = (2*Math.PI - BottomAngle);
			}

			Angle = (float) BottomAngle ;
		}

		return Angle ;

	}

	private void UpdateScroll(int NewScroll)
	{
		ScrollY = NewScroll ;

		//keep the scroll position within one full cycle of children; without children there is no cycle
		ScrollY = TotChildLen == 0 ? 0 : ScrollY % TotChildLen ;
		
		LayoutChildren(getWidth(), getHeight());
	}

	private   void LayoutChildren(final int Width, final int Height)
	{

		final int ChildCount = getChildCount() ;
		if (ChildCount > 0)
		{

			Rect  R = new Rect(0 , 0, ChildWidth, ChildHeight) ;

			int Step = ChildHeight + MarginHeight ;
			float Dist = 0 ;
			for (int i  = 0 ; i < ChildCount ; ++i)
			{

				Dist = ScrollY + (i * Step) ;
				GetPos(Dist , Pos) ;

				if(Pos[1] + (ChildHeight/2) < 0 )
				{
					// A child above the view is tried one whole cycle further along the path.
					Dist = ScrollY + ((i + ChildCount)  * Step) ;

					if(Dist < 0)
					{
						// Still negative means adding whole cycles: -1500 with a 1320 cycle gives
						// Times 2 and Dist 1140.
						int Times =  (int) ((-Dist / (ChildCount * Step)) + 1);
						Dist += (Times * ChildCount*Step);
					}

					GetPos(Dist, Pos);

				}
				else if(Pos[1] - (ChildHeight/2) > Height )
				{
					// A child below the view is taken one cycle back along the path.
					Dist = ScrollY - ((ChildCount - i)  * Step) ;
					GetPos(Dist, Pos);
				}

				// R.centerX() - R.left is half the child width, so the rect's centre lands on the
				// path point.
				R.offsetTo(	(int) (Pos[0] - (R.centerX()- R.left)) , 
							(int) (Pos[1] - (R.centerY()- R.top)) ) ;
				
				getChildAt(i).layout(R.left, R.top, R.right , R.bottom );

			}//for each child
		}//if has non zero children
	}

	//wraps Dist into the path length and returns the point on the path
	private void GetPos(float Dist , float[] P)
	{
		while(Dist < 0)
		{
			Dist+= PathLen ;
		}

		while (Dist > PathLen)
		{
			Dist-=PathLen;
		}

		// Only the position is wanted, so no tangent array is passed.
		PM.getPosTan(Dist, P, null); 
	}


}
