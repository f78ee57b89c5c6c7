package com.renvoro;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reuses SocketMessage objects so that each message does not allocate a new one.
 */
public class SocketMessagePool
{
	private ReentrantLock Lock = new ReentrantLock();
	private ArrayList<SocketMessage> MessagePool = new ArrayList<SocketMessage>();
	private int AquiredCnt = 0;
	private int ReuseCnt = 0;
	private int PoolCnt = 0;
		
	/*
	 * Acquire message
	 */
	public SocketMessage AcuireMessage(byte[] Msg, int Len)
	{
		// The counters are statistics only and are updated outside the lock.
		AquiredCnt++;		
		
		SocketMessage M = null;
		// The size is read outside the lock, so it is read again under the lock.
		if(MessagePool.size() > 0)
		{
			Lock.lock();
			try
			{
				ReuseCnt++;
				
				// Make sure that the list is small
				if(MessagePool.size() > 50)
					while(MessagePool.size() > 50)
						MessagePool.remove(0);
				
				if(MessagePool.size() > 0)
					M = MessagePool.remove(0);
			}
			finally
			{
				Lock.unlock();
			}	
		}
		if(M == null)
		{
			PoolCnt++;
			M = new SocketMessage(this);
		}
		M.InitMessage(Msg, Len);
		return M;
	}
	
	// Will only be called from socket message
	public void ReturnMessage(SocketMessage M)
	{
		Lock.lock();
		try
		{
			MessagePool.add(M);
		}
		finally
		{
			Lock.unlock();
		}
	}
}
