/*
 * Wraps a platform BluetoothSocket in the program's IBluetoothSocket abstraction.
 */
package com.renvoro.interfaces;

import android.bluetooth.BluetoothSocket;

public interface IBluetoothSocketFactory 
{	
	public IBluetoothSocket CreateBTSocket(BluetoothSocket Socket);
}
