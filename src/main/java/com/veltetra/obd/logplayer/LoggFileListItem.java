/*
 * Draws one list row with a file name stacked above a smaller size text and a recycle-bin icon at
 * the right end. CalcLayout recomputes the icon square and the left margin from the row size, and
 * both onSizeChanged and onLayout call it. dispatchDraw and onTouch both read that square, so a
 * layout pass must run before the row is drawn or touched. A press that goes down and comes up
 * inside the icon calls the delete listener with the row's ID, and the icon is tinted while it is
 * held.
 */
package com.veltetra.obd.logplayer;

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

public class LoggFileListItem extends ViewGroup implements View.OnTouchListener
{
	/**
	 * Stays -1 until the adapter binds a position via SetID.
	 */
	private int						ID				= -1;
	private boolean					DeletePressed	= false;
	private Rect					DeleteIcon		= null;
	private int						Margin			= 0;
	private TextStyleTextView		NameV			= null;
	private TextStyleTextView		SizeV			= null;
	private IDeleteListener			DeleteListener	= null;

	public LoggFileListItem(Context context)
	{
		super(context);
		int FontSize = 20;
		NameV = new TextStyleTextView(context, null);
		NameV.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
		NameV.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		SizeV = new TextStyleTextView(context, null);
		// The size text uses GoldenCut's large part of the name's 20 sp, so it scales with
		// FontSize.
		SizeV.setTextSize(TypedValue.COMPLEX_UNIT_SP, GoldenCut.GetLargePart(FontSize));
		SizeV.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(NameV);
		addView(SizeV);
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
	public void SetFileName(String Text)
	{
		NameV.setText(Text);
	}
	public void SetFileSize(String Text)
	{
		SizeV.setText(Text);
	}
	public void SetOnDeleteListener(IDeleteListener Listener)
	{
		DeleteListener = Listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int W = r - l;
		int H = b - t;
		CalcLayout(W, H);
		int TH = NameV.getMeasuredHeight();
		int SH = SizeV.getMeasuredHeight();
		// Centers the two stacked texts vertically; with H 100, TH 40 and SH 24, VerMargin is 18.
		int VerMargin = (H - (TH + SH)) / 2;
		// Both texts end at the icon's left edge so they never run under it.
		NameV.layout(Margin, VerMargin, DeleteIcon.left, VerMargin + TH);
		// The size text is indented by half its own height beyond the name's margin.
		SizeV.layout(Margin + SH / 2, VerMargin + TH, DeleteIcon.left, VerMargin + TH + SH);

	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// Both children are measured with the parent's specs; the row takes the spec width and the
		// sum of the two heights.
		NameV.measure(widthMeasureSpec, heightMeasureSpec);
		SizeV.measure(widthMeasureSpec, heightMeasureSpec);
		int Height = NameV.getMeasuredHeight() + SizeV.getMeasuredHeight();
		setMeasuredDimension(width, Height);

	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		CalcLayout(w, h);
	}

	private void CalcLayout(int Width, int Height)
	{

		// The margin is half of GoldenCut's small part of the height, and the icon is a square of
		// side Height minus two margins, inset one margin from the top and right. With a margin of
		// 10 on a 300 by 80 row, Size is 60 and the square's left edge is 230.
		Margin = GoldenCut.GetSmallPart(Height) / 2;
		int Size = Height - (Margin * 2);
		DeleteIcon = new Rect(0, 0, Size, Size);
		DeleteIcon.offsetTo((Width - Size) - Margin, Margin);

	}
	@Override
	protected void dispatchDraw(Canvas C)
	{
		// Children are drawn first so the icon lands on top, and the clip keeps the tint inside
		// the icon square.
		super.dispatchDraw(C);
		C.save();
		try
		{
			C.clipRect(DeleteIcon);
			if (DeletePressed)
				C.drawColor(0x800000FF);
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
			// Only down and up are handled; other actions leave DeletePressed unchanged and return
			// false.
			int X = (int) event.getX();
			int Y = (int) event.getY();
			if (DeleteIcon.contains(X, Y))
			{
				// delete fires when a press on the icon is released on the icon
				boolean WasPressed = DeletePressed;
				DeletePressed = Action == MotionEvent.ACTION_DOWN;
				invalidate();
				// Fires only on an up that follows a down inside the icon: the down sets
				// DeletePressed, and the up clears it while WasPressed is still true.
				if ((DeleteListener != null) && (WasPressed && !DeletePressed))
					DeleteListener.onDeletePressed(ID);
				Rtn = true;
			}
			else
			{
				// Touches outside the icon clear the pressed look and return false, so the list
				// still receives them.
				DeletePressed = false;
				invalidate();
			}
			break;
		}
		return Rtn;
	}
}
