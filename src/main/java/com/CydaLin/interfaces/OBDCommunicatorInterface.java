/*
 * Sends command bytes and fills a reply buffer supplied by the caller, returning an int.
 */
package com.CydaLin.interfaces;

import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;

public interface OBDCommunicatorInterface
{
	public int SendCommand(byte[] Command, byte[] Buffer) throws OBDExceptionNeedServiceRestart;
}
