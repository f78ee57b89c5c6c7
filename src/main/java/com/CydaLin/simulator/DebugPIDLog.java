/*
 * Wraps one lazily created BurstWriteFilelog in the folder DbgPIDLog, with its file name built
 * from the DbgLog prefix by GenerateFileName. Every save is flushed at once, and the byte form
 * also adds a carriage return.
 */
package com.CydaLin.simulator;

import com.zenlenix.useful.BurstWriteFilelog;

public class DebugPIDLog {
	private static DebugPIDLog theLogg = null;
	
	BurstWriteFilelog Filelog = null;

	private DebugPIDLog() {
		String FileName = BurstWriteFilelog.GenerateFileName("DbgLog");
		
		
		Filelog = new BurstWriteFilelog("DbgPIDLog", FileName); 
	}
	
	public static DebugPIDLog Instance() {
		if (theLogg == null) 
			theLogg = new DebugPIDLog();
		return theLogg;
	}
	
	public void SaveMessageToFile(String S) {
		Filelog.SaveMessageToFile(S);
		Filelog.FlushBuffer();
	}
	
	public void SaveMessageToFile(byte[] Buf, int Len) {
		Filelog.SaveMessageToFile(Buf,Len);
		Filelog.SaveMessageToFile("\r");
		Filelog.FlushBuffer();
	}
	
}
