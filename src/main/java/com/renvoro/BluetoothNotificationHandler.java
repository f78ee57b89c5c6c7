/*
 * Keeps a lock-guarded list of event subscribers and delivers numbered events to them. Subclasses
 * call SendNotification, which does nothing when no subscriber is attached; otherwise it routes by
 * event type to a switch that asserts the argument rules for that type, then calls every
 * subscriber while holding the lock. Socket messages are reference counted during delivery, so
 * each subscriber gets one reference of its own and must dispose it.
 */
package com.renvoro;

import com.renvoro.interfaces.IBluetoothEventSubscriber;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import junit.framework.Assert;

public class BluetoothNotificationHandler
{
	// Use lock to syncronize blueTooth event subscribers
	private ReentrantLock SubscriberLock = new ReentrantLock();
	
	// List of subscribers
	private ArrayList<IBluetoothEventSubscriber> Subscribers = new ArrayList<IBluetoothEventSubscriber>();
	
	public void Destroy()
	{		
	}
		
	public void AttachNotifyHandler(IBluetoothEventSubscriber Subscriber)
	{
		SubscriberLock.lock();
		// Duplicates are ignored, so attaching the same subscriber twice still delivers each event
		// once.
		try{if(!Subscribers.contains(Subscriber))Subscribers.add(Subscriber);}
		finally{SubscriberLock.unlock();}
	}
		
	public void DetachNotifyHandler(IBluetoothEventSubscriber Subscriber)
	{
		SubscriberLock.lock();
		try{if(Subscribers.contains(Subscriber))Subscribers.remove(Subscriber);}
		finally{SubscriberLock.unlock();}
	}
	
	public boolean HaveNotifiers()
	{
		SubscriberLock.lock();
		// A subscriber detached between this check and delivery simply gets nothing, because the
		// delivery loop reads the list again under the lock.
		try{return Subscribers.size() > 0;}
		finally{SubscriberLock.unlock();}
	}
	
	public static String GetExceptionMessage(Exception e)
	{
        // Walks the cause chain until a message is found; null when no link has one.
        String Msg = e.getMessage();
		Throwable t = e;
		while(Msg == null && t.getCause() != null)
		{
			t = t.getCause();
			Msg = t.getMessage();
		}
		return Msg;
	}
	
    public void SendNotification(int Type, int DeviceId, String S)
	{
		SendNotification(Type, DeviceId, S, null);
	}
	
	public void SendNotification(int Type, int DeviceId, String S, AttachedBluetoothDevice Device)
	{
		if(HaveNotifiers())
			DoSend(Type, DeviceId, S, Device);
	}
	
	public void SendNotification(int Type, int DeviceId, SocketMessage M)
	{
		if(HaveNotifiers())
			DoSendSocketMessage(Type, DeviceId, M);
	}
	
	private void DoSendSocketMessage(int Type, int DeviceId, SocketMessage M)
	{
		switch(Type)
		{
			// Only these two events carry a SocketMessage; any other type reaching here trips the
			// assertion in the default branch.
			case BluetoothEnums.BT_MESSAGE_RECIEVED:
			case BluetoothEnums.BT_MESSAGE_SENT:
				
				// Check Id is set correctly
				Assert.assertTrue((DeviceId != 0) && (DeviceId != -1));
				
				OnSendBlueToothEvent(Type, DeviceId, M);
				break;
				
			default:
				Assert.assertTrue(false);
				break;
		}		
	}
	
	private void DoSend(int Type, int DeviceId, String S, AttachedBluetoothDevice Device)
	{
		switch(Type)
		{
			// The close event forwards only the id; any string argument is dropped.
			case BluetoothEnums.BT_CONNECTION_CLOSED:

				// Check Id is set correctly
				Assert.assertTrue(DeviceId != 0);
				
				OnSendBlueToothEvent(Type, DeviceId, 0, null);
				break;
				
			case BluetoothEnums.BT_ERROR_EXCEPTION:
			case BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION:
			case BluetoothEnums.BT_ERROR_CONNECTION_LOST:
				
				// Check Id is set correctly and string is set, this way the error can be traced
				Assert.assertTrue(DeviceId != 0);				
				Assert.assertTrue(S != null);
				
				OnSendBlueToothEvent(Type, DeviceId, 0, S);
				break;
				
			case BluetoothEnums.BT_ERROR_BLUETOOTH_NOT_SUPPORTED:
				
				OnSendBlueToothEvent(Type, 0, 0, null);
				break;
				
			// The id must be -1 and is then replaced by 0; the address string passed by the caller
			// is dropped, so subscribers receive null.
			case BluetoothEnums.BT_ERROR_INCORRECT_DEVICE_ADDRESS:
				
				// If specified, the MAC address must be incorrect
				Assert.assertTrue(DeviceId == -1);
				
				OnSendBlueToothEvent(Type, 0, 0, null);
				break;
				
			case BluetoothEnums.BT_ERROR_CREATING_DEVICE_SOCKET:

				OnSendBlueToothEvent(Type, 0, 0, null);
				break;
				
			case BluetoothEnums.BT_CONNECT_FAILED:
				
				// The id is always -1; subscribers get the AttachedBluetoothDevice when one is
				// given, otherwise the string.
				if(Device == null)
					OnSendBlueToothEvent(Type, -1, 0, S);
				else
					OnSendBlueToothEvent(Type, -1, 0, Device);					
				break;
				
			case BluetoothEnums.BT_DEVICE_ATTACHED:

				// Check Id is set correctly
				Assert.assertTrue(DeviceId != 0);
				Assert.assertTrue(S == null);
				
				OnSendBlueToothEvent(Type, DeviceId, 0, Device);						
				break;
				
			case BluetoothEnums.BT_SOCKET_CONNECTED:

				// Check Id is set correctly
				Assert.assertTrue(DeviceId != 0);
				Assert.assertTrue(S != null);
				
				OnSendBlueToothEvent(Type, DeviceId, 0, S);
				break;
				
			case BluetoothEnums.BT_DEVICE_READY:				
			case BluetoothEnums.BT_OBD_DEVICE_READY:
				
				// Check Id is set
				Assert.assertTrue(DeviceId != 0);

				OnSendBlueToothEvent(Type, DeviceId, 0, null);
				break;
				
			default:
				Assert.assertTrue(false);
				break;
		}
	}
	
	private void OnSendBlueToothEvent(int EventType, int DeviceId, SocketMessage M)
	{
		try
		{
			// Lock now and send notification to all subscribers
			SubscriberLock.lock();
			
			// The dispatcher holds one extra reference so the message cannot return to the pool
			// while subscribers run. With two subscribers the count goes 0, 1, 2, 3; the finally
			// block brings it to 2, and it reaches 0 only after both subscribers dispose. With no
			// subscribers it goes 1 then 0 and the message returns to the pool at once.
			M.AddRef();
			int Cnt = Subscribers.size();
			for(int i = 0; i < Cnt; i++)
			{
				M.AddRef();
				Subscribers.get(i).OnBlueToothEvent(EventType, DeviceId, 0, M);				
			}
		}
		finally
		{
			SubscriberLock.unlock();
			M.DisposeMessage();
		}
	}
	
	/**
	 * Every caller in this class passes 0 for Arg2.
	 */
	private void OnSendBlueToothEvent(int EventType, int Arg1, int Arg2, Object O)
	{
		try
		{
			// Lock now and send notification to all subscribers
			SubscriberLock.lock();
			// Another thread's attach or detach waits on the lock until every subscriber has been
			// called.
			int Cnt = Subscribers.size();
			for(int i = 0; i < Cnt; i++)
				Subscribers.get(i).OnBlueToothEvent(EventType, Arg1, Arg2, O);
		}
		finally
		{
			SubscriberLock.unlock();
		}
	}
}
