/*
 * Growable list of ints kept in an array that starts with room for 7 and doubles in size when
 * full; it never shrinks.
 */
package com.zenlenix.useful;

public class DynIntArray {
	private int[] Data = null;
	private int Size = 0;

	public DynIntArray() {
		Data = new int[7]; // just so it's not empty.
	}

	public int GetAt(int Idx) {
		VerifyIndex(Idx); // Throws

		return Data[Idx];
	}

	public int GetSize() {
		return Size;
	}

	public void Append(int Val) {
		if (Size >= Data.length)
			Realloc();

		Data[Size++] = Val;
	}

	public int Remove(int Idx) {
		VerifyIndex(Idx); // Throws

		int V = Data[Idx];

		// Shifts the later elements left by one place, so removing index 1 from 5, 6, 7 leaves 5,
		// 7 and returns 6.
		System.arraycopy(Data, Idx + 1, Data, Idx, Size - Idx - 1);

		Size--;

		return V;
	}

	private boolean VerifyIndex(int Idx) {
		if (Idx < 0 || Idx >= Size)
			throw new ArrayIndexOutOfBoundsException();
		return true;
	}

	private void Realloc() {
		int[] Grown = new int[Data.length * 2];

		System.arraycopy(Data, 0, Grown, 0, Data.length);
		Data = Grown;
	}

}
