/*
 * Callback for Bluetooth events: an event id, two integers and an object payload.
 */
package com.renvoro.interfaces;

public interface IBluetoothEventSubscriber 
{
	void OnBlueToothEvent(int EventId, int Param, int EventData, Object Data);
}
