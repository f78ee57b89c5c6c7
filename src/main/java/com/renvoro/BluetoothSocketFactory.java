/*
 * Builds the socket wrapper, taking it from the custom factory when one is given, otherwise
 * wrapping the platform socket in BTSocket.
 */
package com.renvoro;

import android.bluetooth.BluetoothSocket;

import com.renvoro.interfaces.IBluetoothSocket;
import com.renvoro.interfaces.IBluetoothSocketFactory;

public class BluetoothSocketFactory
{
	public static IBluetoothSocket CreateBTSocket(BluetoothSocket S, IBluetoothSocketFactory CustomFactory)
	{
		return CustomFactory != null ? CustomFactory.CreateBTSocket(S) : new BTSocket(S);
	}	
}
