package com.zenlenix.useful;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Byte/String conversions that treat each byte as a single character,
 * avoiding repeated allocations.
 */
public class StringHelper {
	/**
	 * Guards TmpBuf, which every caller shares; the returned String holds its own copy, so the
	 * buffer can be reused once the lock is released.
	 */
	private static ReentrantLock TmpBufLock = new ReentrantLock();
	private static char [] TmpBuf = new char [64]; 
 
	/**
	 * Converts the first Len bytes of Buf to a String.
	 * @param Buf
	 * @param Len
	 * @return
	 */
	public static String FastByteToString(byte [] Buf, int Len) {
		return FastByteToString(Buf, 0, Len);
	}
	
	/**
	 * Converts Len bytes of Buf starting at Start to a String, reusing a
	 * shared char buffer to avoid allocations.
	 * 
	 * @param Buf
	 * @param Start
	 * @param Len
	 * @return
	 */
	public static String FastByteToString(byte [] Buf, int Start, int Len) {
		TmpBufLock.lock();
		try {
			// The buffer only grows and is never shrunk, so one long input keeps the larger array
			// for the life of the process.
			if (Len > TmpBuf.length) {
				TmpBuf = new char [Len];
			}
			// The narrowing cast sign-extends, so byte 0xE9 becomes char 0xFFE9 rather than
			// 0x00E9; only bytes 0 to 127 map one to one.
			for (int i = 0; i < Len; i++) TmpBuf [i] = (char) Buf [i + Start];
			return new String(TmpBuf, 0, Len);
		} finally {
			TmpBufLock.unlock();
		}
	}
	
	/**
	 * Converts each character of S to a byte; returns null for an empty string.
	 * @param S
	 * @return
	 */
	public static byte [] FastStringToByte(String S) {
		int Len = S.length();
		// An empty string yields null rather than a zero-length array, so callers must check for
		// null.
		if (Len > 0) {
			byte Buf [] = new byte [S.length()];
			for (int i = 0; i < Len; i++) 
				Buf [i] = (byte) S.charAt(i);
			
			return Buf;
		}
		return null;		
	}
	
}
