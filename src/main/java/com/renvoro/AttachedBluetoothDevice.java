package com.renvoro;

import com.renvoro.interfaces.IBluetoothSocket;

/**
 * Name and socket of an attached Bluetooth device.
 */
public class AttachedBluetoothDevice {
	/**
	 * Both fields start as null.
	 */
	public String Name = null;
	public IBluetoothSocket Socket = null;
}
