/*
 * Produces a MockupBTSocket for each request, so the given real socket is closed and replies come
 * from the simulator.
 */
package com.CydaLin.MockupSocket;

import android.bluetooth.BluetoothSocket;

import com.renvoro.interfaces.IBluetoothSocket;
import com.renvoro.interfaces.IBluetoothSocketFactory;

public class MockupSocketFactory implements IBluetoothSocketFactory
	{
		
		@Override
		public IBluetoothSocket CreateBTSocket(BluetoothSocket S)
			{
				return new MockupBTSocket(S);
			}
	}
