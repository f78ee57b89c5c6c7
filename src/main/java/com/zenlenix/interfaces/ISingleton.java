/*
 * Empty marker interface that declares no methods.
 */
package com.zenlenix.interfaces;

public interface ISingleton {

}
