package com.CydaLin.pid.custom;

import com.CydaLin.interfaces.IPIDSubscriber;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

//Base class to perform custom calculations for custom PIDs

public abstract class CustomPIDHandler implements IPIDSubscriber
{
	ReentrantLock SubcriberLock = new ReentrantLock();
	ArrayList<IPIDSubscriber> Subscribers = new ArrayList<IPIDSubscriber>();
	
	int Mode = 1;
	int CustomPID = 0;
	boolean UseSecondValue = false;
	
	/**
	 * Mode is always 1 here, so handlers are told apart by the custom PID only.
	 */
	public CustomPIDHandler(int CustomPID, boolean UseSecondValue)
	{
		this.CustomPID = CustomPID;
		this.UseSecondValue = UseSecondValue;
	}
	
	public final boolean IsEqual(int mode, int Id)
	{
		return this.Mode == mode && this.CustomPID == Id;
	}
	
	//Registers subscriber to the PID values from this handler
	public final void AddSubscriber(IPIDSubscriber subscriber)
	{
		// Each subscriber is held at most once, so a repeated add has no effect and one remove
		// detaches it fully.
		try
		{
			SubcriberLock.lock();
			if (!Subscribers.contains(subscriber))
				Subscribers.add(subscriber);
		}
		finally
		{
			SubcriberLock.unlock();
		}
	}
	
	//Un-Registers subscriber from the PID values from this handler
	public final boolean RemoveSubscriber(IPIDSubscriber subscriber)
	{
		try
		{
			SubcriberLock.lock();
			return Subscribers.remove(subscriber);
		}
		finally
		{
			SubcriberLock.unlock();
		}
	}
	
	/**
	 * The count is read without taking the lock, so it can be out of date while another thread is
	 * adding or removing.
	 */
	public final boolean IsEmpty()
	{
		return Subscribers.size() == 0;
	}
	
	//Inherited classes must use this function to signal new values
	protected void SignalValueChange(float Val1, float Val2) //Sends the new (processed) value to all subscribers
	{
		// The lock is held for the whole loop, so subscribers added or removed during a broadcast
		// wait until every subscriber has been notified.
		try
		{
			SubcriberLock.lock();
			int Cnt = Subscribers.size();
			for (int i = 0; i < Cnt; i++)
				Subscribers.get(i).OnNewValue(Mode, CustomPID, UseSecondValue, Val1, Val2);
		}
		finally
		{
			SubcriberLock.unlock();
		}
	}
}
