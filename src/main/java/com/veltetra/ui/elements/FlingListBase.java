/*
 * A ViewGroup base that turns raw touches into scroll steps and, after a lift, into a timed fling.
 * Events reach HandleMotionEvent through the group's onTouchEvent, through onInterceptTouchEvent,
 * which still lets children get the event, and through ChildTouchListener for listeners set on
 * children. A down opens a VelocityTracker, each move reports the pixel change since the last
 * point to onUpdateScroll(dx, dy), and an up stores the velocity in pixels per second. If
 * IsFlingMotion then agrees, a Runnable calls onUpdateScroll(ms) about every 10 ms until the fling
 * field is cleared.
 */
package com.veltetra.ui.elements;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

public abstract  class FlingListBase extends ViewGroup {
	private Point LastTouchPt = new Point();
	private VelocityTracker VelTracker = null;
	private float YScrollVelocity_pps = 0;   //Vertical scrolling velocity
	private float XScrollVelocity_pps = 0;   //Horizontal scrolling velocity
	protected Paint P = new Paint(); //convenience member
	protected Runnable FlingRunnable = null;

	
	/**
	 * Returns false so the child still handles the touch after the group has seen it.
	 */
	class ChildTouchListener implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        onTouchEvent(event);
			return false;  
		}	
	}
	
	
	public FlingListBase(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LastTouchPt = null;
		VelTracker = null;
		P = null;
		FlingRunnable = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Made again for a list that comes back after a detach; the tracker and the fling are
		// made on demand.
		LastTouchPt = new Point();
		P = new Paint();
	}

	
	//Implement Derived interface
	protected abstract boolean IsFlingMotion();             //should a touch+up cause a fling motion
	protected abstract void onUpdateScroll(int dx, int dy); //Provide number of pixels to scroll (Positive or negative)
	protected abstract void onUpdateScroll(long dMS);       //Called every 10MS required when FlingMotion is true.
	
	//These should be overridden to provide additional actions
	//Tracker is always initialized
	protected void StartTracker(MotionEvent event){}
	protected void UpdateTracker(MotionEvent event){}
	protected void EndTracker(){}
	
	
	//Public Stuff
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		HandleMotionEvent(event);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		HandleMotionEvent(event);
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int Cnt = getChildCount();
		// Under UNSPECIFIED the 100 is ignored and each child takes whatever size it asks for; the
		// group's own size still comes from super.onMeasure.
		int WSpec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.UNSPECIFIED);
		int HSpec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < Cnt; i++) {
			View child = getChildAt(i);
			child.measure(WSpec, HSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	//Getters
	protected float GetXScrollVelocity(){ return XScrollVelocity_pps; };
	protected float GetYScrollVelocity(){ return YScrollVelocity_pps; };
	protected Point GetLastTouchPoint(){return LastTouchPt;};

	//Private  Stuff

	
	private void HandleMotionEvent(MotionEvent event)
	{

		// The action is compared unmasked, so only plain down, up and move match; cancel and
		// multi-pointer actions fall through and are ignored.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			//Do the TouchDown
			onTouchDown(event);
			break;

		case MotionEvent.ACTION_UP:
			//Do OnEndTouch
			onEndTouch(event);
			break;

		case MotionEvent.ACTION_MOVE:
			//Do OnMove
			onMove(event);
			break;
		}
	}


	private void UpdateLastTouchPoint(MotionEvent event)
	{
		LastTouchPt.x = (int) event.getX();
		LastTouchPt.y = (int) event.getY();
	}


	private void onTouchDown(MotionEvent event)
	{
		// Clearing the field stops any running fling, because its next tick sees null and does not
		// post itself again.
		FlingRunnable = null;
		doStartTracker(event);
		UpdateLastTouchPoint(event);
	}


	private void onMove(MotionEvent event)
	{
			doUpdateTracker(event);
			// The last point is kept truncated to int, so with a previous x of 120.7 stored as 120
			// and a new x of 118.2, dx is (int)(-1.8) = -1.
			onUpdateScroll((int)(event.getX() - LastTouchPt.x), (int)(event.getY() - LastTouchPt.y));
			UpdateLastTouchPoint(event);
	}

	private void onEndTouch(MotionEvent event)
	{
		doEndTracker();
		if (IsFlingMotion())
		{
			startFlingRunnable();
		}
	}


	private void doStartTracker(MotionEvent event)
	{
		VelTracker = VelocityTracker.obtain();
		VelTracker.addMovement(event);
		StartTracker(event);
	}


	private void doUpdateTracker(MotionEvent event)
	{
		VelTracker.addMovement(event);
		UpdateTracker(event);
	}


	private void doEndTracker()
	{
		// Units of 1000 make the velocity come out in pixels per second.
		VelTracker.computeCurrentVelocity(1000);
		XScrollVelocity_pps = VelTracker.getXVelocity();
		YScrollVelocity_pps = VelTracker.getYVelocity();
		// The tracker goes back to the pool here, and the next down obtains a new one.
		VelTracker.recycle();
		EndTracker();
	}


	private void startFlingRunnable()
	{
		// The runnable is created only when none exists; post queues it on the view's UI thread.
		if (FlingRunnable == null)
		{
			FlingRunnable = new Runnable() {
				long LastTick = 0;
				@Override
				public void run() {
					long now = SystemClock.uptimeMillis();
					long Diff = 0;
					// The first tick has no earlier time and reports 0 ms; later ticks report the
					// real gap, for example 12 for runs at 5000 and 5012.
					if (LastTick > 0)
					{
						Diff = now - LastTick;
					}
					LastTick = now;		
					onUpdateScroll(Diff);
					if (FlingRunnable != null)
					{
						postDelayed(this, 10);
					}
				}
			};

		}
		//Kick of the Fling
		post(FlingRunnable);
	}



}
