/*
 * Single callback signalling that a service has become ready.
 */
package com.CydaLin.interfaces;

public interface IServiceReadyListener
{
	void OnServiceReady();
}
