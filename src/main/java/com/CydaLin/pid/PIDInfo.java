/*
 * Describes one OBD parameter and decodes its replies from an ASCII response buffer. Construction
 * goes through DoInit, which stores the table data and writes the ID's two hex characters into
 * bytes 2 and 3 of the Cmd_ array and into Cmd. DoInit then derives Priority from the ID and
 * asserts that DataLength, unit and range fit the Type. GetCommand later fills bytes 0 and 1 of
 * that same array with the mode digits to form the request. On the reply side, IsValidMessage
 * classifies a buffer as single-frame or multi-frame and checks its characters, and GetValue and
 * GetSecondValue read hex byte pairs at fixed offsets after the PID echo and apply the formula
 * chosen by Type. ConvertToMultiPIDResponse flattens a multi-frame buffer in place.
 */
package com.CydaLin.pid;

import com.CydaLin.OBDFastStringFormatter;
import com.CydaLin.OBDUnitFactory;
import com.zenlenix.useful.DebugSetting;

import junit.framework.Assert;

public class PIDInfo {
	// Return types and priorities
	public final static int UNKNOWN_RETURN = 0;// Unknown 
	/**
	 * Codes 1 to 6 are only produced by GetPriority as Priority values, while Type uses 0, 7 to 10
	 * and 12 to 38. IsBitEncoded treats every code below VALUE_PIDS_START as non-numeric, so new
	 * value types must stay above 11. Each name after VALUE_PIDS_START spells the formula GetValue
	 * applies, e.g. A_x_256_p_B_div_4 is (256*A+B)/4.
	 */
	public final static int CUSTOM_PID_INTERNAL = 1;
	public final static int NO_PRIORIRY = 2;
	public final static int CUSTOM_PID_PRIORITY = 3;
	public final static int LOW_PRIORIRY = 4;
	public final static int MEDUIM_PRIORIRY = 5;
	public final static int HIGH_PRIORIRY = 6;
	public final static int BIT_ENCODED_PIDS_SUPPORTED = 7;
	public final static int BIT_ENCODED = 8;
	public final static int TCS_BIT_ENCODED = 9;
	public final static int ONBOARD_TEST_BIT_ENCODED = 10;
	public final static int VALUE_PIDS_START = 11;
	public final static int A_x_100_div_255 = 12;
	public final static int A_m_40 = 13;
	public final static int A_m_40_NormalTemp = 14;
	public final static int A_m_128_x_100_div_128 = 15;
	public final static int A_x_3 = 16;
	public final static int A_dir = 17;
	public final static int A_x_256_p_B_div_4 = 18;
	public final static int A_x_256_p_B = 19;
	public final static int A_x_256_p_B_div_4_signed = 20;
	public final static int A_div_2_m_64 = 21;
	public final static int A_x_256_p_B_div_100 = 22;
	public final static int A_div_200_and_B_m_128_x_100_div_128 = 23;
	public final static int A_x_256_p_B_x_10_div_128 = 24;
	public final static int A_x_256_p_B_x_10 = 25;
	/**
	 * GetValue returns the AB word divided by 32767.5 and GetSecondValue returns the CD word
	 * divided by 8192.
	 */
	public final static int Four_bytes = 26;
	/**
	 * Same first value as Four_bytes; GetSecondValue returns the CD word divided by 256, minus
	 * 128.
	 */
	public final static int Four_bytes_2 = 27;
	public final static int A_x_256_p_B_div_10_m_40 = 28;
	public final static int A_x_256_p_B_div_1000 = 29;
	public final static int A_x_256_p_B_x_100_div_255 = 30;
	public final static int A_x_256_p_B_div_32768 = 31;
	public final static int A_x_256_p_B_m_32768 = 32;
	public final static int A_m_128_x_100_div_128_and_B_m_128_x_100_div_128 = 33;
	public final static int A_x_256_p_B_m_26880_div_128 = 34;
	public final static int A_x_256_p_B_x_005 = 35;
	public final static int A_m_125 = 36;
	public final static int ABCDE_m_125 = 37;
	/**
	 * Accepted by CheckInitialization, but HaveValue reports false and GetValue throws for it.
	 */
	public final static int CUSTOM_RETURN = 38;
	public final static int LAST_RETURN = 39;

	// Multi-frame layout
	public final static int DATA_BYTES_IN_FIRST_FRAME = 6;
	/**
	 * GetMessageByteLength uses both counts to work out how many frames a multi-frame reply of a
	 * given byte count spans.
	 */
	public final static int DATA_BYTES_PER_FRAME = 7;

	/**
	 * Bytes 2 and 3 hold the ID's hex characters from DoInit; bytes 0 and 1 are rewritten by every
	 * GetCommand call. The same array is returned each time, so a later call changes what an
	 * earlier caller holds.
	 */
	private byte[] Cmd_ = new byte[4];

	public int Mode = 0;
	public int ID = 0;
	public String Cmd = null;
	public byte DataLength = 0;
	public float MinVal = Float.MIN_VALUE;
	public float MaxVal = Float.MIN_VALUE;
	public String LongDescription = null;
	public String ShortDescription = null;
	public int OriginalUnit = -1;
	public int Type = 0;
	/**
	 * Recomputed from ID alone in DoInit, so it cannot be set through either constructor.
	 */
	public int Priority = NO_PRIORIRY;

	public PIDInfo(int Mode, int Id, int DataLen, String ShortDescription,
			String LongDescription, float Min, float Max, int Unit_, int Type_) {

		DoInit(Mode, Id, DataLen, ShortDescription, LongDescription, Min, Max,
				Unit_, Type_);
	}

	/**
	 * Rebuilds through DoInit instead of copying fields, so the copy gets its own Cmd_ array, a
	 * freshly computed Priority and the same assertions as a new entry.
	 */
	public PIDInfo(PIDInfo I) {
		DoInit(I.Mode, I.ID, I.DataLength, I.ShortDescription,
				I.LongDescription, I.MinVal, I.MaxVal, I.OriginalUnit, I.Type);
	}

	private void DoInit(int Mode, int Id, int DataLen,
			String ShortDescription, String LongDescription, float Min,
			float Max, int Unit_, int Type_) {
		this.Mode = Mode;
		ID = Id;
		// ID must be set before this call because the hex characters are taken from it, and Cmd is
		// then read back from those two bytes.
		OBDFastStringFormatter.IntToHex(Cmd_, 2, ID);
		Cmd = new String(Cmd_, 2, 2);
		// Values above 127 wrap when narrowed to a byte; CheckInitialization only accepts lengths
		// 1, 2, 4, 5 and 8.
		DataLength = (byte) DataLen;
		this.ShortDescription = ShortDescription;
		this.LongDescription = LongDescription;
		MinVal = Min;
		MaxVal = Max;
		OriginalUnit = Unit_;
		Type = Type_;
		Priority = GetPriority(ID);

		// Runs last because it reads Type, DataLength, MinVal, MaxVal and OriginalUnit. A junit
		// assertion failure here throws AssertionFailedError, so a bad table entry fails at
		// construction.
		CheckInitialization();

	}

	public final int GetMode() {
		return Mode;
	}

	/**
	 * The empty cases fall through to the shared block, so IDs 0xF03 to 0xF06 get one decimal and
	 * every other ID gets none.
	 */
	public final int GetNbrDecimals() {
		switch (ID) {
		case 0xF03:
			;// 1 decimal
		case 0xF04:
			;// 1 decimal
		case 0xF05:
			;// 1 decimal
		case 0xF06:
			;// 1 decimal
		{
			return 1;
		}
		}
		return 0;
	}

	/**
	 * True for exactly the type codes 12 to 37, which are the ones GetValue decodes without
	 * reaching its final throw.
	 */
	public final boolean HaveValue() {
		switch (Type) {
		case A_x_100_div_255:
		case A_m_40:
		case A_m_40_NormalTemp:
		case A_m_128_x_100_div_128:
		case A_x_3:
		case A_dir:
		case A_x_256_p_B_div_4:
		case A_x_256_p_B:
		case A_x_256_p_B_div_4_signed:
		case A_div_2_m_64:
		case A_x_256_p_B_div_100:
		case A_div_200_and_B_m_128_x_100_div_128:
		case A_x_256_p_B_x_10_div_128:
		case A_x_256_p_B_x_10:
		case Four_bytes:
		case Four_bytes_2:
		case A_x_256_p_B_div_10_m_40:
		case A_x_256_p_B_div_1000:
		case A_x_256_p_B_x_100_div_255:
		case A_x_256_p_B_div_32768:
		case A_x_256_p_B_m_32768:
		case A_m_128_x_100_div_128_and_B_m_128_x_100_div_128:
		case A_x_256_p_B_m_26880_div_128:
		case A_x_256_p_B_x_005:
		case A_m_125:
		case ABCDE_m_125: {
			return true;
		}
		default: {
			return false;
		}
		}
	}

	public final boolean IsUnknownReturn() {
		switch (Type) {
		case UNKNOWN_RETURN: {
			return true;
		}
		default: {
			return false;
		}
		}

	}

	/**
	 * Also true for UNKNOWN_RETURN and the priority codes 1 to 6, since it is a plain range test.
	 */
	public final boolean IsBitEncoded() {
		return Type < VALUE_PIDS_START;
	}

	/**
	 * Lists exactly the types GetSecondValue handles; calling it for any other type throws.
	 */
	public final boolean HaveSecondValue() {
		switch (Type) {
		case A_div_200_and_B_m_128_x_100_div_128:
		case A_m_128_x_100_div_128_and_B_m_128_x_100_div_128:
		case Four_bytes:
		case Four_bytes_2:
		case ABCDE_m_125: {
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * Example with Cmd "05": "41 05 7B\r\0" starts with '4' and has mode '1'. Index 2 is a space,
	 * so the reply is unpacked and the PID is compared at indices 3 and 4. Both match, so the
	 * character scan decides.
	 */
	public final boolean IsValidMessage(final byte[] MsgRtn) {
		if (IsSingleFrameResponse(MsgRtn)) {
			// Only mode 1, 2 and 9 responses
			if ((MsgRtn[1] != '1') && (MsgRtn[1] != '2') && (MsgRtn[1] != '9')) {
				return false;
			}
			if (IsSinglePIDResponse(MsgRtn)) {
				final int offset = IsPackedResponse(MsgRtn) ? 0 : 1;
				if ((MsgRtn[offset + 2] != (byte) Cmd.charAt(0))
						|| (MsgRtn[offset + 3] != (byte) Cmd.charAt(1))) {
					return false;
				}
				return IsAllValidChars(MsgRtn);
			} else if (MsgRtn[0] == '4' && (MsgRtn[1] == '1' || MsgRtn[1]=='2')) {
				 return IsAllValidChars(MsgRtn);
			} else {
					return (false);
			}
		} else if (IsMultiFrameResponse(MsgRtn)) {
			// A multi-frame buffer passes only if the byte just before the computed length is a
			// carriage return.
			final int ByteLen = GetMessageByteLength(MsgRtn);
			if (MsgRtn[ByteLen - 1] == '\r') {
				return IsAllValidChars(MsgRtn);
			}
			return false;
		} else {
			return false;
		}

	}

	/**
	 * Returns true only on reaching a '\0' before any byte outside hex digits, space, carriage
	 * return and colon. A buffer with no terminator returns false even if every byte is allowed.
	 */
	private boolean IsAllValidChars(final byte[] MsgRtn) {
		final int Len = MsgRtn.length;
		for (int i = 0; i < Len; ++i) {
			switch (MsgRtn[i]) {
			case '\0': {
				return true;
			}
			case '\r':
			case ':':
			case 'a':
			case 'A':
			case 'b':
			case 'B':
			case 'c':
			case 'C':
			case 'd':
			case 'D':
			case 'e':
			case 'E':
			case 'f':
			case 'F':
			case ' ':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9': {
				continue;
			}
			default: {
				return false;
			}
			}
		}
		return false;
	}

	private static int GetMessageHeaderByteLength(final byte[] MsgRtn) {
		// The multi-frame header is three characters followed either directly by '\r' (4 bytes) or
		// by a space and '\r' (5 bytes).
		return ((MsgRtn[3] == '\r')) ? 4 : 5;
	}

	private static int GetMessageByteLength(final byte[] MsgRtn) {

		// The reply's data byte count is parsed from the header starting at index 1.
		final int MsgLen = OBDFastStringFormatter.HexByteToInt(MsgRtn, 1);

		final int HeaderLength = GetMessageHeaderByteLength(MsgRtn);
		final int Extra = (IsPackedResponse(MsgRtn)) ? 0 : 1;
		final int BytesOutsideFirstFrame = MsgLen - DATA_BYTES_IN_FIRST_FRAME;
		// Frames following the first one, plus the first one
		final int FrameCount = (BytesOutsideFirstFrame / DATA_BYTES_PER_FRAME)
				+ ((BytesOutsideFirstFrame % DATA_BYTES_PER_FRAME == 0) ? 0 : 1) + 1;
		// Example with a count of 20, unpacked and a 5-byte header: 14 bytes lie outside the first
		// frame, so 2 more frames and 3 in all. The estimate is (3+6+2*7)*3+5+3 = 77; packed with
		// a 4-byte header it would be 23*2+4+3 = 53.
		int i = (FrameCount + DATA_BYTES_IN_FIRST_FRAME + (FrameCount - 1) * DATA_BYTES_PER_FRAME)
				* (2 + Extra) + HeaderLength + FrameCount;
		// Is it the last frame or there is others
		while ((MsgRtn[i - 1] != '\r') && (MsgRtn[i - 1] != '>')) {
			i--;
		}
		return i;
	}

	/**
	 * Rewrites the buffer in place: the header line and each frame's index and colon are dropped,
	 * and the data characters of all frames are packed to the front, followed by '\r' and a 0
	 * terminator. Single-frame buffers are left untouched.
	 */
	public static void ConvertToMultiPIDResponse(final byte[] MsgRtn) {
		if (!IsMultiFrameResponse(MsgRtn)) {
			return;
		}
		final int BufLen = MsgRtn.length;
		int ReadPos = 0;
		int WritePos = 0;

		// These first scans have no bounds checks; they assume a header line ending in '\r' and a
		// ':' after it.
		while (MsgRtn[ReadPos] != '\r') {
			ReadPos++;
		}
		// Set position on the first ':'
		while (MsgRtn[ReadPos] != ':') {
			ReadPos++;
		}
		ReadPos++;
		while (MsgRtn[ReadPos] == ' ') {
			ReadPos++;
		}
		while ((ReadPos < BufLen) && (MsgRtn[ReadPos] != '\0')) {
			// At a frame end the first inner loop does not move, since the current byte is already
			// '\r'. The second loop skips the '\r' and the next frame's index up to its colon.
			if (MsgRtn[ReadPos] == '\r') {
				while ((ReadPos < BufLen) && (MsgRtn[ReadPos] != '\0')
						&& (MsgRtn[ReadPos] != '\r')) {
					ReadPos++;
				}
				while ((ReadPos < BufLen) && (MsgRtn[ReadPos] != '\0')
						&& (MsgRtn[ReadPos] != ':')) {
					ReadPos++;
				}
				// Step past the ':' of the next frame's index, but never past the terminator.
				if ((ReadPos < BufLen) && (MsgRtn[ReadPos] == ':'))
					ReadPos++;
				while ((ReadPos < BufLen) && (MsgRtn[ReadPos] != '\0')
						&& (MsgRtn[ReadPos] == ' ')) {
					ReadPos++;
				}
				if (ReadPos >= BufLen) {
					break;
				}
			}
			// Reaching the terminator here ends the loop, because the loop condition re-tests for
			// '\0'.
			if (MsgRtn[ReadPos] == '\0') {
				continue;
			}
			MsgRtn[WritePos++] = MsgRtn[ReadPos++];
		}// while
		// Writing stays behind reading because at least the header was skipped, so these two bytes
		// land inside data already consumed.
		MsgRtn[WritePos++] = '\r';
		MsgRtn[WritePos++] = 0;
	}

	public final float GetValue(final byte[] MsgRtn) {
		// Offset 3 is where the PID echo starts in an unpacked single-frame reply such as "41 05
		// 7B".
		return GetValue(MsgRtn, 3);
	}

	public final float GetValue(final byte[] MsgRtn, final int Offset) {
		// An invalid buffer yields 0 rather than an exception, while a valid buffer for a
		// different PID throws below.
		if (IsValidMessage(MsgRtn) == false) {
			return 0.0f;
		}
		int CmdId=OBDFastStringFormatter.HexByteToInt(MsgRtn, Offset);
		if (ID != CmdId)
			throw new  IllegalArgumentException();

		// Example with type A_m_40 and "41 05 7B": A is read at index 6 as 123, giving 83. The
		// (int) casts truncate, so A_x_100_div_255 with A = 128 gives 50, not 50.2.
		switch (Type)
		{
			case A_x_100_div_255:
			{
				return (int)(100 * GetUnsignedA(MsgRtn, Offset)/255.0f);
			}
			case A_m_40:
			case A_m_40_NormalTemp:
			{
				return (GetUnsignedA(MsgRtn, Offset)-40);
			}
			case A_x_3:
			{
				return (3*GetUnsignedA(MsgRtn, Offset));
			}
			case A_dir:
			{
				return GetUnsignedA(MsgRtn, Offset);
			}
			case A_m_128_x_100_div_128:
			{
				return (int)(100*(GetUnsignedA(MsgRtn, Offset)-128)/128.0f);
			}
			case A_x_256_p_B:
			{
				return (256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset));
			}
			case A_x_256_p_B_div_4:
			{
				// Integer division: A = 26, B = 248 gives 6904 / 4 = 1726, and any remainder is
				// dropped.
				return ((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))/4);
			}
			case A_x_256_p_B_div_4_signed:
			{
				return ((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))/4-8192);
			}
			case A_div_2_m_64:
			{
				// Integer division halves A before subtracting, so A = 129 gives 64 - 64 = 0.
				return (GetUnsignedA(MsgRtn, Offset)/2 - 64);
			}
			case A_div_200_and_B_m_128_x_100_div_128:
			{
				// Only the first byte is used here; the B part of this type is returned by
				// GetSecondValue.
				return (GetUnsignedA(MsgRtn, Offset)/200.0f);
			}
			case A_x_256_p_B_div_100:
			{
				return (int)((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))/100.0f);
			}
			case A_x_256_p_B_x_10_div_128:
			{
				return (int)((256*GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))*10/128.0f);
			}
			case A_x_256_p_B_x_10:
			{
				return ((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))*10);
			}
			case Four_bytes:
			{
				return (256*GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))/32767.5f;
			}
			case Four_bytes_2:
			case A_x_256_p_B_div_32768:
			{
				return ((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))/32767.5f);
			}
			case A_x_256_p_B_div_10_m_40:
			{
				// The division by 10 is integer, so the result moves in whole steps before 40 is
				// subtracted.
				return ((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))/10 - 40);
			}
			case A_x_256_p_B_div_1000:
			{
				return (int) ((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))/1000.0f);
			}
			case A_x_256_p_B_x_100_div_255:
			{
				return (int)((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))*100/255.0f);
			}
			case A_x_256_p_B_m_32768:
			{
				return (256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset) - 32768);
			}
			case A_m_128_x_100_div_128_and_B_m_128_x_100_div_128:
			{
				return (int)(100*(GetUnsignedA(MsgRtn, Offset)-128)/128.0f);
			}
			case A_x_256_p_B_m_26880_div_128:
			{
				return (int)((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset) - 26880)/128.0f);
			}
			case A_x_256_p_B_x_005:
			{
				return (int)((256 * GetUnsignedA(MsgRtn, Offset) + GetUnsignedB(MsgRtn, Offset))*0.05f);
			}
			case A_m_125:
			case ABCDE_m_125:
			{
				return (GetUnsignedA(MsgRtn, Offset) - 125);
			}
			default:
			break;
		}
		throw new  IllegalArgumentException();
	}

	public final float GetSecondValue(final byte[] MsgRtn) {
		return GetSecondValue(MsgRtn, 3);
	}

	/**
	 * Unlike GetValue it does not run IsValidMessage, so an invalid buffer is parsed as is; only
	 * the PID echo is checked.
	 */
	public final float GetSecondValue(final byte[] MsgRtn, final int Offset) {
		int CmdId=OBDFastStringFormatter.HexByteToInt(MsgRtn, Offset);
		if (ID != CmdId)
			throw new  IllegalArgumentException();
		switch (Type) {
			case A_div_200_and_B_m_128_x_100_div_128:
			{
				// Integer arithmetic truncating toward zero: B = 0 gives -100 and B = 255 gives
				// 127*100/128 = 99.
				return ((GetUnsignedB(MsgRtn, Offset)-128)*100 / 128);
			}
			case A_m_128_x_100_div_128_and_B_m_128_x_100_div_128:
			{
				return (int)(100*(GetUnsignedB(MsgRtn, Offset)-128)/128.0f);
			}
			case Four_bytes:
			{
				return ((256 * GetUnsignedC(MsgRtn, Offset) + GetUnsignedD(MsgRtn, Offset))/8192.0f);
			}
			case ABCDE_m_125:
			{
				return (GetUnsignedB(MsgRtn, Offset) - 125);
			}
			case Four_bytes_2:
			{
				return ((256 * GetUnsignedC(MsgRtn, Offset) + GetUnsignedD(MsgRtn, Offset))/256.0f-128);
			}
			default:
			break;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * The PID echo sits at indices 2 and 3 in a packed reply and at 3 and 4 when a space follows
	 * the mode byte.
	 */
	private boolean IsSinglePIDResponse(final byte[] MsgRtn) {
		final int Extra = IsPackedResponse(MsgRtn) ? 0 : 1;
		if ((MsgRtn[Extra+2] != (byte) Cmd.charAt(0))
				|| (MsgRtn[Extra+3] != (byte) Cmd.charAt(1))) {
			return false;
		}
		return true;
	}

	private static boolean IsPackedResponse(final byte[] MsgRtn) {
		if (IsSingleFrameResponse(MsgRtn)) {
			// A single-frame reply counts as packed when index 2, the byte after "41", is not a
			// space.
			return MsgRtn[2] != ' ';
		} else {
			final int Offset = GetMessageHeaderByteLength(MsgRtn) + 3;
			// Checks the three bytes starting three past the header, where the first frame's data
			// follows its index and colon; a space in any of them marks the reply as unpacked.
			return (MsgRtn[Offset] != ' ') && (MsgRtn[Offset + 1] != ' ') && (MsgRtn[Offset + 2] != ' ');
		}
	}

	private static boolean IsSingleFrameResponse(final byte[] MsgRtn) {
		return MsgRtn[0] == '4';
	}

	private static boolean IsMultiFrameResponse(byte[] MsgRtn) {
		// A multi-frame reply starts with '0' and has '\r' at index 3, or a space at index 3 and
		// '\r' at index 4.
		return MsgRtn[0] == '0' && (MsgRtn[3] == '\r' || MsgRtn[3] == ' ' && MsgRtn[4] == '\r');
	}

	/**
	 * Get the 'A' of "ABCDx..."
	 */
	private final int GetUnsignedA(final byte[] MsgRtn, final int Offset) {
		// Offsets step by three characters per byte, two hex digits and a space, so A, B, C and D
		// sit 3, 6, 9 and 12 past the PID echo. This only fits the unpacked layout.
		return OBDFastStringFormatter.HexByteToInt(MsgRtn, Offset+3);
	}

	/**
	 * Get the 'B' of "ABCDx..."
	 */
	private final int GetUnsignedB(final byte[] MsgRtn, final int Offset) {
		return OBDFastStringFormatter.HexByteToInt(MsgRtn, Offset+6);
	}

	/**
	 * Get the 'C' of "ABCDx..."
	 */
	private final int GetUnsignedC(final byte[] MsgRtn, final int Offset) {
		return OBDFastStringFormatter.HexByteToInt(MsgRtn, Offset+9);
	}

	/**
	 * Get the 'D' of "ABCDx..."
	 */
	private final int GetUnsignedD(final byte[] MsgRtn, final int Offset) {
		return OBDFastStringFormatter.HexByteToInt(MsgRtn, Offset+12);
	}

	/**
	 * Example: mode 1 with Cmd "05" leaves the array as "0105". The Mode parameter shadows the
	 * field, which is not consulted.
	 */
	public byte[] GetCommand(int Mode) {
		switch (Mode) {
		case 0x01: {
			Cmd_[0] = '0';
			Cmd_[1] = '1';
			break;
		}
		case 0x02: {
			Cmd_[0] = '0';
			Cmd_[1] = '2';
			break;
		}
		case 0x09: {
			Cmd_[0] = '0';
			Cmd_[1] = '9';
			break;
		}
		default: {
			Cmd_[0] = '0';
			Cmd_[1] = '0';
			// Any mode other than 1, 2 or 9 writes "00" and then fails the junit assertion, which
			// throws AssertionFailedError.
			Assert.assertTrue(false);
		}
		}
		return Cmd_;
	}

	public final int GetDataLength() {
		return DataLength;
	}

	public final float GetMinValue() {
		return MinVal;
	}

	public final float GetMaxValue() {
		return MaxVal;
	}

	public final String GetDescription() {
		return ShortDescription;
	}

	public final String GetUnit() {
		// OriginalUnit is the unit code passed at construction; the text comes from
		// OBDUnitFactory.
		return OBDUnitFactory.GetUnitString(OriginalUnit);

	}

	/**
	 * Each accepted type fixes its byte count and unit and keeps MinVal and MaxVal inside the
	 * range its formula can produce. Codes 1 to 6, 11 and anything above 38 fall to the default
	 * and fail, as does any mismatch.
	 */
	private void CheckInitialization() {
		switch (Type) {
		case UNKNOWN_RETURN: {
			Assert.assertTrue(DataLength == 8);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_NO_UNIT);
			break;
		}
		case BIT_ENCODED_PIDS_SUPPORTED: {
			Assert.assertTrue(DataLength == 4);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_NO_UNIT);
			break;
		}
		case TCS_BIT_ENCODED: {
			Assert.assertTrue(DataLength == 4);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_NO_UNIT);
			break;
		}
		case ONBOARD_TEST_BIT_ENCODED: {
			Assert.assertTrue(DataLength == 4);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_NO_UNIT);
			break;
		}
		case BIT_ENCODED: {
			Assert.assertTrue(DataLength == 1 || DataLength == 2
					|| DataLength == 4);
			Assert.assertTrue((OriginalUnit == OBDUnitFactory.OBD_UNIT_NO_UNIT)
					|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_PRES_K_PASCAL));
			break;
		}
		case A_x_100_div_255: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 100.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PERCENT);
			break;
		}
		case A_m_40: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue(MinVal >= -40.0f);
			Assert.assertTrue(MaxVal <= 215.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_TEMP_CENTIGRADE);
			break;
		}
		case A_m_40_NormalTemp: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue(MinVal >= -40.0f);
			Assert.assertTrue(MaxVal <= 60.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_TEMP_CENTIGRADE);
			break;
		}
		case A_m_128_x_100_div_128: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue(MinVal >= -100.0f);
			Assert.assertTrue(MaxVal <= 99.22f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PERCENT);
			break;
		}
		case A_x_3: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 765.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PRES_K_PASCAL);
			break;
		}
		case A_dir: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 255.0f);
			Assert.assertTrue((OriginalUnit == OBDUnitFactory.OBD_UNIT_PRES_K_PASCAL)
					|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_SPEED_KPH)
					|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_TIMES));
			break;
		}
		case A_x_256_p_B_div_4: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 16383.75f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_RPM);
			break;
		}
		case A_x_256_p_B: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 65535.0f);
			Assert.assertTrue((OriginalUnit == OBDUnitFactory.OBD_UNIT_SECONDS)
					|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_KM)
					|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_MINUTES)
							|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_NM));
			break;
		}
		case A_x_256_p_B_div_4_signed: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= -8192.0f);
			Assert.assertTrue(MaxVal <= 8192.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PRES_PASCAL);
			break;
		}
		case A_div_2_m_64: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue(MinVal >= -64.0f);
			Assert.assertTrue(MaxVal <= 63.5f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_ANG_DEG);
			break;
		}
		case A_x_256_p_B_div_100: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 655.35f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_FLOW_GR_per_S);
			break;
		}
		case A_div_200_and_B_m_128_x_100_div_128: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 1.275f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_VOLT);
			break;
		}
		case A_x_256_p_B_x_10_div_128: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 5177.265f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PRES_K_PASCAL);
			break;
		}
		case A_x_256_p_B_x_10: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 655530f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PRES_K_PASCAL);
			break;
		}
		case Four_bytes: {
			Assert.assertTrue(DataLength == 4);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 8.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_VOLT);
			break;
		}
		case Four_bytes_2: {
			Assert.assertTrue(DataLength == 4);
			Assert.assertTrue(MinVal >= -128f);
			Assert.assertTrue(MaxVal <= 128.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_mAMPERE);
			break;
		}
		case A_x_256_p_B_div_10_m_40: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= -40f);
			Assert.assertTrue(MaxVal <= 6513.5f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_TEMP_CENTIGRADE);
			break;
		}
		case A_x_256_p_B_div_1000: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 65.535f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_VOLT);
			break;
		}
		case A_x_256_p_B_x_100_div_255: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 25700f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PERCENT);
			break;
		}
		case A_x_256_p_B_div_32768: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 2.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_NO_UNIT);
			break;
		}
		case A_x_256_p_B_m_32768: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= -32767.0f);
			Assert.assertTrue(MaxVal <= 327668.0f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PRES_PASCAL);
			break;
		}
		case A_m_128_x_100_div_128_and_B_m_128_x_100_div_128: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= -100.0f);
			Assert.assertTrue(MaxVal <= 99.22f);
			Assert.assertTrue((OriginalUnit == OBDUnitFactory.OBD_UNIT_PERCENT));
			break;
		}
		case A_x_256_p_B_m_26880_div_128: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= -210f);
			Assert.assertTrue(MaxVal <= 301f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_ANG_DEG);
			break;
		}
		case A_x_256_p_B_x_005: {
			Assert.assertTrue(DataLength == 2);
			Assert.assertTrue(MinVal >= 0.0f);
			Assert.assertTrue(MaxVal <= 3276f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_L_per_H);
			break;
		}
		case A_m_125: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue(MinVal >= -125f);
			Assert.assertTrue(MaxVal <= 130f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PERCENT);
			break;
		}
		case ABCDE_m_125: {
			Assert.assertTrue(DataLength == 5);
			Assert.assertTrue(MinVal >= -125f);
			Assert.assertTrue(MaxVal <= 130f);
			Assert.assertTrue(OriginalUnit == OBDUnitFactory.OBD_UNIT_PERCENT);
			break;
		}
		case CUSTOM_RETURN: {
			Assert.assertTrue(DataLength == 1);
			Assert.assertTrue((OriginalUnit == OBDUnitFactory.OBD_UNIT_NO_UNIT)
					|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_KM)
					|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_L_per_100K)
					|| (OriginalUnit == OBDUnitFactory.OBD_UNIT_L_per_H));
			break;
		}
		default:
			Assert.assertTrue(false);
		}
	}

	/**
	 * Maps a PID to one of the priority codes: listed IDs get NO, LOW, MEDIUM or HIGH, and 0xF01
	 * and 0xF03 to 0xF06 get the custom priority. 0xF02 gets the internal code.
	 */
	public static int GetPriority(int Id) {
		switch (Id) {
		case 0x00:
		case 0x01:
		case 0x02:
		case 0x12:
		case 0x13:
		case 0x1C:
		case 0x1D:
		case 0x1E:
		case 0x20:
		case 0x30:
		case 0x40:
		case 0x41:
		case 0x60:
		case 0x80:
			return NO_PRIORIRY;
		case 0xF01:
		case 0xF03:
		case 0xF04:
		case 0xF05:
		case 0xF06:
			return CUSTOM_PID_PRIORITY;
		case 0xF02:
			return CUSTOM_PID_INTERNAL;
		////////////////////////////////////////////
		case 0x3:
		case 0x5:
		case 0xF:
		case 0x14:
		case 0x15:
		case 0x16:
		case 0x17:
		case 0x18:
		case 0x19:
		case 0x1A:
		case 0x1B:
		case 0x1F:
		case 0x21:
		case 0x22:
		case 0x23:
		case 0x24:
		case 0x25:
		case 0x26:
		case 0x27:
		case 0x28:
		case 0x29:
		case 0x2A:
		case 0x2B:
		case 0x2C:
		case 0x2D:
		case 0x2E:
		case 0x2F:
		case 0x31:
		case 0x32:
		case 0x33:
		case 0x34:
		case 0x35:
		case 0x36:
		case 0x37:
		case 0x38:
		case 0x39:
		case 0x3A:
		case 0x3B:
		case 0x3C:
		case 0x3D:
		case 0x3E:
		case 0x3F:
		case 0x42:
		case 0x46:
		case 0x4D:
		case 0x4E:
		case 0x51:
		case 0x52:
		case 0x53:
		case 0x54:
		case 0x55:
		case 0x56:
		case 0x57:
		case 0x58:
		case 0x59:
		case 0x5A:
		case 0x5B:
		case 0x5C:
		case 0x5D:
		case 0x5E:
			return LOW_PRIORIRY;
		case 0x4:
		case 0xC:
		case 0xD:
		case 0x10:
		case 0x11:
		case 0x43:
		case 0x44:
		case 0x45:
		case 0x4C:
			return HIGH_PRIORIRY;
		case 0x06:
		case 0x07:
		case 0x08:
		case 0x09:
		case 0x0A:
		case 0x0B:
		case 0x0E:
		case 0x047:
		case 0x048:
		case 0x049:
		case 0x04A:
		case 0x04B:
		case 0x061:
		case 0x062:
		case 0x063:
		case 0x064:
			return MEDUIM_PRIORIRY;
		}
		// The default case__________________________
		// When adding a PID at his place the assert will be fired.
		if (DebugSetting.Instance().IsDebugMode()) {
			Assert.assertTrue(false);
		}
		return LOW_PRIORIRY;
	}

}
