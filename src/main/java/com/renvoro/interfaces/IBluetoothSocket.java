/*
 * Abstracts a Bluetooth connection as closable input and output streams plus a device name, with
 * one debug hook.
 */
package com.renvoro.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IBluetoothSocket 
{	
	public void close() throws IOException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;
	
	String getDeviceName();

	//For debug only!
	void Debug_SimulateDelayedIdSent();
}
