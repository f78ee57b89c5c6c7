/*
 * Checks mode/PID support and registers or removes subscribers to PID values.
 */
package com.CydaLin.interfaces;

public interface IPIDService extends IPIDCommands
{
	boolean IsPIDSupported(int Mode, int PID);
	void Subscribe(int Mode, int PID, IPIDSubscriber Subscriber);
	void UnSubscribe(IPIDSubscriber Subscriber);
}
