/*
 * Records which OBD PIDs the connected vehicle reports as supported, as bitmaps with one bit per
 * PID. Modes 1 and 2 share one map and mode 9 has its own. Initiate sends each supported-PID query
 * from the factory, retries up to three times, and copies each valid 4-byte reply into the next
 * 4-byte slot of that mode's map. Lookups read the PID's bit, treat PID 0 as supported, and
 * resolve PIDs above 0xf00 through their custom command's base PIDs. TestMe runs JUnit assertions
 * over the mapping.
 */
package com.CydaLin.pid;

import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.interfaces.OBDCommunicatorInterface;
import com.CydaLin.pid.custom.CustomPIDInfo;
import com.zenlenix.useful.BITCODES;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import junit.framework.Assert;

public class SupportedPIDs {

	    // byte array representing if PIDs are supported by the currently connected vehicle
	    // Mode 2 (Freeze Frame) shares the buffer with Mode 1 since it uses the same PIDs
		
		private byte[] Mode1_2PIDs = new byte[24];
	    /**
	     * Each 24-byte map holds six 4-byte sets of 32 flags, covering PIDs 1 to 192.
	     */
	    private byte[] Mode9PIDs = new byte[24];
	    
	    // For testing only
	    public void  EnablePID(int Mode, int PID_Id) {
	    	// Multiples of 0x20, including 0, are rejected. EnablePID only sets bits and never
	    	// clears them.
	    	if(PID_Id % 0x20 == 0)
	    		throw new IllegalArgumentException();
	    	int ByteOffset = GetByteOffset(PID_Id);
	    	int Byte = GetByte(Mode, ByteOffset);
	    	Byte = BITCODES.SetBit(Byte, GetBit(PID_Id), true);
	    	SetByte(Mode, ByteOffset, Byte);
	    }
	    
	   public void Initiate(OBDCommunicatorInterface Com) throws OBDExceptionNeedServiceRestart {
		   // One reply buffer is reused for every send and retry, so each parse sees only the
		   // latest reply.
		   final byte MsgBuf[] = new byte[1024];
		   ArrayList<SupportedPIDInfo> List = new ArrayList<SupportedPIDInfo>();
		   // Only SupportedPIDInfo entries are kept, in the order the factory returns them.
		   final ArrayList<PIDInfo> All = PIDCommandFactory.Instance().GetAllCommands();
		   Iterator<PIDInfo> I = All.iterator();
		   while(I.hasNext()) {
			   PIDInfo X = I.next();
			   if(X instanceof SupportedPIDInfo)
				   List.add((SupportedPIDInfo)X);
		   }
		   
		   // 1000 starts above any mode, so the first command always counts as a mode change. Each
		   // later mode must be lower than the last or IllegalArgumentException is thrown, so one
		   // mode's commands must be grouped and modes must come in descending order.
		   int LastMode = 1000;
		   int Set = 0;
		   Iterator<SupportedPIDInfo> J = List.iterator();
		   while(J.hasNext()) {
			   boolean GotValidResponse = false;
			   SupportedPIDInfo P = J.next();				   
			   if(P.GetMode() != LastMode) {
				   Set = 0;
				   if(!(P.GetMode() < LastMode))
					   throw new IllegalArgumentException();
				   LastMode = P.GetMode();
			   }
			   // The first reply that passes IsValidMessage is stored and ends the loop. If all
			   // three tries fail, that set's four bytes keep their earlier value, which is zero
			   // on a fresh object.
			   for(int TryCnt = 0;!GotValidResponse && TryCnt < 3;TryCnt++) {
				   Com.SendCommand(P.GetCommand(P.GetMode()), MsgBuf);	 
				   if(P.IsValidMessage(MsgBuf)) {
					   AddPIDS(P.GetMode(), P.GetSupportedPIDS(MsgBuf), Set);
					   GotValidResponse = true;
				   }
			   }
			   // Set advances even after a failed query, so each reply lands at offset Set*4 by
			   // its position among the mode's commands. More than six commands in one mode would
			   // index past the 24-byte map.
			   Set++;
		   }
	    }

	/**
	 * The range PIDs 0x00, 0x20, 0x40 and 0x60 are excluded here because IsPIDSupported answers
	 * true for PID 0 and reads bit 0 of bytes 3, 7 and 11 for the others.
	 */
	public boolean IsDiagnosticPIDSupported(int Mode, int PID) {
		if(Mode == 1 || Mode == 2)
			switch(PID) {
			case 0x00:
			case 0x20:
			case 0x40:
			case 0x60:
				return false;
			default:;
		}
		return IsPIDSupported(Mode, PID);
	}
	
	    /**
	     * On a fresh object, each PID from 1 to 127 that is not a multiple of 0x20 is enabled
	     * first in mode 1, checking that mode 2 follows through the shared map while mode 9 stays
	     * off, and then in mode 9.
	     */
	    public static void TestMe() {
	    	final SupportedPIDs T = new SupportedPIDs();
	    	T.TestIsPIDSupported();
	    	T.TestCustomPIDS_IsPIDSupported();
	    	
	    	final SupportedPIDs T1 = new SupportedPIDs();
	    	{
	    		int PID = 0;
	    		while(PID < 128) {
	    			if(PID % 0x20 != 0) {
				    	Assert.assertTrue(!T1.IsDiagnosticPIDSupported(0x01, PID));
				    	T1.EnablePID(0x01, PID);
				    	Assert.assertTrue(T1.IsDiagnosticPIDSupported(0x01, PID));
				    	Assert.assertTrue(T1.IsDiagnosticPIDSupported(0x02, PID));	
				    	Assert.assertTrue(!T1.IsDiagnosticPIDSupported(0x09, PID));		    	
	    			}
	    			PID++;
	    		}
	    	}
	    	{
		    	int PID = 0;
		    	while(PID < 128) {
		    		if(PID % 0x20 != 0) {
			    		Assert.assertTrue(!T1.IsDiagnosticPIDSupported(0x09, PID));		    	
			    		T1.EnablePID(0x09, PID);
			    		Assert.assertTrue(T1.IsDiagnosticPIDSupported(0x09, PID));		    	
		    		}
		    		PID++;
		    	}
	    	}
	    }
	    
	    /**
	     * Example: PID 0x21 (33) gives Set 1 and byte 0 within the set, so offset 4. PID 12 gives
	     * Set 0, byte 1, offset 1.
	     */
	    private int GetByteOffset(int PID) {
	    	final int Set = (PID - 1) / 0x20;
	    	final int Byte = ((PID - 1) - (Set * 0x20)) / 8;
	    	final int ByteOffset = (Set * 4) + Byte;
	    	return(ByteOffset);
	    }
	    
	    private int GetBit(int PID) {
	    	final int Set = (PID - 1) / 0x20;
	    	// Bits run most significant first: PID 1 maps to bit 7, PID 8 to bit 0, PID 9 to bit 7
	    	// of the next byte, and PID 12 to bit 4.
	    	final int Bit = (8 - (PID - (Set * 0x20)) % 8) % 8;
	    	return(Bit);
	    }
		
		/**
		 * Modes 1 and 2 return the same array, so a write through either is seen by both. Any
		 * other mode except 9 throws IllegalArgumentException.
		 */
		private byte[] GetBufferFromMode(int Mode) {
			byte[] buf;
		    switch(Mode) {
		    case 2:
		    case 1:  buf = Mode1_2PIDs;
		        		break;
		    case 9:  buf = Mode9PIDs;
		                break;
		    default: throw new IllegalArgumentException();
		    }
		    return(buf);
		}
		
	    private int GetByte(int Mode, int ByteOffset) {
	    	return(DoGetByte(GetBufferFromMode(Mode), ByteOffset));
	    }
	    
	    private void SetByte(int Mode, int ByteOffset, int ByteVal) {
	    	DoSetByte(GetBufferFromMode(Mode), ByteOffset, ByteVal);
	    }
	    
	    private int DoGetByte(byte[] Buf, int ByteOffset) {
	    	// Masking turns the signed Java byte into 0 to 255, so 0x80 reads as 128 rather than
	    	// -128.
	    	return(Buf[ByteOffset] & 0xff);
	    }
	    
	    private void DoSetByte(byte[] Buf, int ByteOffset, int ByteVal) {
	    	// Only the low eight bits are kept. Higher bits of ByteVal are dropped.
	    	Buf[ByteOffset] = (byte)(ByteVal & 0xff);
	    }
	    
	    
	    // Add per PID reply
	    private void AddPIDS(int Mode, byte[] Range, int SetNo) {
	    	// Each reply covers one set of 32 PIDs, so it must be exactly four bytes. SetNo 2
	    	// fills offsets 8 to 11.
	    	Assert.assertTrue(Range.length == 4);
	    	System.arraycopy(Range, 0, GetBufferFromMode(Mode), SetNo * 4, 4);
	    }
	    
	    private boolean IsPIDSupported(int Mode, int PID) {
	    	switch(Mode) {
	    	case 1:
	    	case 2: return(IsMode1_or_2_PIDSupported(Mode, PID));
	    	case 9: return(IsMode9_PIDSupported(Mode, PID));
	    	// Modes other than 1, 2 and 9 are never reported supported.
	    	default: return(false);
	    	}
	    }
	    
	    private boolean IsMode1_or_2_PIDSupported(int Mode, int PID) {
	    	Assert.assertTrue(Mode == 1 || Mode == 2);
	    	// PID 0 is answered true without reading the map.
	    	if(PID == 0) return(true);
	    	// PIDs above 0xf00 get their answer from their base PIDs, not from the map.
	    	if(PID > 0xf00)
	    		return(IsCustomPIDSupported(Mode, PID));
	    	return(DoCheckPIDSupport(GetBufferFromMode(Mode), PID));
	    }
	    
	    private boolean IsMode9_PIDSupported(int Mode, int PID) {
	    	Assert.assertTrue(Mode == 9);
	    	if(PID == 0) return(true);
	    	return(DoCheckPIDSupport(GetBufferFromMode(Mode), PID));
	    }
	    
	    private boolean DoCheckPIDSupport(byte[] Buf, int PID) {
	    	final int Set = (PID - 1) / 0x20;
	    	final int Byte = ((PID - 1) - (Set * 0x20)) / 8;
	    	final int Bit = (8 - (PID - (Set * 0x20)) % 8) % 8;
	    	// Offset and bit match GetByteOffset and GetBit. For example, PID 12 reads byte 1 with
	    	// mask 0x10.
	    	final int Val = DoGetByte(Buf, Set * 4 + Byte);
	    	final int V = 1 << Bit;
	    	final int Res = Val & V;
	    	// Val is 0 to 255, so the result is never negative, and a value above zero means the
	    	// bit is set.
	    	return(Res > 0);    	
	    }
	    
	    private boolean IsCustomPIDSupported(int Mode, int PID) {
	    	// The cast requires the factory to return a CustomPIDInfo for every PID above 0xf00.
	    	final CustomPIDInfo CustInfo = (CustomPIDInfo)PIDCommandFactory.Instance().GetCommand(Mode, PID);
	    	boolean Required;
	    	switch(PID) {
	    	case PIDCommandFactory.CUPID_FUEL_RATE_L_PER_H:
	    		// Only base PID 16 decides support here
			    Required = false;
			    // If no base PID equals MAF_PID, the answer stays false.
			    for(int BasePID : CustInfo.GetBasePIDs())
			    	 if(BasePID == PIDCommandFactory.MAF_PID) {
			    		 Required =  IsMode1_or_2_PIDSupported(Mode, BasePID);
			    	 }
		    	 break;
	    	default:
	    		// Every base PID must be supported. An empty base list yields true, and a base PID
	    		// above 0xf00 recurses through IsCustomPIDSupported.
	    		Required = true;
			    for(int BasePID : CustInfo.GetBasePIDs())
			    	Required &= IsMode1_or_2_PIDSupported(Mode, BasePID);		    	
	    	}
	    	return(Required);
	    }

	    
      //  ---- Test Cases Only ------------
	    
	    private void TestIsPIDSupported() {
	    	try {
		    	byte[] Mode1Buf = GetBufferFromMode(1);
		    	byte[] Mode9Buf = GetBufferFromMode(9);
		    	Assert.assertTrue(Mode1Buf == Mode1_2PIDs);
		    	Assert.assertTrue(Mode9Buf == Mode9PIDs);
		    	// For each PID from 1 to 192, its byte is set to just that PID's bit. This checks
		    	// the MSB-first order and that mode 9 stays off until its own byte is set.
		    	Arrays.fill(Mode1Buf, (byte)0);
		    	Arrays.fill(Mode9Buf, (byte)0);
		    	int Byte = 0;
			    while(Byte < Mode1Buf.length) {
			    	int i = 0;
			    	while(i < 8) {
				    	int V = (1 << (7 - i));
				    	Mode1Buf[Byte] = (byte)V;
				    	Assert.assertTrue(IsPIDSupported(1,Byte * 8 + 1 + i));
				    	Assert.assertTrue(!IsPIDSupported(9,Byte * 8 + 1 + i));
				    	Mode9Buf[Byte] = (byte)V ;
				    	Assert.assertTrue(IsPIDSupported(9,Byte * 8 + 1 + i));
				    	i++;
			    	}
			    	Byte++;
			    }
	    	} finally
	    	{
		    	// Clearing in finally leaves both maps empty even when an assertion fails.
		    	Arrays.fill(Mode1_2PIDs, (byte)0);
		    	Arrays.fill(Mode9PIDs, (byte)0);
	    	}
	    }
	    
	    private void TestCustomPIDS_IsPIDSupported() {
	    	try {
		    	byte[] Mode1Buf = GetBufferFromMode(1);
		    	Assert.assertTrue(Mode1Buf == Mode1_2PIDs);
		    	// With every flag in the mode 1/2 map set, custom PIDs 0xf01 to 0xf06 must all
		    	// resolve as supported through their base PIDs.
		    	Arrays.fill(Mode1Buf, (byte)0xff);
		    	int i = 3841;
			    while(i < 3847) {
			    	 Assert.assertTrue(IsPIDSupported(1,i));
			    	 i++;
			    }
	    	} finally
	    	{
		    	Arrays.fill(Mode1_2PIDs, (byte)0);
	    	}
	    }
}
