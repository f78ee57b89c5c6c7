package com.renvoro;

import java.util.UUID;

/**
 * The serial port profile, which an OBD-II Bluetooth adapter answers on.
 */
class BluetoothId
{
	/**
	 * The standard Bluetooth base UUID with the short id of the serial port service.
	 */
	static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
