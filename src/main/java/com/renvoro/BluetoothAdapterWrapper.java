/*
 * Shares one wrapper, created when the class loads. Through it, callers fetch the default adapter,
 * start or cancel discovery, and check whether Bluetooth is on. If the app recorded that it turned
 * Bluetooth on, the wrapper can switch it off again. Every method holds the same lock.
 */
package com.renvoro;

import android.bluetooth.BluetoothAdapter;

import com.zenlenix.interfaces.ISingleton;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton wrapper around the default BluetoothAdapter; all access is
 * guarded by a lock.
 */
public class BluetoothAdapterWrapper implements ISingleton {
	private static BluetoothAdapterWrapper theBluetoothWrapper = new BluetoothAdapterWrapper();

	/**
	 * A reentrant lock lets methods that already hold it call GetAdapter, which locks it again.
	 */
	private ReentrantLock Lock = new ReentrantLock();
	private boolean BlueToothUserEnabled = false;

	private BluetoothAdapterWrapper() {
	}

	public final static BluetoothAdapterWrapper Instance() {
		return theBluetoothWrapper;
	}

	public BluetoothAdapter GetAdapter() {
		Lock.lock();
		try {
			return BluetoothAdapter.getDefaultAdapter();
		} finally {
			Lock.unlock();
		}
	}

	public void StartDiscovery() {
		Lock.lock();
		try {
			BluetoothAdapter BTA = GetAdapter();
			if (BTA != null)
				BTA.startDiscovery();
		} finally {
			Lock.unlock();
		}
	}

	public void CancelDiscovery() {
		Lock.lock();
		try {
			BluetoothAdapter BTA = GetAdapter();
			if (BTA != null)
				BTA.cancelDiscovery();
		} finally {
			Lock.unlock();
		}
	}

	public boolean IsBluetoothEnabled() {
		Lock.lock();
		try {
			BluetoothAdapter BTA = GetAdapter();
			if (BTA == null)
				return false;

			return BTA.isEnabled();
		} finally {
			Lock.unlock();
		}
	}

	public void SetWasUserEnabled() {
		Lock.lock();
		try {
			BlueToothUserEnabled = true;
		} finally {
			Lock.unlock();
		}
	}

	public void MaybeShutDownBluetooth() {
		Lock.lock();
		try {
			// Disables the adapter only after SetWasUserEnabled has been called. This class never
			// clears the flag, so each later call disables the adapter again.
			if (BlueToothUserEnabled == true) {
				BluetoothAdapter BTA = GetAdapter();
				if (BTA != null)
					BTA.disable();
			}
		} finally {
			Lock.unlock();
		}

	}

}
