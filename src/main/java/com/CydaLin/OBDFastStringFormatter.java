/*
 * Converts two-character hex text to an int and back, and writes decimal integers and
 * fixed-decimal doubles as ASCII bytes straight into a caller's byte array. The hex readers take
 * exactly two characters, the first as the high nibble, and give 0 for any non-hex character, so
 * bad input reads the same as "00". IntToBuf and DoubleToBuf return the offset just past what they
 * wrote, so calls can be chained on one buffer. DoubleToBuf builds every digit with the recursive
 * private IntToBuf.
 */
package com.CydaLin;

public class OBDFastStringFormatter
{
	public static int HexStringToInt(String S)
	{
		// Only S.charAt(0) and S.charAt(1) are read, and a shorter string throws. Example: "1F"
		// gives 1, shifted to 16, plus 15, which is 31.
		int Rtn = 0;
		for (int i = 0; i < 2; i++)
		{
			char ch = S.charAt(i);
			if (ch >= '0' && ch <= '9')
			{
				Rtn += (ch - '0');
			}
			else if (ch >= 'A' && ch <= 'F')
			{
				Rtn += (ch - 'A') + 10;
			}
			else if (ch >= 'a' && ch <= 'f')
			{
				Rtn += (ch - 'a') + 10;
			}
			else
			{
				return 0;
			}

			if (i == 0)
			{
				// The shift happens after the first digit only, so the first character becomes the
				// high nibble.
				Rtn <<= 4;
			}
		}

		return Rtn;
	}

	/**
	 * Works like HexStringToInt, but on the bytes at Offset and Offset + 1.
	 */
	public static int HexByteToInt(byte[] b, int Offset)
	{
		int Rtn = 0;
		int Idx = 0;
		for (int i = 0; i < 2; i++)
		{
			Idx = i + Offset;
			if (b[Idx] >= '0' && b[Idx] <= '9')
			{
				Rtn += (b[Idx] - '0');
			}
			else if (b[Idx] >= 'A' && b[Idx] <= 'F')
			{
				Rtn += (b[Idx] - 'A') + 10;
			}
			else if (b[Idx] >= 'a' && b[Idx] <= 'f')
			{
				Rtn += (b[Idx] - 'a') + 10;
			}
			else
			{
				return 0;
			}

			if (i == 0)
			{
				Rtn <<= 4;
			}
		}

		return Rtn;
	}

	public static void IntToHex(byte[] b, int Offset, int Val)
	{
		// A value outside 0..255 is written as "00". Example: 171 splits into nibbles 10 and 11
		// and is written as 'A', 'B'.
		Val = (Val < 0 || Val > 255) ? 0 : Val;
		b[Offset] = IntToHex((Val & 0xF0) >> 4);
		b[Offset + 1] = IntToHex(Val & 0x0F);
	}

	/**
	 * Maps 0..15 to an upper-case hex digit. Any other value falls through the switch and returns
	 * byte 0, which is not a character.
	 */
	public static byte IntToHex(int Val)
	{
		byte B = 0;
		switch (Val)
		{
			case 0:
				B = '0';
				break;
			case 1:
				B = '1';
				break;
			case 2:
				B = '2';
				break;
			case 3:
				B = '3';
				break;
			case 4:
				B = '4';
				break;
			case 5:
				B = '5';
				break;
			case 6:
				B = '6';
				break;
			case 7:
				B = '7';
				break;
			case 8:
				B = '8';
				break;
			case 9:
				B = '9';
				break;
			case 10:
				B = 'A';
				break;
			case 11:
				B = 'B';
				break;
			case 12:
				B = 'C';
				break;
			case 13:
				B = 'D';
				break;
			case 14:
				B = 'E';
				break;
			case 15:
				B = 'F';
				break;
		}

		return B;
	}

	/**
	 * Maps a single decimal digit to its ASCII byte and throws for any other value.
	 */
	public static byte IntToByte(long Val)
	{
		byte B = 0;
		switch ((int) Val)
		{
			case 0:
				B = '0';
				break;
			case 1:
				B = '1';
				break;
			case 2:
				B = '2';
				break;
			case 3:
				B = '3';
				break;
			case 4:
				B = '4';
				break;
			case 5:
				B = '5';
				break;
			case 6:
				B = '6';
				break;
			case 7:
				B = '7';
				break;
			case 8:
				B = '8';
				break;
			case 9:
				B = '9';
				break;
			default:
				throw new IllegalArgumentException("Val greater then 9 or less than 0");
		}

		return B;
	}

	/**
	 * Writes the most significant digit first by recursing with a ten times larger Divisor until
	 * Value / Divisor is below 10. Each level then takes its own digit from the remainder.
	 * Example: 472 recurses down to Divisor 100, which writes '4'. It returns to 10, which writes
	 * (472 - 400) / 10 = 7, and then to 1, which writes 472 - 470 = 2. Value must be non-negative.
	 */
	private static int IntToBuf(byte[] Buf, int Offset, long Value, long Divisor)
	{
		if (Offset >= Buf.length)
		{
			throw new IllegalArgumentException("Offset out of range");
		}

		long V = Value / Divisor;
		if (V >= 10)
		{
			Offset = IntToBuf(Buf, Offset, Value, Divisor * 10);
			V = (Value - (Value / (Divisor * 10)) * (Divisor * 10)) / Divisor;
		}

		Buf[Offset++] = IntToByte(V);
		return Offset;
	}

	public static int IntToBuf(byte[] Buf, int Offset, long Value)
	{
		if (Buf == null || Offset < 0 || Offset >= Buf.length)
		{
			if (Buf == null)
			{
				throw new IllegalArgumentException("Buf can not be null pointer");
			}
			else
			{
				throw new IllegalArgumentException("Offset out of range");
			}
		}

		if (Value < 0)
		{
			// The sign is written first, and the digits come from the magnitude.
			Buf[Offset++] = '-';
			Value = -Value;
		}

		return IntToBuf(Buf, Offset, Value, 1);
	}

	/**
	 * The value is first rounded to NbrDecimals, so a last decimal that rounds up carries: 3.96
	 * with 1 decimal gives "4.0". Then the integer part and every decimal but the last are
	 * truncated, and the last decimal is rounded. For example, 3.14159 with 2 decimals gives "3."
	 * then 1 then round(10 * 0.4) = 4, so "3.14".
	 */
	public static int DoubleToBuf(byte[] Buf, int Offset, double Value, int NbrDecimals)
	{
		if (Buf == null || Offset < 0 || Offset >= Buf.length)
		{
			if (Buf == null)
			{
				throw new IllegalArgumentException("Buf can not be null pointer");
			}
			else
			{
				throw new IllegalArgumentException("Offset out of range");
			}
		}

		if (NbrDecimals < 0)
		{
			throw new IllegalArgumentException("NbrDecimals must be >= 0");
		}

		// -0.0 is not below zero, so it is written without a minus sign.
		if (Value < 0f)
		{
			Buf[Offset++] = '-';
			Value = -Value;
		}

		final double Scale = Math.pow(10, NbrDecimals);
		Value = Math.round(Value * Scale) / Scale;
		long IntPart = (long) Value;
		Offset = IntToBuf(Buf, Offset, IntPart, 1);

		if (NbrDecimals > 0)
		{
			Buf[Offset++] = '.';
			// DecPart holds only the fraction that is left after the integer digits.
			double DecPart = Value - (long) Value, F = 10;
			long V = 0;
			// Each pass moves one digit in front of the point, writes its truncated value and
			// keeps the rest.
			for (int i = 0; i < NbrDecimals - 1; i++)
			{
				DecPart *= F;
				V = (long) (DecPart);
				DecPart -= V;
				Offset = IntToBuf(Buf, Offset, V);
			}

			// Only the last decimal is rounded. Each value passed here and in the loop writes a
			// single digit through IntToBuf.
			V = Math.round(F * DecPart);
			Offset = IntToBuf(Buf, Offset, V);
		}

		return Offset;
	}

	/**
	 * Writes one decimal.
	 */
	public static int DoubleToBuf(byte[] Buf, int Offset, double Value)
	{
		return DoubleToBuf(Buf, Offset, Value, 1);
	}
}
