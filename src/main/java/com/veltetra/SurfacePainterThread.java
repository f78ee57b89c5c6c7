/*
 * Redraws a set of SurfaceViews from one background thread. Views are queued by AttachSurface and
 * DetachSurface under each queue's own lock and only enter or leave the drawn lists between frames
 * on the render thread, so those lists are touched by that thread alone while it runs. Each pass
 * sleeps 10 ms, or 100 ms once paused, logs a frame rate and draws every view into its holder's
 * locked canvas. The first attach starts the thread, and StopRender ends it and clears all lists.
 */
package com.veltetra;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.veltetra.ui.performancetools.FPSLogger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SurfacePainterThread extends Thread
{ 
	/**
	 * Parallel lists: the holder at each index belongs to the view at the same index in Panel.
	 */
	private ArrayList<SurfaceHolder> SurfaceHolders = new ArrayList<SurfaceHolder>();
	private ArrayList<SurfaceView>   Panel = new ArrayList<SurfaceView>();
	
	private ArrayList<SurfaceView> PendingAdd    = new ArrayList<SurfaceView>();
	private ArrayList<SurfaceView> PendingRemove = new ArrayList<SurfaceView>();	
	private boolean Isrunning = false;	
	/**
	 * Set from other threads and read on each pass by run.
	 */
	private AtomicBoolean PauseRender = new AtomicBoolean();
	
	public SurfacePainterThread()
	{
		super.setName("GraphicsUpdater");
		super.setPriority(4);
		PauseRender.set(false);
	}
	
	public void PauseRender()
	{
		PauseRender.set(true);
	}
	
	public void ResumeRender()
	{
		PauseRender.set(false);
	}
	
	public void StopRender()
	{
		try
		{
			Isrunning = false;
			this.interrupt();
			// The interrupt breaks the sleep so join returns promptly; the lists are cleared only
			// after the thread has ended.
			this.join();
		}
		catch(InterruptedException e)
		{}
		
		SurfaceHolders.clear();

		Panel.clear();

		PendingAdd.clear();
		PendingRemove.clear();		
	}
		
	public void AttachSurface(SurfaceView V)
	{													
		synchronized(PendingAdd)
		{
			PendingAdd.add(V);			
		}
		
		if(Isrunning == false)
		{
			Isrunning = true;				
			this.start();
		}
	}

	public void DetachSurface(SurfaceView V)
	{				
		synchronized(PendingRemove)
		{
			PendingRemove.add(V);			
		}		
	}	
	
	@Override
	public void run() 
	{ 
		SurfaceHolder holder = null;			
		Canvas c = null;
		long CurrentTime = 0;
		long LastTime = SystemClock.uptimeMillis();
		int SleepTime_ms = 10;
		int Before = 0;
		int After = 0;
		
		try
		{
			while(Isrunning)
			{
				c = null;			
				sleep(SleepTime_ms);
				
				if(PauseRender.get())
				{
					SleepTime_ms = 100;
					continue;
				}
				else
				{
					SleepTime_ms = 10;
				}
				
				CurrentTime = SystemClock.uptimeMillis();
				// Frame rate from the gap since the last pass, plus one so the divisor is never
				// zero: a 15 ms gap logs 1000/16 = 62.
				FPSLogger.getLogger().addFPSCnt((int) (1000/(CurrentTime-LastTime+1)));
				LastTime = CurrentTime;
				
				// Walks backward so removing index i leaves the indexes still to visit unchanged.
				for(int i=SurfaceHolders.size()-1; i>=0; i--)
				{
					try
					{
						holder     = SurfaceHolders.get(i);					
						c = holder.lockCanvas(null);
						
						if(c  != null)
						{
							Before = c.getSaveCount();
							Panel.get(i).draw(c);
							After  = c.getSaveCount();
							
							//The draw unbalanced the save/restore counters
							if(Before != After)
							{
								//The protective strategy is to attempt a second draw
								Panel.get(i).draw(c);
							}
						}
						else
						{
							//A null canvas from lockCanvas means this surface can't be drawn anymore, so it is dropped.
							SurfaceHolders.remove(i);
							Panel.remove(i);
						}
					}
					finally
					{
						if (c != null)
						{
							holder.unlockCanvasAndPost(c);
						}
					}
				}
				
				//New Surfaces may be added
				if(PendingAdd.size()>0)
				{
					synchronized(PendingAdd)
					{
						for(int i=0; i<PendingAdd.size(); i++)						
						{
							SurfaceHolders.add(PendingAdd.get(i).getHolder());
							Panel.add(PendingAdd.get(i));							
						}
						
						PendingAdd.clear();
					}										
				}
				
				//Old Surfaces may be removed
				if(PendingRemove.size()>0)
				{
					synchronized(PendingRemove)
					{
						for(int i=0; i<PendingRemove.size(); i++)
						{
							// Removal by object works whatever index the view has by now.
							SurfaceHolders.remove(PendingRemove.get(i).getHolder());
							Panel.remove(PendingRemove.get(i));
						}
						
						PendingRemove.clear();
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			
		}			
	}	
}
