package com.renvoro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.renvoro.interfaces.IBluetoothEventSubscriber;
import com.renvoro.interfaces.IBluetoothSocketFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import junit.framework.Assert;

/**
 * Opens an RFCOMM connection on a background thread and reports the result to subscribers as
 * DEVICE_ATTACHED or CONNECT_FAILED.
 */
public class BluetoothConnector extends BluetoothNotificationHandler
{
	// Optional factory for custom sockets
	private IBluetoothSocketFactory CustomFactory = null;
	
	@Override
	public void Destroy()
	{
		super.Destroy();
		// Clearing the factory means later connections fall back to BTSocket.
		CustomFactory = null;
	}
	
	@Override
	public void AttachNotifyHandler(IBluetoothEventSubscriber Subscriber)
	{
		super.AttachNotifyHandler(Subscriber);
		
		// Subscribers learn at once when the device has no Bluetooth adapter.
		BluetoothAdapter RealAdapter = BluetoothAdapterWrapper.Instance().GetAdapter();
		if(RealAdapter == null)
			ErrorBlueToothNotSupported();
	}
		
	/*
	 * Checks the MAC address and starts a separate connect thread, then returns at once.
	 * The result is sent as a notification to the subscribers.
	 */
	public void connectDevice(String MACAddress, boolean secure)
	{
		// After reporting that Bluetooth is missing the method carries on; a valid address then
		// fails on the null adapter and is reported through the catch.
		BluetoothAdapter RealAdapter = BluetoothAdapterWrapper.Instance().GetAdapter();
		if(RealAdapter == null)
			ErrorBlueToothNotSupported();
		
		// Check that the MAC is correct formated, if not send a notification
		if (BluetoothAdapter.checkBluetoothAddress(MACAddress))
	    {
			try
			{
				BluetoothDevice device = RealAdapter.getRemoteDevice(MACAddress);
				
				// Attempt to connect to the device
				connectDevice(device, secure);
			}
			catch(Exception e)
			{
				// -1 marks that no socket id exists yet.
				SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, -1, e.getMessage());
			}
	    }
	    else
	    {
			SendNotification(BluetoothEnums.BT_ERROR_INCORRECT_DEVICE_ADDRESS, -1, MACAddress);
	    }
	}
	
	public void connectDevice(BluetoothDevice device, boolean secure)
	{
		BluetoothAdapter RealAdapter = BluetoothAdapterWrapper.Instance().GetAdapter();
		if(RealAdapter == null)
			ErrorBlueToothNotSupported();
		
		// A null device fails the assertion and no notification goes out.
		if(device != null)
		{
			// Call device connection method
			TryConnect(device, secure);
		}
		else
			Assert.assertTrue(device != null);
	}
	
	/**
	 * Setting a factory immediately reports an attached demo device whose socket comes from the
	 * factory with a null Bluetooth socket.
	 */
	public void SetCustomFactory(IBluetoothSocketFactory Factory)
	{
		CustomFactory = Factory;
		
		// Simulate reply back from socket if Demo Mode
		AttachedBluetoothDevice A = new AttachedBluetoothDevice();
		A.Socket = BluetoothSocketFactory.CreateBTSocket(null, GetCustomFactory());
		A.Name = "Demo adapter";
		SendNotification_(BluetoothEnums.BT_DEVICE_ATTACHED, A);
	}
	
	public IBluetoothSocketFactory GetCustomFactory()
	{
		return CustomFactory;
	}
	
	public static String getTypeString(boolean Secure)
	{
		return Secure ? "Secure" : "Insecure";
	}
	
	private void SendNotification_(int Type, AttachedBluetoothDevice Device)
	{
		// The attached socket's hash code is the device id, so Device.Socket must not be null
		// here.
		SendNotification(Type, Device.Socket.hashCode(), null, Device);
	}
	
	private void SendNotification_(int Type)
	{
		// Id 0 is accepted only for types that do not check the id, such as NOT_SUPPORTED.
		SendNotification(Type, 0, null, null);
	}
	
	private void ErrorBlueToothNotSupported()
	{
		SendNotification_(BluetoothEnums.BT_ERROR_BLUETOOTH_NOT_SUPPORTED);
	}
	
	/**
	 * Each call starts a new thread; concurrent attempts are not coordinated.
	 */
	private void TryConnect(BluetoothDevice device, boolean secure)
	{
        // Start the thread to connect with the given device
        ConnectThread ConnectThread = new ConnectThread(device, secure);
        ConnectThread.start();
	}
	
	private class ConnectThread extends Thread
	{
		// Constants
	    private static final String TAG = "BT_CONNECT_THREAD";
		
		// Members
	    private BluetoothSocket BT_Socket;
	    private boolean SecureSocketType = false;
	    private BluetoothDevice BtDevice = null;

	    public ConnectThread(BluetoothDevice device, boolean secure)
	    {
	    	// Initialize Members
	        SecureSocketType = secure;
	        BtDevice = device;
	    }

	    /*
	     * Try to connect to device using first Android API, if that fail use a work around
	     */
	    public void run()
	    {
			// The secure flag is stored but both paths build the same socket without using it.
			boolean Success = false;

			// Try to create socket using android API method
			try
	        {
				// Any IOException from the standard path is ignored, and the reflective path is
				// tried next.
				Success = TryCreateSocketUsingAPI();
	        }
	        catch (IOException e){}
	        
			// If that failed, use work around instead
	        if(!Success)
	        {
	        	// Use work around
	            try
				{
					// An IOException here, typically from connect(), ends the attempt with
					// CONNECT_FAILED.
					Success = TryCreateSocketUsingWorkAround();
				}
				catch (IOException e)
				{
					SendFailedNotification(e);
					return;
				}	        
	        }
			
			// Can fail from either Android API or work around method
	        if(Success)
	        {
	        	// Raise success notification
	        	AttachedBluetoothDevice A = new AttachedBluetoothDevice();
	        	// The raw socket is wrapped through the custom factory when one is set.
	        	A.Socket = BluetoothSocketFactory.CreateBTSocket(BT_Socket, GetCustomFactory());
	        	A.Name = BtDevice.getName();
	    		SendNotification_(BluetoothEnums.BT_DEVICE_ATTACHED, A);
	        }
	        else
	        	SendFailedNotification(null);
	    }

	    /**
	     * Always reports CONNECT_FAILED with the device name so subscribers can tell which device
	     * failed; the exception, when given, is reported first.
	     */
	    private void SendFailedNotification(Exception e)
	    {
	    	if(e != null)
	    		SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, -1, e.getMessage());
	    	
	    	AttachedBluetoothDevice A = new AttachedBluetoothDevice();
	    	A.Socket = null;
	    	A.Name = BtDevice.getName();
	    	// Passes an empty string because the handler routes CONNECT_FAILED by the device
	    	// argument.
	    	SendNotification(BluetoothEnums.BT_CONNECT_FAILED, -1, "", A);
	    }
	    
		private boolean TryCreateSocketUsingAPI() throws IOException
		{
			UUID.randomUUID().toString();
	        try
	        {
	        	// Use android API method
	            BT_Socket = BtDevice.createRfcommSocketToServiceRecord(BluetoothId.MY_UUID_INSECURE);
	        }
	    	catch (IOException e)
	    	{
	   			throw e;
	    	}
			return TryConnectSocket();
		}

		private boolean TryCreateSocketUsingWorkAround() throws IOException
		{
			try
			{
				// Use alternative work around method
				BluetoothDevice rawDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BtDevice.getAddress());
				// Looks up the hidden createRfcommSocket(int) method by reflection and opens it on
				// channel 1.
				Method createMethod = rawDevice.getClass().getMethod("createRfcommSocket", int.class);
				BT_Socket = (BluetoothSocket) createMethod.invoke(rawDevice, 1);
			}
			catch (SecurityException e)
			{
				SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, -1, GetExceptionMessage(e));
				return false;
			}
			catch (NoSuchMethodException e)
			{
				SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, -1, GetExceptionMessage(e));
				return false;
			}
			catch (IllegalArgumentException e)
			{
				SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, -1, GetExceptionMessage(e));						
				return false;
			}
			catch (IllegalAccessException e)
			{
				SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, -1, GetExceptionMessage(e));						
				return false;
			}
			catch (InvocationTargetException e)
			{
				SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, -1, GetExceptionMessage(e));
				return false;
			}
			return TryConnectSocket();
		}
		
	    /**
	     * Returns false only when no socket was created; a failed connect throws instead.
	     */
	    private boolean TryConnectSocket() throws IOException
		{
			boolean connected = true;
			if(BT_Socket == null)
				connected = false;
			else
			{
				// Cancel discovery before connecting
		    	BluetoothAdapterWrapper.Instance().CancelDiscovery();
		    	
		        // Make a connection to the BluetoothSocket
				try
		        {
					// This is a blocking call and will only return on a successful connection or an exception
			        BT_Socket.connect();			        
		        }
		        catch (IOException e)
		        {
	            	// Close local socket and rethrow
		            try
		            {
		            	// The socket is closed before the error is rethrown so a failed attempt
		            	// leaves no open socket.
		            	BT_Socket.close();
		            }
		            catch (IOException e2)
		            {
		            	SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, -1, e.getMessage());
		            }
		            throw e;
		        }
			}
			return connected;
		}
	}
}
