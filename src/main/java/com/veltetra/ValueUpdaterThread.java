/*
 * A single shared thread that every 100 ms gives each attached gauge a random value from 0 up to
 * but not including 100, stamped with the current uptime. Gauges are queued by AttachGauge and
 * DetachGauge under each queue's own lock and merged into the live list between passes, with
 * duplicates skipped; the first attach starts the thread.
 */
package com.veltetra;

import android.os.SystemClock;

import com.veltetra.gauge.Gauge;

import java.util.ArrayList;

public class ValueUpdaterThread extends Thread 
{	
	/**
	 * Created when the class loads; the private constructor makes this the only instance.
	 */
	public static ValueUpdaterThread theValueUpdateThread = new ValueUpdaterThread();
	private ArrayList<Gauge>           Gauges              = new ArrayList<Gauge>();	
	private ArrayList<Gauge>           PendingAdd          = new ArrayList<Gauge>();
	private ArrayList<Gauge>           PendingRemove       = new ArrayList<Gauge>();
	private boolean     IsRunning = false;
	
	private ValueUpdaterThread()
	{
		super.setName("ValueUpdateThread");
	}
	
	public static ValueUpdaterThread getUpdater()
	{
		return theValueUpdateThread; 
	}
	
	public void AttachGauge(Gauge G)
	{					
		synchronized(PendingAdd)
		{
			PendingAdd.add(G);
		}
		
		if(IsRunning == false)
		{
			IsRunning = true;				
			this.start();
		}
	}
	
	public void DetachGauge(Gauge G)
	{				
		synchronized(PendingRemove)
		{
			PendingRemove.add(G);
		}		
	}
	
	public void run()
	{
		int i = 0;
		
		while(IsRunning)
		{
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				// An interrupt is printed, and the loop goes on with the next pass.
				e.printStackTrace();
			}
						
			if(Gauges.size() > 0)
			{
				for(i =0; i<Gauges.size(); i++)
				{
					float Val = (float) (Math.random()*100);
					Gauges.get(i).SetValue(Val, SystemClock.uptimeMillis());
				}				
			}
						
			if(PendingAdd.size() > 0)
			{
				synchronized(PendingAdd)
				{
					for(i =0; i<PendingAdd.size(); i++)
					{
						Gauge G = PendingAdd.get(i);
						if(Gauges.contains(G) == false)
						{
							Gauges.add(G);
						}
					}
					
					PendingAdd.clear();
				}
			}
			
			if(PendingRemove.size() > 0)
			{
				synchronized(PendingRemove)
				{
					for(i =0; i<PendingRemove.size(); i++)
					{						
						Gauges.remove(PendingRemove.get(i));
					}
					
					PendingRemove.clear();
				}
			}			
		}
	}	
}
