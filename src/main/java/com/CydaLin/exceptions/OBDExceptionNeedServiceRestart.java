/*
 * Checked throwable declared by SendCommand and StartReader; a catch (Exception) block does not
 * catch it.
 */
package com.CydaLin.exceptions;

public class OBDExceptionNeedServiceRestart extends Throwable {
	
	public OBDExceptionNeedServiceRestart() {}
	
	public OBDExceptionNeedServiceRestart(String detailMessage) {
		super(detailMessage);
	}

}
