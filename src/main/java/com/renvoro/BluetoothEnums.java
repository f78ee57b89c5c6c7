/*
 * Integer event codes passed to subscribers as the first callback argument, plus the byte that
 * ends each incoming message.
 */
package com.renvoro;

public class BluetoothEnums 
{
	// Events
	public static final int BT_FIRST_ENUM = 0;
	
	/**
	 * Codes are consecutive offsets from BT_FIRST_ENUM, and the notification handler's switch
	 * statements match these exact values, so inserting a code shifts every later code and needs
	 * matching cases there.
	 */
	public static final int BT_ERROR_EXCEPTION                    = BT_FIRST_ENUM+1;
	public static final int BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION = BT_FIRST_ENUM+2;
	public static final int BT_ERROR_BLUETOOTH_NOT_SUPPORTED      = BT_FIRST_ENUM+3;
	public static final int BT_ERROR_INCORRECT_DEVICE_ADDRESS     = BT_FIRST_ENUM+4;
	public static final int BT_ERROR_CREATING_DEVICE_SOCKET       = BT_FIRST_ENUM+5;
	public static final int BT_ERROR_CONNECTION_LOST              = BT_FIRST_ENUM+6;
	
	public static final int BT_CONNECT_FAILED                     = BT_FIRST_ENUM+7;
	public static final int BT_DEVICE_ATTACHED                    = BT_FIRST_ENUM+8;
	public static final int BT_SOCKET_CONNECTED                   = BT_FIRST_ENUM+9;
	
	/**
	 * Raised by OBDService once the adapter answers and once the service runs.
	 */
	public static final int BT_DEVICE_READY                       = BT_FIRST_ENUM+10;
	public static final int BT_OBD_DEVICE_READY                   = BT_FIRST_ENUM+11;
	
	public static final int BT_MESSAGE_RECIEVED                   = BT_FIRST_ENUM+12;
	public static final int BT_MESSAGE_SENT                       = BT_FIRST_ENUM+13;
	public static final int BT_CONNECTION_CLOSED                  = BT_FIRST_ENUM+14;
	
	/**
	 * One past the highest event code, BT_CONNECTION_CLOSED; no dispatch case handles it.
	 */
	public static final int BT_LAST_ENUM                          = BT_FIRST_ENUM+15;
	
	// Used to split up messages from the recieved accumulation buffer
	public static final byte MsgSepparator = '>'; 
}
