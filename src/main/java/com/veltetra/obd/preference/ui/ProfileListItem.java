/*
 * Draws one profile row: a text view between a left active-indicator circle and a right
 * recycle-bin icon, both square and sized from the row height. Layout computes the two icon
 * rectangles and places the text between them, and dispatchDraw paints the icons over the
 * children. The row's own touch listener tracks a press on the bin. When that press is released
 * inside the bin, it reports the row's ID to an IDeleteListener.
 */
package com.veltetra.obd.preference.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenix.useful.GoldenCut;
import com.veltetra.R;
import com.veltetra.general.interfaces.IDeleteListener;
import com.jalnenix.ui.widgets.TextStyleTextView;
import com.jalnenix.ui.widgets.helpers.DrawableCache;

public class ProfileListItem extends ViewGroup implements View.OnTouchListener
{
	private int   					ID = -1;
	private boolean					DrawActiveIcon = false;
	private boolean					DeletePressed = false;
	private Rect						DeleteIcon = null;
	private Rect						ActiveIcon = null;
	private int							Margin = 0;
	private TextStyleTextView	TV = null; 
	private IDeleteListener DeleteListener = null;

	
	public ProfileListItem(Context context)
	{
		super(context);
		TV = new TextStyleTextView(context, null);
		TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		TV.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT ,
				  	ViewGroup.LayoutParams.WRAP_CONTENT ));
		
		addView(TV);
		addTouchListener();
	}

	private void addTouchListener()
	{
		setOnTouchListener(this);
	}

	public int GetID()
	{
		return ID;
	}

	public void SetID(int iD)
	{
		ID = iD;
	}
	
	public String GetText()
	{
		return (String) TV.getText();
	}

	public void SetText( String text)
	{
		TV.setText(text);
	}
	
	
	
	public void SetOnDeleteListener( IDeleteListener Listener )
	{
		DeleteListener = Listener;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int W = r-l;
		final int H = b-t;
		// Recomputed here as well as in onSizeChanged because the icon rectangles start null and
		// are read just below.
		CalcLayout(W, H);
		int TH = TV.getMeasuredHeight();
		// Centres the text vertically; e.g. a 100 px row with 60 px text gets 20 px above and
		// below.
		int VerMargin = (H - TH) / 2;
		TV.layout(ActiveIcon.right, VerMargin, DeleteIcon.left, H-VerMargin);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
		TV.measure(widthMeasureSpec, heightMeasureSpec);
		width = 720;
		setMeasuredDimension(width, TV.getMeasuredHeight());
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		CalcLayout(w,h);
	}
	
	

	private void CalcLayout(int Width, int Height)
	{
		Margin = GoldenCut.GetSmallPart(Height) / 2;
		// Icons are squares filling the height minus a margin on each side. E.g. if the margin is
		// 10 for a 100 px high, 720 px wide row, Size is 80. The bin then spans x 630–710 and the
		// indicator x 10–90, both at y 10–90.
		final int Size = Height-2*Margin;
		DeleteIcon = new Rect(0,0,Size,Size);
		DeleteIcon.offsetTo( Width-Size-Margin, Margin);
		ActiveIcon = new Rect(DeleteIcon);
		ActiveIcon.offsetTo( Margin, Margin);
	}

	
	
	
	@Override
	protected void dispatchDraw(Canvas C)
	{
		super.dispatchDraw(C);
		// Saved so that the clip to the bin square affects only these icons; finally undoes it
		// even if drawing throws.
		C.save();
		try
		{
			if (DrawActiveIcon)
			{
				Drawable D = DrawableCache.Instance().GetDrawable(R.drawable.circle);
				D.setBounds(ActiveIcon);
				D.draw(C);
			}
			// The clip confines the pressed tint from drawColor to the bin square instead of the
			// whole row.
			C.clipRect( DeleteIcon );
			if (DeletePressed)
			{
				C.drawColor(0x800000ff);
			}
			Drawable D = DrawableCache.Instance().GetDrawable(R.drawable.recyclebin);
			D.setBounds(DeleteIcon);
			D.draw(C);
		}
		finally
		{
			C.restore();
		}
		
		
	
	}
	
	

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean Rtn = false;
		int Action = event.getActionMasked();
		switch (Action)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				int X = (int)event.getX();
				int Y = (int)event.getY();
				if (DeleteIcon.contains(X, Y))
				{
					boolean WasPressed = DeletePressed;
					// A delete needs both down and up inside the bin: down sets DeletePressed, and
					// the following up inside it clears the flag and fires the listener.
					DeletePressed = (Action == MotionEvent.ACTION_DOWN);
					invalidate();
					if (DeleteListener != null)
					{
						if (WasPressed && !DeletePressed)
						{
							DeleteListener.onDeletePressed(ID);
						}
					}
					// Only touches on the bin are consumed; all others return false.
					Rtn = true;
				}
				else
				{
					// Leaving the bin cancels the press, so a later up inside it without a fresh
					// down does not delete.
					DeletePressed=false;
					invalidate();
				}
				break;
			default:
		}
		
		return Rtn;
	}


	public void SetActiveIndicator(boolean Set)
	{
		// Nothing invalidates here, so the indicator appears or disappears on the next redraw.
		DrawActiveIcon = Set;
	}

	
	
	
}
