package com.zenlenix.useful;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appending file log that collects bytes in a 1024-byte buffer before writing them to the file.
 */
public class BurstWriteFilelog {
	private static final int WRITEBUF_LEN = 1024; // Saves it for (this many)
													// characters.

	public static byte[] EOL = new String("\r\n").getBytes();

	private byte[] MsgBuf = new byte[WRITEBUF_LEN];

	private byte[] WriteBuf = new byte[WRITEBUF_LEN];
	private int WritePos = 0;

	private File F = null;
	private FileOutputStream outStream = null;

	public int SPACE = ' ';
	
	/**
	 * Starts true, so every save is written out immediately; nothing here turns it off.
	 */
	private boolean WriteAtOnce = true;  // Flush after every write

	public BurstWriteFilelog(String FolderName, String FileName) {
		F = FileFactory.GetFile(FolderName, FileName);
		try {
			outStream = new FileOutputStream(F, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void SetWriteAtOnce() {
		// Flush after every write
		WriteAtOnce = true;
	}
	
	
	/**
	 * Example: prefix "DbgLog" gives "DbgLog_<yyyyMMdd_HH_mm_ss>.txt"; two calls in the same
	 * second give the same name.
	 */
	public static String GenerateFileName(String PreFix) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");

		String Ret = String.format("%s_%s.txt", PreFix, sdf.format(new Date()));

		return Ret;
	}

	public void SaveMessageToFile(byte[] Buf, int Len) {
		SaveToFile(Buf, Len);
	}

	/**
	 * Each char is cast to one byte, so only the low 8 bits survive; long strings go out in
	 * 1024-byte pieces.
	 */
	public void SaveMessageToFile(String S) {
		int i = 0, j = 0;

		for (j = 0; j < S.length(); j++) {
			if (i >= WRITEBUF_LEN) {
				DoWritToFile(MsgBuf, i);
				i = 0;
			}

			MsgBuf[i] = (byte) S.charAt(j);
			i++;
		}

		DoWritToFile(MsgBuf, i);
	}

	/**
	 * Caller needs two free bytes at Offset; returns the position after the EOL.
	 */
	public static int AddEOL(byte[] Buf, int Offset) {
		int Offset1 = Offset;

		Buf[Offset1++] = EOL[0];
		Buf[Offset1++] = EOL[1];

		return Offset1;
	}

	private void SaveToFile(byte[] Buf, int Len) {
		DoWritToFile(Buf, Len);
	}

	private void DoWritToFile(byte[] Buf, int Len) {
		int Extra = 0;
		
		if (Buf != null) Extra = Len + 1;

		// Flushes first when the new data plus one would reach the buffer end. A Len larger than
		// the buffer gets a buffer of its own size.
		if (WritePos + Extra >= WRITEBUF_LEN) {
			FlushBuffer();
		}

		if (Buf != null) {
			if (Len > WriteBuf.length) WriteBuf = new byte[Len];
			System.arraycopy(Buf, 0, WriteBuf, WritePos, Len);
			WritePos += Len;
		}

		
		if (WriteAtOnce) FlushBuffer();

	}

	/**
	 * Write errors, or a file that could not be opened, are ignored and the buffered bytes are
	 * dropped anyway.
	 */
	public void FlushBuffer() {
		if (WritePos > 0 && outStream != null)
		try {
			outStream.write(WriteBuf, 0, WritePos);
			outStream.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		WritePos = 0;
	}


}
