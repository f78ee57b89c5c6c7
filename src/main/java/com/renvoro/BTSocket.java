/*
 * Adapts an Android BluetoothSocket to IBluetoothSocket by forwarding each stream, name and close
 * call to the socket given to the constructor. getDeviceName reads the name of the socket's remote
 * device.
 */
package com.renvoro;

import android.bluetooth.BluetoothSocket;

import com.renvoro.interfaces.IBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BTSocket implements IBluetoothSocket {
	/**
	 * Every method dereferences this, so a null socket passed to the constructor makes each call
	 * throw NullPointerException.
	 */
	BluetoothSocket Socket = null;

	public BTSocket(BluetoothSocket S) {
		Socket = S;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return Socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return Socket.getOutputStream();
	}

	@Override
	public String getDeviceName() {
		return Socket.getRemoteDevice().getName();
	}

	@Override
	public void close() throws IOException {
		Socket.close();
	}
	
	/**
	 * Debug hook; does nothing for a real Bluetooth socket.
	 */
	@Override
	public void Debug_SimulateDelayedIdSent() {
	}

}
