/*
 * Subscriber that also exposes two float values through getters.
 */
package com.CydaLin.interfaces;

public interface IPIDValue extends IPIDSubscriber
{
	float	GetValue1();
	float	GetValue2();
}
