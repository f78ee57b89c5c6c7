/*
 * Holds one pooled message of up to 512 bytes with an atomic reference count. When the count drops
 * to zero, the message puts itself back into the pool it came from for reuse.
 */
package com.renvoro;

import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketMessage
{
	// Backtrack to stored message pool
	private SocketMessagePool Pool = null;
	
	// The core information
	private byte[] Buf = new byte[512];
	private int Len = 0;
	
	// The core reference counter turned atomic
	private AtomicInteger RefCnt = new AtomicInteger();
	
	public SocketMessage(SocketMessagePool P)
	{
		Pool = P;
	}
	
	public int GetMessageLength()
	{
		return Len;
	}
	
	public void CopyMessage(byte[] Copy) throws InvalidParameterException
	{
		DoCopyMessage(Copy, false);
	}
	
	public int CopyAndDisposeMessage(byte[] Copy) throws InvalidParameterException
	{
		return DoCopyMessage(Copy, true);
	}
	
	public void InitMessage(byte[] Msg, int Len_) throws InvalidParameterException
	{
		if(Msg == null)
			throw new InvalidParameterException("Inparam buffer is null");
		// A length of 512 fits; 513 throws before any byte is copied, leaving the previous content
		// and Len unchanged.
		if((Len_ < 0) || (Len_ > Buf.length))
			throw new InvalidParameterException("Inparam Len invalid");
		System.arraycopy(Msg, 0, Buf, 0, Len_);
		Len = Len_;	
	}
	
	public void AddRef()
	{
		RefCnt.incrementAndGet();
	}
	
	public void DisposeMessage()
	{
		// Only the call that brings the count to exactly zero returns the message. The count is
		// never reset on reuse, so new and pooled messages both start at zero.
		int Cnt = RefCnt.decrementAndGet();
		if(Cnt == 0)
			Pool.ReturnMessage(this);
	}
	
	private int DoCopyMessage(byte[] Copy, boolean Dispose) throws InvalidParameterException
	{
		try
		{
			if(Copy == null)
				throw new java.security.InvalidParameterException("Result buffer is null");
			if(Copy.length < Len)
				throw new java.security.InvalidParameterException("Result buffer is too small");
			System.arraycopy(Buf, 0, Copy, 0, Len);			
			return Len;
		}
		finally
		{
			// The reference is released even when the target buffer is null or too small, so a
			// caller must not dispose again after an exception.
			if(Dispose)
				DisposeMessage();
		}
	}
}
