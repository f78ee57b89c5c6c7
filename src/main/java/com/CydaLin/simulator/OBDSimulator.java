/*
 * Simulates an OBD adapter in software: SendCommand takes an ASCII request such as "010C", reads
 * the two-digit mode and hands the request to a per-mode builder that writes an ASCII reply into
 * the caller's buffer and returns its length. A mode 1 request may list several PIDs. GetPID turns
 * each one into hex text in the shared PIDBuffer, and that text is gathered in TmpReplyBuf,
 * joined, sometimes reordered or trimmed, split into numbered lines when long, and sometimes
 * marked with an RX error. Engine speed, vehicle speed and air flow follow a clock-driven cycle in
 * GetRevs, and each mode 1 PID 01 request advances the error-code state that picks the mode 3
 * reply. Static switches choose random, fixed or high/medium/low values and are shared by every
 * instance; SelfTest sets them to deterministic values, checks formatting and parsing against the
 * PID classes, and restores them at its end.
 */
package com.CydaLin.simulator;

import android.os.SystemClock;

import com.CydaLin.OBDFastStringFormatter;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.interfaces.OBDCommunicatorInterface;
import com.CydaLin.pid.OnBoardTestStatusPIDInfo;
import com.CydaLin.pid.OnboardTestStatus;
import com.CydaLin.pid.PIDCommandFactory;
import com.CydaLin.pid.PIDInfo;
import com.CydaLin.pid.SupportedPIDs;
import com.CydaLin.pid.TroubleCodeStatusPIDInfo;
import com.zenlenix.useful.BITCODES;
import com.zenlenix.useful.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.Assert;

/**
 * Scratch buffers and state are per instance and reused on every call, and GetPID hands back the
 * same array each time, so one instance should not serve overlapping SendCommand calls.
 */
public class OBDSimulator implements OBDCommunicatorInterface
{
	
	/**
	 * Ends each line of a multi-line reply; SimulateError looks for these to choose where the
	 * marker goes.
	 */
	private static final byte CR = 0x0D;
	/**
	 * 255, the largest byte value, is the fixed reading when randomization is off; it is also the
	 * divisor used to split engine revs into two bytes.
	 */
	private static final int ConstVal = 0xFF;
	
	/**
	 * These are the states of ErrorCodeToggleState, cycled by mode 1 PID 01 and read by mode 3;
	 * LAST_ERROR_CODES_STATE is the number of states and serves as the modulus, not as a state.
	 */
	private static final int EIGHT_ERROR_CODES_MIL = 0x02;
	private static final int TWO_ERROR_CODES_NO_MIL = 0x01;
	private static final int NO_ERROR_CODES = 0x00;
	private static final int LAST_ERROR_CODES_STATE = 0x03;
	
	/**
	 * Marker that SimulateError splices into a mode 1 reply; its length is added to the returned
	 * reply length.
	 */
	private static final byte[] ERROR_STRING_BUF = "<RX ERROR".getBytes();
	/**
	 * When set, every mode 1 reply gets the marker; otherwise Randomize_RXError gives each mode 1
	 * reply about a 10% chance. Both are static, so they affect every instance.
	 */
	private static boolean Force_RXError = false;
	private static boolean Randomize_RXError = true;
	
	/**
	 * Randomize takes precedence over ToggleHigh_Med_Low; with both false, most PIDs report the
	 * fixed ConstVal.
	 */
	private static boolean Randomize = true; // generate random data
	private static boolean ToggleHigh_Med_Low = false; // generate high, medium or low values
	

	/**
	 * Mode 1 texts longer than this, counting the "4x" header, switch to the numbered multi-line
	 * form.
	 */
	private static final int MAX_SPACED_MSG_LEN = 25;
	/**
	 * Slot 0 holds 3 times the data byte count and the hex text starts at slot 1; GetPID returns
	 * this very array, so its content must be copied before the next GetPID call.
	 */
	private byte[] PIDBuffer = new byte[1024];	
	private byte[] TmpWorkBuf = new byte[1024];
	/**
	 * Caps SimulateError at the first 10 CR positions it finds.
	 */
	private int[] TmpCRBuff = new int[10];
	/**
	 * One row per PID of a mode 1 request, so at most 12 PIDs per request; row[0] holds the text
	 * length and the rest holds text such as "0C FF FF".
	 */
	private byte TmpReplyBuf[][] = new byte[12][30];
	/**
	 * Number of rows filled by the current mode 1 request; it is reset at the start of each one.
	 */
	private int ReplyCnt = 0;
	
	
	private byte[] NO_DATA_BUF = "NO DATA".getBytes();
	
	/**
	 * Advanced on every GetPID call whatever the PID, so the level one PID sees depends on how
	 * many PIDs were built before it.
	 */
	private int ValueState = 0; // 0 = High, 1 = Middle, 2 = Low	 		
	/**
	 * Only a mode 1 PID 01 request changes this; mode 4 leaves it as it is.
	 */
	private int ErrorCodeToggleState = 0; // 0 = no error codes, 1 = two error codes (no MIL), 2 = eight error codes (MIL on)
	
	
	/**
	 * Uptime recorded at construction; GetRevs measures its repeating cycle from here.
	 */
	private long DebugTs = 0;
	/**
	 * Gear 0 to 6, written by GetRevs and read by GetSpeed.
	 */
	private int CurrentGear = 0;
	
	public OBDSimulator()
	{
			DebugTs = SystemClock.uptimeMillis(); 
	}
	
	/**
	 * Creates a SupportedPIDs and passes this simulator in as its communicator, so any commands it
	 * sends in Initiate are answered here; its exception passes through unchanged.
	 */
	public SupportedPIDs Initiate() throws OBDExceptionNeedServiceRestart
	{
		SupportedPIDs Rtn = new SupportedPIDs();
		Rtn.Initiate(this);	
		return Rtn;
	}
	

	/**
	 * The mode comes from the first two characters and the first PID from the next two, so "010C"
	 * gives mode 1 and command 12. Mode 1 receives the whole request because it may list several
	 * PIDs, while the other modes see only the first PID. The return value is the number of reply
	 * bytes written, and any mode other than 1, 3, 4 or 9 fails the assertion in the default
	 * branch.
	 */
	@Override
	public int SendCommand(byte[] Cmd, byte[] Reply)
	{
		int Rtn = 0;
		
		if (Cmd == null || Reply == null)
		{
			throw new NullPointerException("OBDSimulator.SendCommand");
			
		}
		
		// Both mode characters must be decimal digits, so a mode such as "0A" is rejected even
		// though it is parsed as hex below.
		Assert.assertTrue( Cmd[0] >= '0' && Cmd[0] <= '9' && Cmd[1] >= '0' && Cmd[1] <= '9');
		int Mode = OBDFastStringFormatter.HexByteToInt(Cmd, 0);
		Assert.assertTrue(Mode >= 0 && Mode <= 9);
		
		int Command = OBDFastStringFormatter.HexByteToInt(Cmd, 2);
		// The bound is decimal 100, which is 0x64, the highest PID that GetPID has a case for.
		Assert.assertTrue(Command >= 0 && Command <= 100);
		
		switch (Mode)
		{
		case 1: Rtn = GetMode1PID(Cmd, Reply); break; // check sensors data
		case 3: Rtn = GetMode3PID(Command, Reply); break; // check error codes
		case 4: Rtn = GetMode4PID(Command, Reply); break; //clear error codes
		case 9: Rtn = GetMode9PID(Command, Reply); break; // vehicle information
		default: Assert.assertTrue(false); break;
		}
		
		
		return Rtn;
		
	}

	
	/**
	 * Returns 3n for n data bytes: one slot for the length itself, two hex digits per byte, and
	 * n-1 separating spaces. For 4 bytes that is 1+8+3 = 12, and readers subtract 1 to get the
	 * text length of 11.
	 */
	private final byte BufSize (int DataBytes)
	{
		return (byte)(1 + // length byte
				(DataBytes * 2) +
				DataBytes - 1); // spaces
		
	}
	
	/**
	 * Every overload writes each value as two hex digits at offsets 1, 4, 7 and so on, with a
	 * space in each slot between them; FillPIDBuffer(10, 11) leaves 6 in slot 0 and "0A 0B" after
	 * it.
	 */
	private void FillPIDBuffer(int V1)
	{		
		PIDBuffer[0] = BufSize(1);
		OBDFastStringFormatter.IntToHex(PIDBuffer, 1, V1);
	}
	
	private void FillPIDBuffer(int V1, int V2)
	{		
		PIDBuffer[0] = BufSize(2);		
		OBDFastStringFormatter.IntToHex(PIDBuffer, 1, V1);
		PIDBuffer[3] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 4, V2);
	}
	
	private void FillPIDBuffer(int V1, int V2, int V3, int V4)
	{
		PIDBuffer[0] = BufSize(4);			
		OBDFastStringFormatter.IntToHex(PIDBuffer, 1, V1);
		PIDBuffer[3] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 4, V2);
		PIDBuffer[6] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 7, V3);
		PIDBuffer[9] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 10, V4);			
	}
	
	private void FillPIDBuffer(int V1, int V2, int V3, int V4, int V5)
	{
		PIDBuffer[0] = BufSize(5);			
		OBDFastStringFormatter.IntToHex(PIDBuffer, 1, V1);
		PIDBuffer[3] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 4, V2);
		PIDBuffer[6] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 7, V3);
		PIDBuffer[9] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 10, V4);	
		PIDBuffer[12] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 13, V5);
	}

	private void FillPIDBuffer(int V1, int V2, int V3, int V4, int V5, int V6, int V7, int V8)
	{
		PIDBuffer[0] = BufSize(8);
		OBDFastStringFormatter.IntToHex(PIDBuffer, 1, V1);
		PIDBuffer[3] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 4, V2);
		PIDBuffer[6] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 7, V3);
		PIDBuffer[9] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 10, V4);
		PIDBuffer[12] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 13, V5);
		PIDBuffer[15] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 16, V6);	
		PIDBuffer[18] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 19, V7);
		PIDBuffer[21] = ' ';
		OBDFastStringFormatter.IntToHex(PIDBuffer, 22, V8);		
	}
	
	/**
	 * Builds "4x" followed by one "PID data" entry per requested PID. A long result becomes a
	 * byte-count header line plus numbered lines of fixed width. The text is zero-terminated, and
	 * the returned length excludes the terminator.
	 */
	private int GetMode1PID(byte[] Cmd, byte[] Reply)
	{
		
		int Mode = OBDFastStringFormatter.HexByteToInt(Cmd, 0);
		Assert.assertTrue(Mode == 0x01);
		
		// Fill reply with 0's so we don't have extraneous bits set to be interpreted
		// as data.
		Arrays.fill(Reply, (byte)0);		
		
		// The header is '4' plus the second mode character, so mode "01" answers with "41"; it
		// forms the first two characters of the joined text.
		TmpWorkBuf[0] = '4';
		TmpWorkBuf[1] = Cmd[1];
		
		// PIDs are read two characters at a time from offset 2 until a CR or the end of Cmd.
		// SizeOffset of 1 keeps row slot 0 free for the length.
		int CMDOffset = 2;
		int CMDLen = 2;
		int SizeOffset = CMDLen - 1;
		
		
		ReplyCnt = 0;
		while (CMDOffset < Cmd.length && Cmd[CMDOffset] != '\r')
		{			
			int Command = OBDFastStringFormatter.HexByteToInt(Cmd, CMDOffset);
			Assert.assertTrue(Command >= 0 && Command <= 100);
			// The returned array is the shared PIDBuffer, so its text is copied into the row
			// before the next PID overwrites it.
			byte[] Result = GetPID(Command);
			
			final int ResLen = Result[0] - 1;			
			// Well-formed PID data is always 3n-1 characters long, for example 5 for "FF FF".
			Assert.assertTrue((ResLen + 1) % 3 == 0);
			byte[] CmdResult = TmpReplyBuf[ReplyCnt++];
			System.arraycopy(Cmd, CMDOffset, CmdResult, SizeOffset, CMDLen);
			CmdResult[SizeOffset + CMDLen] = ' ';
			System.arraycopy(Result,1, CmdResult, SizeOffset + CMDLen + 1, ResLen);
			// The row length is the PID (2 characters), a space and the data. For PID 0C with "FF
			// FF", ResLen 5 gives 5+2+2-1 = 8, the length of "0C FF FF".
			CmdResult[0] = (byte)(ResLen + CMDLen + 2 - SizeOffset);
			
			CMDOffset += 2;
		}
		
		// create randomly scrambled combos of the command responses...
		int BufOffset = 2; // after the "4x" mode header
		// This is the byte count for the multi-line header. It starts at 1 for the mode byte, and
		// each row adds (length+1)/3, so "0C FF FF" adds 9/3 = 3: the PID byte plus two data
		// bytes.
		int RawMessageLengthBytes = 1;
		int Start = 0;
		int End = ReplyCnt;
		int Inc = 1;
		// With more than one PID, about a fifth of replies drop ReplyCnt/3 rows, and about half
		// are sent in reverse order. The dropped rows are always the last in request order: with 6
		// PIDs and a skip, 2 are dropped, and either rows 0..3 or rows 3..0 are sent.
		if (ReplyCnt > 1 )
		{
			int SkippedMessages = 0;
			if ((Math.random() * 10) > 8.0)
			{
				SkippedMessages = ReplyCnt / 3;
			}
			if ((Math.random() * 10) > 5.0)
			{
				Start = ReplyCnt - SkippedMessages - 1;
				End = -1;
				Inc = -1;
			}
			else
			{
				Start = 0;
				End = ReplyCnt - SkippedMessages;
				Inc = 1;
			}
		}
		// The test is != rather than <, so one loop serves both directions; a single PID always
		// takes the forward path over row 0 only.
		for (int Idx=Start; Idx !=End; Idx+=Inc)
		{
			byte[] CmdResult = TmpReplyBuf[Idx];
			int ResLen = CmdResult[0];
			// A space precedes every entry, so the text reads "41 0C FF FF" with no trailing
			// space.
			TmpWorkBuf[BufOffset++] = ' '; // separator
			RawMessageLengthBytes += (ResLen + 1) / 3;			
			System.arraycopy(CmdResult, 1, TmpWorkBuf, BufOffset, ResLen);
			BufOffset += ResLen;
		}
		
		int Len = 0;
		
		// long responses are split into numbered CAN lines
		if (BufOffset > MAX_SPACED_MSG_LEN)
		{			
			final int MSG_CAN_LENGTH = 18;
			final int MSG_LENGTH = 21;
			
			int MessageCnt = 0;
			int BufPos = 0;
			
			// Header line: '0' followed by the byte count in hex
			Reply[Len++] = '0';
			// The count is written as two hex digits, so 37 bytes yields the header "025 \r".
			OBDFastStringFormatter.IntToHex(Reply, Len, RawMessageLengthBytes);
			Len += 2;
			Reply[Len++] = ' ';
			Reply[Len++] = CR;
			
			// BufPos advances by the padded width, so after the last chunk it reaches or passes
			// BufOffset and the loop stops.
			while (BufOffset - BufPos > 0)
			{
				// The line index is a single hex digit followed by ": ".
				Reply[Len++] = OBDFastStringFormatter.IntToHex(MessageCnt);											
				Reply[Len++] = ':';
				Reply[Len++] = ' ';
				
				int SubMsgLen; 
				if (MessageCnt == 0)
				{
					SubMsgLen = MSG_CAN_LENGTH;
				}
				else
				{
					SubMsgLen = MSG_LENGTH;
				}
				// Clips the final chunk to the text that remains.
				SubMsgLen = Math.min(SubMsgLen, BufOffset - BufPos);
				System.arraycopy(TmpWorkBuf, BufPos, Reply, Len, SubMsgLen);
								
				if (MessageCnt > 0)
				{
					// pad the line with "00 " bytes up to full length
					while ( (SubMsgLen % 3) != 0 )
					{
						Reply[Len + SubMsgLen++] = ' ';
					}
					while (SubMsgLen < MSG_LENGTH)
					{
						Reply[Len + SubMsgLen++] = '0';
						Reply[Len + SubMsgLen++] = '0';
						Reply[Len + SubMsgLen++] = ' ';						
					}
				}
				
				// Moves past the padding as well, which is what ends the loop after the final
				// chunk.
				BufPos += SubMsgLen;
				Len += SubMsgLen;
				Reply[Len++] = CR;		
				
				
				MessageCnt++;
			}
			// sometimes drop the trailing space of the last line
			if ((Math.random() * 10) > 8.0)
			{
				// Turns the last line's trailing space into its CR and shortens the reply by one,
				// so it ends "00\r" as in MultiPIDTestStringMed.
				if (Reply[Len - 2] == ' ')
				{
					Reply[Len - 2] = CR;
					Len--;
					Assert.assertTrue(Reply[Len - 1] != ' ');
				}
			}			
		}
		else
		{
			// A short reply is copied as is, with no CR, for example the 11 characters "41 0C FF
			// FF".
			System.arraycopy(TmpWorkBuf, 0, Reply, Len, BufOffset);
			Len = BufOffset;
		}
		
		// A reply never ends in a space: its last character is either a hex digit or a CR.
		Assert.assertTrue(Reply[Len - 1] != ' ');
		// Reply must have room for Len+1 bytes, plus the marker length if an error is added.
		Reply[Len] = 0;
		if (Randomize_RXError || Force_RXError)			
		{
			// create some test errors...
			if (Force_RXError || (Math.random() * 100.0) < 10.0)
			{				
				Len = SimulateError(Reply, Len);				
			}			
		}
		
		return Len;
		
	}
	
	/**
	 * Returns the index of the first CR in [Start, RtnLen), or -1 if there is none.
	 */
	private int GetCRPos(byte[] Reply, int Start, int RtnLen)
	{
		int Rtn = -1;
		for (int i=Start; i<RtnLen; i++)
		{
			if (Reply[i] == CR)
			{
				Rtn = i;
				break;
			}
		}
		return Rtn;
	}
	
	// inserts the RX error marker at a randomly chosen CR (or at the end)
	private int SimulateError(byte[] Reply, int RtnLen)
	{
		
		// The search starts at index 1, so a CR at index 0 is never collected, and a result of -1
		// stops the scan. For a reply with CRs at 5 and 30, one of them is chosen and the marker
		// is placed in front of it. A single-line reply has no CR, so the marker is appended at
		// the end.
		boolean AllFound = false;
		int Pos = 0;
		int CRCnt = 0;		
		for (int i=0; i<TmpCRBuff.length && AllFound == false; i++)
		{
			Pos = GetCRPos(Reply, Pos + 1, RtnLen);
			if (Pos <= 0)
			{
				break;
			}
			TmpCRBuff[i] = Pos;
			CRCnt++;
		}
		
		if (CRCnt > 0)
		{
			// Picks one of the collected CRs using a random value from 0 to 99, taken modulo the
			// count.
			int CRIdx = ((int)(Math.random() * 100)) % CRCnt;			
			Pos = TmpCRBuff[CRIdx];
		}
		else
		{
			Pos = RtnLen;
		}	
		
		
		// The tail is shifted right first to open a gap exactly as long as the marker, and the
		// marker is copied in afterwards. The chosen CR and everything after it end up after the
		// marker.
		System.arraycopy(Reply, Pos, Reply, Pos + ERROR_STRING_BUF.length, RtnLen - Pos);
		System.arraycopy(ERROR_STRING_BUF, 0, Reply, Pos, ERROR_STRING_BUF.length);
		
		return RtnLen + ERROR_STRING_BUF.length;
		
	}
	
	/**
	 * PID 00 answers "49 00 " followed by GetPID(0)'s "FF FF FF FF" and a CR, and that call also
	 * advances ValueState. PID 02 answers with fixed text in the numbered-line form, and any other
	 * PID answers "CAN ERROR". Unlike mode 1, Reply is neither cleared nor zero-terminated, so
	 * callers must rely on the returned length.
	 */
	private int GetMode9PID(int Command, byte[] Reply)
	{
		int Rtn = 0;
		switch (Command)
		{
		case 0x00: 
		{ 
			Rtn = 0;
			Reply[Rtn++] = '4';
			Reply[Rtn++] = '9';
			Reply[Rtn++] = ' ';
			Reply[Rtn++] = '0';
			Reply[Rtn++] = '0';
			Reply[Rtn++] = ' ';
			
			byte[] Buf = GetPID(Command);			
			// Slot 0 minus one is the text length, 11 for four bytes.
			int Len = Buf[0] - 1;
			System.arraycopy(Buf, 1, Reply, Rtn, Len);
			Rtn += Len;
			Reply[Rtn++] = CR; 
		} 	
		break;
		case 0x02: 
		{
			// Fixed reply: a header line and three numbered lines, with no final CR.
			String CANProtocol = "014 \r0: 49 02 01 4A 46 31 \r1: 47 52 46 31 31 31 41 \r2: 31 31 31 37 31 31 31 ";
			
			String Protocol = CANProtocol; 			
			byte[] Buf = Protocol.getBytes();			
			System.arraycopy(Buf, 0, Reply, 0, Buf.length);
			Rtn = Buf.length;			
		}
		break;
		default:
		{
			String Error = "CAN ERROR";
			byte[] Buf = Error.getBytes();			
			System.arraycopy(Buf, 0, Reply, 0, Buf.length);
			Rtn = Buf.length;
		}
		break;
		}
		
		return Rtn;
		
	}
	
	
	/**
	 * The reply is picked by ErrorCodeToggleState, so it changes only after a mode 1 PID 01
	 * request advances that state. The modulus in GetPID keeps the state in 0..2, so one case
	 * always matches. The three replies differ in layout: a short form, a single unspaced line,
	 * and three lines that mix spaced and unspaced bytes. Command is not used.
	 */
	private int GetMode3PID(int Command, byte[] Reply)
	{
		int Rtn = 0;
		
		String NOErrorsShort = "43 00";
		String TwoErrorReturnNotSpaced = "431133214500" + "00";
		String EightErrorReturnMixedSpacing = "43 B1 33 C1 45 D3 45\r43E133F1450145\r43 11 33 21 45 00 00";
		
		String Response = null; 
		switch (ErrorCodeToggleState)
		{
		case NO_ERROR_CODES: Response = NOErrorsShort; break;
		case TWO_ERROR_CODES_NO_MIL: Response = TwoErrorReturnNotSpaced; break;		
		case EIGHT_ERROR_CODES_MIL: Response = EightErrorReturnMixedSpacing; break;
		}
		
		byte[] Buf = Response.getBytes();
		System.arraycopy(Buf, 0, Reply, 0, Buf.length);
		Rtn = Buf.length;
		
		return Rtn;
	}	
	
	/**
	 * Always answers "44" and leaves ErrorCodeToggleState unchanged, so mode 3 keeps reporting the
	 * same codes until PID 01 is requested again.
	 */
	private int GetMode4PID(int Command, byte[] Reply)
	{
		int Rtn = 0;		
		String SampleReturn = "44";
		
		byte[] Buf = SampleReturn.getBytes();
		System.arraycopy(Buf, 0, Reply, 0, Buf.length);
		Rtn = Buf.length;
		return Rtn;
	}
	
	/**
	 * Fills PIDBuffer for one mode 1 PID and returns that same array, with slot 0 set to 3n for n
	 * data bytes. A PID without a case yields "NO DATA" with slot 0 set to 8.
	 */
	private byte[] GetPID(int PID)
	{
			
		// The cycle runs 1, 2, 0, so the first call after construction gives FillValue 127
		// (255/2), then 0, then 255.
		ValueState = (ValueState + 1) % 3;
		int FillValue = 0xff;
		if (ValueState == 0)
		{
			 FillValue = ConstVal;
		}
		else if (ValueState == 1)
		{
			FillValue = ConstVal / 2;
		}
		else
		{
			FillValue = 0;
		}
		
		switch (PID)
		{
		
		
		// PIDs 00 and 20 always return four FF bytes, and 40 and 60 always return their fixed
		// patterns, whatever the static switches say.
		case 0x00: FillPIDBuffer(ConstVal, ConstVal, ConstVal, ConstVal); break;
		
		case 0x01: // Error codes...
		{
			// The state advances before the reply is built, so the first PID 01 request after
			// construction gets state 1 and a first byte of 0x02, the next gets 0x88, and the one
			// after that gets 0x00.
			ErrorCodeToggleState++;
			ErrorCodeToggleState = ErrorCodeToggleState % LAST_ERROR_CODES_STATE;
		
			switch (ErrorCodeToggleState)
			{
				case NO_ERROR_CODES: FillPIDBuffer(0x00, 0x07, 0x69, 0x21); break; // no error codes, no MIL 
				case TWO_ERROR_CODES_NO_MIL: FillPIDBuffer(0x02, 0x07, 0x69, 0x21); break;   // 2 error code, no MIL
				case EIGHT_ERROR_CODES_MIL: FillPIDBuffer(0x88, 0x07, 0x69, 0x21); break; // 8 error codes, MIL
			}		
		}
		
		break;	
		case 0x02:
			// Eight bytes, each a random value from 0 to 199.
			if (Randomize)
			{
				FillPIDBuffer((int)(Math.random() * 200), (int)(Math.random() * 200),
						(int)(Math.random() * 200), (int)(Math.random() * 200), (int)(Math.random() * 200),
						(int)(Math.random() * 200), (int)(Math.random() * 200), (int)(Math.random() * 200));
			}
			else 
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue, FillValue, FillValue, FillValue, FillValue, FillValue, FillValue, FillValue);
				}
				else
				{				
					FillPIDBuffer(ConstVal, ConstVal, ConstVal, ConstVal, ConstVal, ConstVal, ConstVal, ConstVal);
				}				
			}			
			break;
		case 0x03: // FuelSystemStatus
			if (Randomize)
			{
				FillPIDBuffer((int)(Math.random() * 200),(int)(Math.random() * 200));
			}
			else 
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue, FillValue);
				}
				else
				{				
					FillPIDBuffer(ConstVal, ConstVal);
				}				
			}			
			break;
		
		case 0x04:  // 4 - Engine Load (Calculated) (%) float M 0 100
		case 0x05: //5 - Engine Coolant Temperature (- 40 to 215 degrees Celsius) integer A M -40 215
		case 0x06: //6 - Short Term Fuel Trim — Bank 1 (- 100 (Rich) to 99.22(Lean) % float Q -100 99.22
		case 0x08: //8 - Short Term Fuel Trim — Bank 2 (- 100 (Rich) to 99.22(Lean) % float Q -100 99.22
		case 0x0A: //10 - Fuel Pressure (0 to 765 kPa) integer M kPa 0 765
		case 0x0B: //11 - Intake Manifold Absolute Pressure (unit conversion: psi <-> kPa) (0 to 255 kPa) integer kPa 0 255
		case 0x0E: //14 - Timing Advance (- 64 to 63.5 degrees relative to #1 cylinder) float M -64 63.5
		case 0x11: //17 - Throttle Position (0 to 100 %) float M 0 100
		case 0x12: //18 - Commanded Secondary air status case
		case 0x13: //19 - Oxygen Sensors Present (2 banks)
		case 0x2C: //44 - Commanded EGR (0 to 100% ) float M 0 100
		case 0x2D: //45 - EGR Error (- 100 to 99.22%) float Q -100 99.22
		case 0x2E: //46 - Commanded Evaporative Purge (0 to 100 %) min: 0
		case 0x2F: //47 - Fuel Tank Level Input (0 to 100 %) min: 0, max: 100
		case 0x30: //48 - Warm-ups since codes cleared (0 to 255) min: 0, max: 255
		case 0x33: //51 - Absolute Barometric Pressure (unit conversion: psi ↔ kPa) (0 to 255 kPa) min: 0, max: 255
		case 0x45: //**69* - Relative throttle opening (0 to 100 %) float M % 0 100
		case 0x47: //**71* - Actual throttle position (0 to 100 %) float M % 0 100
		case 0x48: //**72* - Throttle Position Control (0 to 100 %) float M % 0 100
		case 0x49: //**73* - Accelerator pedal position B (0 to 100%) float M % 0 100
		case 0x4A: //**74* - Accelerator pedal position C (0 to 100%) float M % 0 100
		case 0x4B: //**75* - Accelerator pedal position D (0 to 100%) float M % 0 100
		case 0x4C: //**76* - Commanded Throttle Control (0 to 100 %) float M % 0 100
		case 0x51: //**81* - Fuel Type (Gas, Methanol, Ethanol, Diesel, LPG, CNG, Propane, Battery, Bifuel)	
		case 0x52: //**82* - Ethanol Fuel %
		case 0x5A: //**90* - Relative accelerator pedal position (0 to 100%) float M % 0 100
		case 0x5B: //**91* - Hybrid battery pack remaining life (0 to 100%) float M % 0 100
		case 0x5C: //**92* - Engine Oil Temperature (-40 to 210 °C) integer A M °C -40 210
		case 0x61: //**97* - Demanded Engine Percent Torque ( -125 to 130 %) integer A M % -125 130
		case 0x62: //Actual Engine Percent Torque (-125 to 130%) integer A M % -125 130
			// One byte: a random value from 0 to 199, the current level, or 255.
			if (Randomize)
			{
				FillPIDBuffer((int)(Math.random() * 200));
			}
			else
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue);
				}
				else
				{				
					FillPIDBuffer(ConstVal);
				}
			}	
			break;	
		
		case 0x07: //fuel trim case
		case 0x09: //fuel trim case
			if (Randomize)
			{
				
				// 128 plus or minus 12.7, so after truncation the byte falls between 115 and 140.
				double NewVal = 128;
				NewVal += 127 * (Math.random() * 2 - 1) / 10;
				int Val = (int)(NewVal);
				FillPIDBuffer(Val);
			}
			else
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue);
				}
				else
				{				
					FillPIDBuffer(ConstVal);
				}
			}
			break;
		case 0x0C:			
			//  12 - Engine Speed (revolutions per minute) (0 to 16,383.75 rpm) float rpm 0 16383.75
			if (Randomize)
			{
				// Revs come from the time cycle, and the value times four is split by ConstVal.
				// For 2000 rpm, 8000/255 gives 31 and 8000%255 gives 95.
				int Currev = GetRevs();				
				int MSB = (Currev * 4 / ConstVal);
				int LSB = (Currev * 4) % ConstVal;
				FillPIDBuffer(MSB, LSB);				
			}
			else
			{
				FillPIDBuffer(ConstVal, ConstVal);		
			}			
			break;	
		case 0x0D: // 13 - Vehicle Speed (unit conversion: (km/h) <-> mph) (0 to 255 km/h) integer km/h 0 255
			if (Randomize)
			{
				
				int Speed = GetSpeed();
				FillPIDBuffer(Speed);
			}
			else
			{
				FillPIDBuffer(ConstVal);				
			}
			
			break;	
		case 0x0F://15 - Intake Air Temperature (unit conversion: °F <-> °C) (- 40 to 215 °C) integer °C -40 215			
		case 0x46: // Ambient Air Temperature	
		{
			if (Randomize)
			{
				
				// Random mode gives 0..99; toggle mode maps ValueState to 100, 50 or 0 directly
				// rather than using FillValue.
				int Val = (int)(Math.random() * 100);
				FillPIDBuffer(Val);
			}
			else
			{
				if (ToggleHigh_Med_Low)
				{
					int MaxVal = 100;
					if (ValueState == 0)
					{
						MaxVal = 100;
					}
					else if (ValueState == 1)
					{
						MaxVal = 50;
					}
					else
					{
						MaxVal = 0;
					}					
					FillPIDBuffer(MaxVal);
				}
				else
				{
					FillPIDBuffer(100);
				}
			}		
		}
		break;	
		
		case 0x10: // 16 - MAF Air Flow Rate (0 to 655.35 grams/sec) float grams/sec 0.00 655.35
		{
			if (Randomize)
			{
				int Currev = GetRevs();
				float VolumetricRatio = 0.5f;
				float EngineVolume = 2.5f;
				float AirDensity = 1.225f;
				// For 2400 rpm: 2400*100*0.5*2.5*1.225/120 = 3062.5, which truncates to 3062 and
				// is sent as 11 and 246 (3062/256 and 3062%256).
				int Value = (int)((Currev * 100 * VolumetricRatio * EngineVolume * AirDensity) / 120);
				FillPIDBuffer(Value / 256, Value % 256);
			}
			else
			{
				FillPIDBuffer(ConstVal, ConstVal);
			}			
		}
		break;		
		
		
		case 0x14: // oxygen sensors 1 - 8
		case 0x15: 
		case 0x16:
		case 0x17:
		case 0x18: 
		case 0x19: 
		case 0x1A:
		case 0x1B:
		case 0x1F: //0x1F - Run time
		case 0x21: //0x21 - Distance Traveled whilst MIL on
		case 0x22: //0x22 - Fuel rail pressure (relative to vacuum)float =((A*256)+B)*0.079 kPa
		case 0x23: //0x23 - Fuel rail pressure (diesel)float =((A*256)+B)*10 kPa
		case 0x31:
		case 0x32:
		case 0x3C://60 - Catalyst Temperature Bank 1, Sensor 1 (- 40 to 6,513.5 °C) float °C - 40 6513.5
		case 0x3D://61 - Catalyst Temperature Bank 2, Sensor 1 (- 40 to 6,513.5 °C) float °C - 40 6513.5
		case 0x3E://62 - Catalyst Temperature Bank 1, Sensor 2 (- 40 to 6,513.5 °C) float °C - 40 6513.5
		case 0x3F://63 - Catalyst Temperature Bank 2, Sensor 2 (- 40 to 6,513.5 °C) float °C - 40 6513.5
		case 0x42:
		case 0x43:
		case 0x44:
		case 0x4D:
		case 0x4E:
		case 0x53:
		case 0x54:
		case 0x55:
		case 0x56:
		case 0x57:
		case 0x58:
		case 0x59:
		case 0x5D:
		case 0x5E:
		case 0x63:
			// Two bytes, each random 0..199, the current level, or 255.
			if (Randomize)
			{
				FillPIDBuffer((int)(Math.random() * 200), (int)(Math.random() * 200));
			}
			else 
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue, FillValue);
				}
				else
				{				
					FillPIDBuffer(ConstVal, ConstVal);
				}				
			}			
			break;		
		
		case 0x1C:
		case 0x1D:
		case 0x1E:
			if (Randomize)
			{
				// One byte, handled the same way as the single-byte group above.
				FillPIDBuffer((int)(Math.random() * 200));
			}
			else
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue);
				}
				else
				{				
					FillPIDBuffer(ConstVal);
				}
			}	
			break;	
		
		case 0x20: FillPIDBuffer(ConstVal, ConstVal, ConstVal, ConstVal); break;
		
		case 0x24: //0x24 - air-fuel equiv. ratio (lambda)float =(((A*256)+B)*0.00003051)  N/A
		case 0x25: //0x25 - air-fuel equiv. ratio (lambda)float =(((A*256)+B)*0.00003051)  N/A
		case 0x26: //0x26 - air-fuel equiv. ratio (lambda)float =(((A*256)+B)*0.00003051)  N/A
		case 0x27: //0x27 - air-fuel equiv. ratio (lambda)float =(((A*256)+B)*0.00003051)  N/A
		case 0x28: //0x28 - air-fuel equiv. ratio (lambda)float =(((A*256)+B)*0.00003051)  N/A
		case 0x29: //0x29 - air-fuel equiv. ratio (lambda)float =(((A*256)+B)*0.00003051)  N/A
		case 0x2A: //0x2A - air-fuel equiv. ratio (lambda)float =(((A*256)+B)*0.00003051)  N/A
		case 0x2B: //0x2B - air-fuel equiv. ratio (lambda)float =(((A*256)+B)*0.00003051)  N/A
		case 0x34: //52 - O2S1_WR_lambda(1) (Equivalence Ratio 0 to ~2.0	2/65536*(256*A+B)
		case 0x35: //53 - O2S1_WR_lambda(2) (Equivalence Ratio 0 to ~2.0	2/65536*(256*A+B)
		case 0x36: //54 - O2S1_WR_lambda(3) (Equivalence Ratio 0 to ~2.0	2/65536*(256*A+B)
		case 0x37: //55 - O2S1_WR_lambda(4) (Equivalence Ratio 0 to ~2.0	2/65536*(256*A+B)
		case 0x38: //56 - O2S1_WR_lambda(5) (Equivalence Ratio 0 to ~2.0	2/65536*(256*A+B)
		case 0x39: //57 - O2S1_WR_lambda(6) (Equivalence Ratio 0 to ~2.0	2/65536*(256*A+B)
		case 0x3A: //58 - O2S1_WR_lambda(7) (Equivalence Ratio 0 to ~2.0	2/65536*(256*A+B)
		case 0x3B: //59 - O2S1_WR_lambda(8) (Equivalence Ratio 0 to ~2.0	2/65536*(256*A+B)
			if (Randomize)
			{
				// Four bytes, each random 0..199, the current level, or 255.
				FillPIDBuffer((int)(Math.random() * 200), (int)(Math.random() * 200),
						(int)(Math.random() * 200), (int)(Math.random() * 200));
			}
			else 
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue, FillValue, FillValue, FillValue);
				}
				else
				{				
					FillPIDBuffer(ConstVal, ConstVal, ConstVal, ConstVal);
				}				
			}			
			break;
		
		case 0x40: FillPIDBuffer(0xFF, 0xFC, 0xFF, 0xFD); break;
		
		case 0x41: // monitor status this drive cycle
		{
			if (Randomize)
			{
				FillPIDBuffer((int)(Math.random() * 200), (int)(Math.random() * 200),
						(int)(Math.random() * 200), (int)(Math.random() * 200));
			}
			else 
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue, FillValue, FillValue, FillValue);
				}
				else
				{				
					// The fixed reply is FF 07 FF 00.
					int OnboardTestResults = 0x07;
					FillPIDBuffer(ConstVal, OnboardTestResults, ConstVal, 0);
				}				
			}			
		}
		break;
		
		case 0x60: FillPIDBuffer(0xF0, 0x00, 0x00, 0x00); break;
		
		case 0x64:
			if (Randomize)
			{
				// Five bytes, each random 0..199, the current level, or 255.
				FillPIDBuffer((int)(Math.random() * 200), (int)(Math.random() * 200),
						(int)(Math.random() * 200), (int)(Math.random() * 200), (int)(Math.random() * 200));
			}
			else 
			{
				if (ToggleHigh_Med_Low)
				{
					FillPIDBuffer(FillValue, FillValue, FillValue, FillValue, FillValue);
				}
				else
				{				
					FillPIDBuffer(ConstVal, ConstVal, ConstVal, ConstVal, ConstVal);
				}				
			}			
			break;
		
		default: // unsupported PID
			// "NO DATA" is 7 characters, so slot 0 gets 8 to keep the rule that text length equals
			// slot 0 minus one.
			PIDBuffer[0] = (byte)(NO_DATA_BUF.length + 1);
			System.arraycopy(NO_DATA_BUF, 0, PIDBuffer, 1, NO_DATA_BUF.length);
			break;
			
		}
		return PIDBuffer;
	}
	
	private int GetSpeed()
	{
		//Gear	Ratio
		//1 	0.009
		//2 	0.014
		//3 	0.020
		//4 	0.027
		//5 	0.035
		//6 	0.042
		
		int Speed = 0;
		// CurrentGear is read by the switch before GetRevs below refreshes it, so the ratio comes
		// from the gear set by the previous GetRevs call. With gear 3 (0.02) and 3000 rpm, the
		// speed is 60; gear 0 always gives 0.
		float GearRatio = 0;
		switch (CurrentGear)
		{
		case 0: GearRatio = 0; break;
		case 1: GearRatio = 0.009f; break;
		case 2: GearRatio = 0.014f; break;
		case 3: GearRatio = 0.02f; break;
		case 4: GearRatio = 0.027f; break;
		case 5: GearRatio = 0.035f; break;
		case 6: GearRatio = 0.042f; break;		
		}
		Speed = (int) (GetRevs() * GearRatio);
		return Speed;
	}
	
	// Revs ramp up from 1000 within each period; the gear changes every period.
	private int GetRevs()
	{
		int Rtn = 0;
		
		int Period = 5000;
		// The elapsed time repeats every 35 s, with 7 periods of 5 s that set gear 0 to 6. At
		// 12,300 ms the gear is 2 and revs are 2300 + 1000 = 3300, so revs always lie between 1000
		// and 5999.
		int Duration = ((int)(SystemClock.uptimeMillis() - DebugTs) % (Period * 7));
		CurrentGear = Duration / Period;			
		
		// Duration can only be negative when the elapsed milliseconds no longer fit in an int and
		// the cast wraps.
		if (Duration < 0) 
		{
			Rtn = 0;
		}
		else
		{						
			int Tmp = (Duration % Period) ;
			Tmp += 1000;
			Rtn = Tmp;
		}
		return Rtn;		
	}
	
	
	/**
	 * Runs SelfTest on a fresh simulator; any failed check throws out of this call.
	 */
	public static void TestMe()
	{
		OBDSimulator S = new OBDSimulator();
		S.SelfTest();		
	}
	
	private void SelfTest()
	{
		
		// The static switches are saved here and put back at the end, but that restore is reached
		// only if every assertion in between passes.
		boolean OldRandomize_RXError = Randomize_RXError;
		boolean OldRandVal = Randomize;
		boolean OldToggleVal = ToggleHigh_Med_Low;
		
		Randomize = false;
		ToggleHigh_Med_Low = false;
		Randomize_RXError = false;
		
		
		
		// Checks the two-digit-plus-space layout of FillPIDBuffer before any full requests are
		// made.
		FillPIDBuffer(ConstVal);
		String S = StringHelper.FastByteToString(PIDBuffer, 1,PIDBuffer[0] - 1);
		Assert.assertTrue(S.equals("FF"));
		
		FillPIDBuffer(10, 11);
		S = StringHelper.FastByteToString(PIDBuffer, 1, PIDBuffer[0] - 1);
		Assert.assertTrue(S.equals("0A 0B"));
		
		FillPIDBuffer(1, 2, 253,250);
		S = StringHelper.FastByteToString(PIDBuffer, 1, PIDBuffer[0] - 1);
		Assert.assertTrue(S.equals("01 02 FD FA"));

		FillPIDBuffer(1, 2, 253,250, 241, 162, 221, 234);
		S = StringHelper.FastByteToString(PIDBuffer, 1, PIDBuffer[0] - 1);
		Assert.assertTrue(S.equals("01 02 FD FA F1 A2 DD EA"));		
		
		byte[] Reply = new byte[1024];
		ArrayList<PIDInfo> AllCommands = PIDCommandFactory.Instance().GetAllCommands();
		// Sends each known command as a single-PID mode 1 request and checks that the PID's own
		// parser accepts the reply.
		for (int i=0; i<AllCommands.size(); i++)
		{
			// test sending single commands
			PIDInfo I = AllCommands.get(i);						
			
			SendCommand(I.GetCommand(1), Reply);
			Assert.assertTrue(I.IsValidMessage(Reply));
			
			if (I.HaveValue())
			{
				float Val1 = I.GetValue(Reply);
				// If the first reading is not the PID's maximum, a second request must produce it.
				if (Val1 != I.GetMaxValue())
				{
					Arrays.fill(Reply, (byte)0);  // clear the result buffer...
					SendCommand(I.GetCommand(1), Reply);
					Val1 = I.GetValue(Reply);
					Assert.assertTrue(Val1 == I.GetMaxValue());
				}
				
				boolean SecondValue = I.HaveSecondValue();
				if (SecondValue)
				{
					I.GetSecondValue(Reply);
				}
			}
			else
			{
				// A command that reports no value must be bit-encoded, of unknown return, or of
				// custom return type.
				Assert.assertTrue(I.IsBitEncoded() || I.IsUnknownReturn() || I.Type == PIDInfo.CUSTOM_RETURN);
			}
			
		}
		
		TestSomeMultiPIDCombinations();		
		TestTroubleCodeStatusPIDInfo();
		TestOnBoardTestStatusPIDInfo();
		
		TestRX_Errors();
		
		Randomize = OldRandVal;
		ToggleHigh_Med_Low = OldToggleVal;
		Randomize_RXError = OldRandomize_RXError;
		
	}	
	
	
	private void TestRX_Errors()
	{
		
		// With the error forced, every mode 1 reply carries the marker, so IsValidMessage must
		// reject each reply both before and after ConvertToMultiPIDResponse.
		boolean Old_Force_RXError = Force_RXError;
		Force_RXError = true;
		
		// Uses the sixth entry of the command list as the parser.
		PIDInfo I =  PIDCommandFactory.Instance().GetAllCommands().get(5);
		
		byte[] Reply = new byte[1024];
		String Cmd1 = "01" + I.Cmd;		
		String Cmd2 = "01" + "050C" + "0D" + "11" + "06" + "0B";
		String Cmd3 = "01" + "06" + "07" + "08" + "11" + "09" + "0A";
		String Cmd4 = "010C" + "4310" + "0C" + "4310" + "0C" + "4310" + "0C" + "4310";
		
	
		SendCommand(Cmd1.getBytes(), Reply);
		Assert.assertFalse(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);
		Assert.assertFalse(I.IsValidMessage(Reply));
				
		SendCommand(Cmd2.getBytes(), Reply);
		Assert.assertFalse(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);		
		Assert.assertFalse(I.IsValidMessage(Reply));
		
		SendCommand(Cmd3.getBytes(), Reply);
		Assert.assertFalse(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);
		Assert.assertFalse(I.IsValidMessage(Reply));
		
		SendCommand(Cmd4.getBytes(), Reply);		
		Assert.assertFalse(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);
		Assert.assertFalse(I.IsValidMessage(Reply));
				                 
		// Restored only if all the assertions above pass.
		Force_RXError = Old_Force_RXError;
		
	}
	
	
	private void TestSomeMultiPIDCombinations()
	{
		
		byte[] Reply = new byte[1024];		
		// The replies are checked with the first command's parser. Cmd2, Cmd3 and Cmd5 produce
		// text longer than 25 characters, so they exercise the numbered-line form.
		PIDInfo I =  PIDCommandFactory.Instance().GetAllCommands().get(0);
		
		String Cmd1 = "01" + "050C";		
		String Cmd2 = "01" + "050C" + "0D" + "11" + "06" + "0B";
		String Cmd3 = "01" + "06" + "07" + "08" + "11" + "09" + "0A";
		String Cmd4 = "010C" + "4310";
		String Cmd5 = "010C" + "4310" + "0C" + "4310" + "0C" + "4310" + "0C" + "4310";
		
		SendCommand(Cmd1.getBytes(), Reply);
		Assert.assertTrue(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);
		Assert.assertTrue(I.IsValidMessage(Reply));
				
		SendCommand(Cmd2.getBytes(), Reply);
		Assert.assertTrue(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);		
		Assert.assertTrue(I.IsValidMessage(Reply));
		
		SendCommand(Cmd3.getBytes(), Reply);
		Assert.assertTrue(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);
		Assert.assertTrue(I.IsValidMessage(Reply));
		
		// The three strings differ only in whether the header line and the last line keep a
		// trailing space; each must flatten to the same single-line text.
		String MultiPIDTestStringLong = "025 \r0: 41 0C FF FF 43 FF \r1: FF 10 FF FF 0C FF FF \r2: 43 FF FF 10 FF FF 0C \r3: FF FF 43 FF FF 10 FF \r4: FF 0C FF FF 43 FF FF \r5: 10 FF FF 00 00 00 00 \r";
		String MultiPIDTestStringMed = "025 \r0: 41 0C FF FF 43 FF \r1: FF 10 FF FF 0C FF FF \r2: 43 FF FF 10 FF FF 0C \r3: FF FF 43 FF FF 10 FF \r4: FF 0C FF FF 43 FF FF \r5: 10 FF FF 00 00 00 00\r";
		String MultiPIDTestStringShort = "025\r0: 41 0C FF FF 43 FF \r1: FF 10 FF FF 0C FF FF \r2: 43 FF FF 10 FF FF 0C \r3: FF FF 43 FF FF 10 FF \r4: FF 0C FF FF 43 FF FF \r5: 10 FF FF 00 00 00 00\r";		
		String MultiPIDTestResult = "41 0C FF FF 43 FF FF 10 FF FF 0C FF FF 43 FF FF 10 FF FF 0C FF FF 43 FF FF 10 FF FF 0C FF FF 43 FF FF 10 FF FF 00 00 00 00 \r";
				
		byte[] Buf = MultiPIDTestStringLong.getBytes();		
		PIDInfo.ConvertToMultiPIDResponse(Buf);
		String After = StringHelper.FastByteToString(Buf, Buf.length);
		// Only the prefix is compared, so whatever the conversion leaves after the flattened text
		// in the same-length buffer is ignored.
		Assert.assertTrue(After.startsWith(MultiPIDTestResult));
		
		Buf = MultiPIDTestStringMed.getBytes();		
		PIDInfo.ConvertToMultiPIDResponse(Buf);
		After = StringHelper.FastByteToString(Buf, Buf.length);
		Assert.assertTrue(After.startsWith(MultiPIDTestResult));		
				
		Buf = MultiPIDTestStringShort.getBytes();		
		PIDInfo.ConvertToMultiPIDResponse(Buf);
		After = StringHelper.FastByteToString(Buf, Buf.length);
		Assert.assertTrue(After.startsWith(MultiPIDTestResult));		
		
		SendCommand(Cmd4.getBytes(), Reply);		
		Assert.assertTrue(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);
		Assert.assertTrue(I.IsValidMessage(Reply));
		
		
		SendCommand(Cmd5.getBytes(), Reply);		
		Assert.assertTrue(I.IsValidMessage(Reply));
		PIDInfo.ConvertToMultiPIDResponse(Reply);
		Assert.assertTrue(I.IsValidMessage(Reply));
		
	}
	
	private void TestTroubleCodeStatusPIDInfo()
	{
		// Each expected status is encoded into the four bytes of a "41 01" reply, parsed back, and
		// compared field by field.
		TroubleCodeStatusPIDInfo PID = new TroubleCodeStatusPIDInfo(1, 1, 4, "Dummy");
		
		TroubleCodeStatusPIDInfo.TroubleCodeStatus [] TestSet = new TroubleCodeStatusPIDInfo.TroubleCodeStatus[6];
		
		TestSet[0] = new TroubleCodeStatusPIDInfo.TroubleCodeStatus();
		TestSet[0].MIL_on = true;
		TestSet[0].DTC_Count = 0;		
		TestSet[0].Misfire_Test_Available = true;
		TestSet[0].Misfire_Test_Complete = false;
		TestSet[0].FuelSystem_Test_Available = true;
		TestSet[0].FuelSystem_Test_Complete = false;
		TestSet[0].Components_Test_Available = true;
		TestSet[0].Components_Test_Complete = false;
				
		TestSet[1] = new TroubleCodeStatusPIDInfo.TroubleCodeStatus();
		TestSet[1].MIL_on = true;
		TestSet[1].DTC_Count = 5;		
		TestSet[1].Misfire_Test_Available = true;
		TestSet[1].Misfire_Test_Complete = true;
		TestSet[1].FuelSystem_Test_Available = false;
		TestSet[1].FuelSystem_Test_Complete = true;
		TestSet[1].Components_Test_Available = false;
		TestSet[1].Components_Test_Complete = true;
		
		TestSet[2] = new TroubleCodeStatusPIDInfo.TroubleCodeStatus();
		TestSet[2].MIL_on = false;
		TestSet[2].DTC_Count = 0;
		TestSet[2].CompressionIgnition = true;
		TestSet[2].NMHC_Catalyst_Test_Available = true;
		TestSet[2].NMHC_Catalyst_Test_Complete = true;
		TestSet[2].NOx_SCR_Monitor_Test_Available = true;
		TestSet[2].NOx_SCR_Monitor_Test_Complete = true;
		TestSet[2].Boost_Pressure_Test_Available = true;
		TestSet[2].Boost_Pressure_Test_Complete = true;
		TestSet[2].Exhaust_Gas_Sensor_Test_Available = true;
		TestSet[2].Exhaust_Gas_Sensor_Test_Complete = true;
		TestSet[2].PM_filter_monitoring_Test_Available = true;
		TestSet[2].PM_filter_monitoring_Test_Complete = true;
		TestSet[2].EGR_or_VVT_System_Test_Available = true;
		TestSet[2].EGR_or_VVT_System_Test_Complete = true;
		
		TestSet[3] = new TroubleCodeStatusPIDInfo.TroubleCodeStatus();
		TestSet[3].MIL_on = false;
		TestSet[3].DTC_Count = 5;
		TestSet[3].CompressionIgnition = false;
		TestSet[3].Catalyst_Test_Available = true;
		TestSet[3].Catalyst_Test_Complete = true;
		TestSet[3].HeatedCatalyst_Test_Available = true;
		TestSet[3].HeatedCatalyst_Test_Complete = true;
		TestSet[3].EvaporativeSystem_Test_Available = true;
		TestSet[3].EvaporativeSystem_Test_Complete = true;
		TestSet[3].SecondaryAirSystem_Test_Available = true;
		TestSet[3].SecondaryAirSystem_Test_Complete = true;
		TestSet[3].AC_Refrigerant_Test_Available = true;
		TestSet[3].AC_Refrigerant_Test_Complete = true;
		TestSet[3].OxygenSensor_Test_Available = true;
		TestSet[3].OxygenSensor_Test_Complete = true;
		TestSet[3].OxygenSensorHeater_Test_Available = true;
		TestSet[3].OxygenSensorHeater_Test_Complete = true;
		TestSet[3].EGRSystem_Test_Available = true;
		TestSet[3].EGRSystem_Test_Complete = true;
		
		TestSet[4] = new TroubleCodeStatusPIDInfo.TroubleCodeStatus();
		TestSet[4].MIL_on = false;
		TestSet[4].DTC_Count = 0;
		TestSet[4].CompressionIgnition = true;
		TestSet[4].NMHC_Catalyst_Test_Available = false;
		TestSet[4].NMHC_Catalyst_Test_Complete = true;
		TestSet[4].NOx_SCR_Monitor_Test_Available = true;
		TestSet[4].NOx_SCR_Monitor_Test_Complete = false;
		TestSet[4].Boost_Pressure_Test_Available = true;
		TestSet[4].Boost_Pressure_Test_Complete = true;
		TestSet[4].Exhaust_Gas_Sensor_Test_Available = false;
		TestSet[4].Exhaust_Gas_Sensor_Test_Complete = true;
		TestSet[4].PM_filter_monitoring_Test_Available = true;
		TestSet[4].PM_filter_monitoring_Test_Complete = false;
		TestSet[4].EGR_or_VVT_System_Test_Available = true;
		TestSet[4].EGR_or_VVT_System_Test_Complete = true;
		
		TestSet[5] = new TroubleCodeStatusPIDInfo.TroubleCodeStatus();
		TestSet[5].MIL_on = false;
		TestSet[5].DTC_Count = 5;
		TestSet[5].CompressionIgnition = false;
		TestSet[5].Catalyst_Test_Available = true;
		TestSet[5].Catalyst_Test_Complete = false;
		TestSet[5].HeatedCatalyst_Test_Available = true;
		TestSet[5].HeatedCatalyst_Test_Complete = false;
		TestSet[5].EvaporativeSystem_Test_Available = true;
		TestSet[5].EvaporativeSystem_Test_Complete = true;
		TestSet[5].SecondaryAirSystem_Test_Available = false;
		TestSet[5].SecondaryAirSystem_Test_Complete = true;
		TestSet[5].AC_Refrigerant_Test_Available = false;
		TestSet[5].AC_Refrigerant_Test_Complete = true;
		TestSet[5].OxygenSensor_Test_Available = true;
		TestSet[5].OxygenSensor_Test_Complete = false;
		TestSet[5].OxygenSensorHeater_Test_Available = true;
		TestSet[5].OxygenSensorHeater_Test_Complete = true;
		TestSet[5].EGRSystem_Test_Available = true;
		TestSet[5].EGRSystem_Test_Complete = false;
		
		for (TroubleCodeStatusPIDInfo.TroubleCodeStatus T : TestSet)
		{
			// A holds the MIL flag as Bit7 plus the DTC count. B holds availability in Bit0 to
			// Bit2 and a "not complete" flag in Bit4 to Bit6, so a completed test clears its bit.
			// Bit3 of B marks compression ignition, and that flag selects which layout C and D use
			// below.
			int A = (T.MIL_on ? BITCODES.Bit7 : 0) + T.DTC_Count;			
			int B = (T.CompressionIgnition ? BITCODES.Bit3 : 0) +
					(T.Misfire_Test_Available ? BITCODES.Bit0 : 0) + (T.Misfire_Test_Complete ? 0 : BITCODES.Bit4) + 
					(T.FuelSystem_Test_Available ? BITCODES.Bit1 : 0) + (T.FuelSystem_Test_Complete ? 0 : BITCODES.Bit5) +
					(T.Components_Test_Available ? BITCODES.Bit2 : 0) + (T.Components_Test_Complete ? 0 : BITCODES.Bit6);
			
			
			
			int C;
			int D;
			if (T.CompressionIgnition)
			{
				C = (T.NMHC_Catalyst_Test_Available ? BITCODES.Bit0 : 0) + (T.NOx_SCR_Monitor_Test_Available ? BITCODES.Bit1 : 0) +
						(T.Boost_Pressure_Test_Available ? BITCODES.Bit3 : 0) + (T.Exhaust_Gas_Sensor_Test_Available ? BITCODES.Bit5 : 0) +
						(T.PM_filter_monitoring_Test_Available ? BITCODES.Bit6 : 0) + (T.EGR_or_VVT_System_Test_Available ? BITCODES.Bit7 : 0);
				
				D = (T.NMHC_Catalyst_Test_Complete ? 0 : BITCODES.Bit0) + (T.NOx_SCR_Monitor_Test_Complete ? 0 : BITCODES.Bit1) +
						(T.Boost_Pressure_Test_Complete ? 0 : BITCODES.Bit3) + (T.Exhaust_Gas_Sensor_Test_Complete ? 0 : BITCODES.Bit5) +
						(T.PM_filter_monitoring_Test_Complete ? 0 : BITCODES.Bit6) + (T.EGR_or_VVT_System_Test_Complete ? 0 : BITCODES.Bit7);
			}
			else
			{
				C = (T.Catalyst_Test_Available ? BITCODES.Bit0 : 0) + (T.HeatedCatalyst_Test_Available ? BITCODES.Bit1 : 0) +
						(T.EvaporativeSystem_Test_Available ? BITCODES.Bit2 : 0) + (T.SecondaryAirSystem_Test_Available ? BITCODES.Bit3 : 0) +
						(T.AC_Refrigerant_Test_Available ? BITCODES.Bit4 : 0) + (T.OxygenSensor_Test_Available ? BITCODES.Bit5 : 0) +
						(T.OxygenSensorHeater_Test_Available ? BITCODES.Bit6 : 0) + (T.EGRSystem_Test_Available ? BITCODES.Bit7 : 0);
				
				D = (T.Catalyst_Test_Complete ? 0 : BITCODES.Bit0) + (T.HeatedCatalyst_Test_Complete ? 0 : BITCODES.Bit1) +
						(T.EvaporativeSystem_Test_Complete ? 0 : BITCODES.Bit2) + (T.SecondaryAirSystem_Test_Complete ? 0 : BITCODES.Bit3) +
						(T.AC_Refrigerant_Test_Complete ? 0 : BITCODES.Bit4) + (T.OxygenSensor_Test_Complete ? 0 : BITCODES.Bit5) +
						(T.OxygenSensorHeater_Test_Complete ? 0 : BITCODES.Bit6) + (T.EGRSystem_Test_Complete ? 0 : BITCODES.Bit7);							
			}
			
			
			// Formats all four bytes as two-digit hex, in the spaced layout GetTroubleCodeStatus
			// is expected to read.
			String Reply = String.format("41 01 %02X %02X %02X %02X", A, B, C, D);			
			TroubleCodeStatusPIDInfo.TroubleCodeStatus Res = PID. GetTroubleCodeStatus(Reply.getBytes());
			
			if (!T.IsEqual(Res))
			{
				T.IsEqual(Res);
				Assert.assertTrue(T.IsEqual(Res));
			}
		}
		
	}

	private void TestOnBoardTestStatusPIDInfo()
	{
		// Uses the same B, C and D bit layout as the trouble-code test, but A is always 0 and B
		// has no compression-ignition bit. TestSet[2] keeps every flag at its default.
		OnBoardTestStatusPIDInfo PID = new OnBoardTestStatusPIDInfo(1, 0x41, 4, "Dummy");
		
		OnboardTestStatus [] TestSet = new OnboardTestStatus[3];
		
		TestSet[0] = new OnboardTestStatus();
		TestSet[0].Components_Test_Available = true;
		TestSet[0].Components_Test_Complete = true;
		TestSet[0].FuelSystem_Test_Available = true;
		TestSet[0].FuelSystem_Test_Complete = true;
		TestSet[0].Misfire_Test_Available = true;
		TestSet[0].Misfire_Test_Complete = true;
		TestSet[0].EGRSystem_Test_Available = true;
		TestSet[0].EGRSystem_Test_Complete = true;
		TestSet[0].OxygenSensorHeater_Test_Available = true;
		TestSet[0].OxygenSensorHeater_Test_Complete = true;
		TestSet[0].OxygenSensor_Test_Available = true;
		TestSet[0].OxygenSensor_Test_Complete = true;
		TestSet[0].AC_Refrigerant_Test_Available = true;
		TestSet[0].AC_Refrigerant_Test_Complete = true;
		TestSet[0].SecondaryAirSystem_Test_Available = true;
		TestSet[0].SecondaryAirSystem_Test_Complete = true;
		TestSet[0].EvaporativeSystem_Test_Available = true;
		TestSet[0].EvaporativeSystem_Test_Complete = true;
		TestSet[0].HeatedCatalyst_Test_Available = true;
		TestSet[0].HeatedCatalyst_Test_Complete = true;
		TestSet[0].Catalyst_Test_Available = true;
		TestSet[0].Catalyst_Test_Complete = true;
		
		TestSet[1] = new OnboardTestStatus();
		TestSet[1].Components_Test_Available = true;
		TestSet[1].Components_Test_Complete = false;
		TestSet[1].FuelSystem_Test_Available = true;
		TestSet[1].FuelSystem_Test_Complete = false;
		TestSet[1].Misfire_Test_Available = true;
		TestSet[1].Misfire_Test_Complete = true;
		TestSet[1].EGRSystem_Test_Available = false;
		TestSet[1].EGRSystem_Test_Complete = true;
		TestSet[1].OxygenSensorHeater_Test_Available = true;
		TestSet[1].OxygenSensorHeater_Test_Complete = false;
		TestSet[1].OxygenSensor_Test_Available = true;
		TestSet[1].OxygenSensor_Test_Complete = true;
		TestSet[1].AC_Refrigerant_Test_Available = true;
		TestSet[1].AC_Refrigerant_Test_Complete = false;
		TestSet[1].SecondaryAirSystem_Test_Available = true;
		TestSet[1].SecondaryAirSystem_Test_Complete = true;
		TestSet[1].EvaporativeSystem_Test_Available = true;
		TestSet[1].EvaporativeSystem_Test_Complete = false;
		TestSet[1].HeatedCatalyst_Test_Available = true;
		TestSet[1].HeatedCatalyst_Test_Complete = true;
		TestSet[1].Catalyst_Test_Available = false;
		TestSet[1].Catalyst_Test_Complete = true;
		
		TestSet[2] = new OnboardTestStatus();		
				
		for (OnboardTestStatus T : TestSet)
		{
									
			int A = 0;
			
			int B = (T.Misfire_Test_Available ? BITCODES.Bit0 : 0) + (T.Misfire_Test_Complete ? 0 : BITCODES.Bit4) + 
					(T.FuelSystem_Test_Available ? BITCODES.Bit1 : 0) + (T.FuelSystem_Test_Complete ? 0 : BITCODES.Bit5) +
					(T.Components_Test_Available ? BITCODES.Bit2 : 0) + (T.Components_Test_Complete ? 0 : BITCODES.Bit6);
			
			
			int C;
			int D;
			
			C = (T.Catalyst_Test_Available ? BITCODES.Bit0 : 0) + (T.HeatedCatalyst_Test_Available ? BITCODES.Bit1 : 0) +
						(T.EvaporativeSystem_Test_Available ? BITCODES.Bit2 : 0) + (T.SecondaryAirSystem_Test_Available ? BITCODES.Bit3 : 0) +
						(T.AC_Refrigerant_Test_Available ? BITCODES.Bit4 : 0) + (T.OxygenSensor_Test_Available ? BITCODES.Bit5 : 0) +
						(T.OxygenSensorHeater_Test_Available ? BITCODES.Bit6 : 0) + (T.EGRSystem_Test_Available ? BITCODES.Bit7 : 0);
				
			D = (T.Catalyst_Test_Complete ? 0 : BITCODES.Bit0) + (T.HeatedCatalyst_Test_Complete ? 0 : BITCODES.Bit1) +
						(T.EvaporativeSystem_Test_Complete ? 0 : BITCODES.Bit2) + (T.SecondaryAirSystem_Test_Complete ? 0 : BITCODES.Bit3) +
						(T.AC_Refrigerant_Test_Complete ? 0 : BITCODES.Bit4) + (T.OxygenSensor_Test_Complete ? 0 : BITCODES.Bit5) +
						(T.OxygenSensorHeater_Test_Complete ? 0 : BITCODES.Bit6) + (T.EGRSystem_Test_Complete ? 0 : BITCODES.Bit7);							
			
			int TestID = 0x41;
			// The second byte is the PID 0x41 itself, so the reply reads "41 41 00" followed by B,
			// C and D.
			String Reply = String.format("41 %02X %02X %02X %02X %02X", TestID, A, B, C, D);			
			OnboardTestStatus Res = PID. GetOnBoardTestStatus(Reply.getBytes());
			
			if (!T.IsEqual(Res))
			{
				T.IsEqual(Res);
				Assert.assertTrue(T.IsEqual(Res));
			}
		}	
	}
	
	// test all combinations
	private void TestAllMultiPIDCombinations()
	{
		// Six nested loops, each starting at the index of the loop outside it, send every
		// non-decreasing choice of six commands from index 2 onward, repeats included. The number
		// of requests grows with the sixth power of the list size.
		byte[] Reply = new byte[1024];
		ArrayList<PIDInfo> AllCommands = PIDCommandFactory.Instance().GetAllCommands();
		
		
		// The array holds "01" plus 12 hex characters for six PIDs; the remaining bytes stay 0.
		byte[] MultiCmd = new byte[20];
		MultiCmd[0] = '0';
		MultiCmd[1] = '1';
		
		PIDInfo I =  AllCommands.get(0);
		for (int a=2; a<AllCommands.size(); a++)
		{
			OBDFastStringFormatter.IntToHex(MultiCmd, 2, AllCommands.get(a).ID);			
		
		for (int b=a; b<AllCommands.size(); b++)
		{
			OBDFastStringFormatter.IntToHex(MultiCmd, 4, AllCommands.get(b).ID);			
			
		for (int c=b; c<AllCommands.size(); c++)
		{
			OBDFastStringFormatter.IntToHex(MultiCmd, 6, AllCommands.get(c).ID);
			
		for (int d=c; d<AllCommands.size(); d++)
		{
			OBDFastStringFormatter.IntToHex(MultiCmd, 8, AllCommands.get(d).ID);
			
		for (int e=d; e<AllCommands.size(); e++)
		{
			OBDFastStringFormatter.IntToHex(MultiCmd, 10, AllCommands.get(e).ID);
			
		for (int f=e; f<AllCommands.size(); f++)
		{
			OBDFastStringFormatter.IntToHex(MultiCmd, 12, AllCommands.get(f).ID);
			
			StringHelper.FastByteToString(MultiCmd, 15);
			
			SendCommand(MultiCmd, Reply);			
			Assert.assertTrue(I.IsValidMessage(Reply));
						
		}
		}
		}
		}
		}
		}	
		
	}
	
}
