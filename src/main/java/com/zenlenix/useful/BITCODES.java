/*
 * Tests and sets single bits 0 to 7 of an int, treating it as a byte. SetBit passes a bit number
 * to the matching SetBitN method, and each of those goes through DoSetBit, so every set or clear
 * result is masked to the low eight bits.
 */
package com.zenlenix.useful;

public class BITCODES {
	public static int Bit0 = 0x01;
	public static int Bit1 = 0x02;
	public static int Bit2 = 0x04;
	public static int Bit3 = 0x08;
	public static int Bit4 = 0x10;
	public static int Bit5 = 0x20;
	public static int Bit6 = 0x40;
	public static int Bit7 = 0x80;

	public static int Bit0_6 = 0x7f;
	
	
	/**
	 * Each test ANDs the value with the bit's mask and is true only when that bit is set, so
	 * higher bits of V are ignored.
	 */
	public static boolean Bit0Set(int V) { return (Bit0 & V) == Bit0; } 

	public static boolean Bit1Set(int V) { return (Bit1 & V) == Bit1; } 

	public static boolean Bit2Set(int V) { return (Bit2 & V) == Bit2; } 

	public static boolean Bit3Set(int V) { return (Bit3 & V) == Bit3; } 

	public static boolean Bit4Set(int V) { return (Bit4 & V) == Bit4; } 

	public static boolean Bit5Set(int V) { return (Bit5 & V) == Bit5; } 

	public static boolean Bit6Set(int V) { return (Bit6 & V) == Bit6; } 

	public static boolean Bit7Set(int V) { return (Bit7 & V) == Bit7; } 
	
	
	public static int SetBit0(int V, boolean Set) { return DoSetBit(V,Set, Bit0);  }
	
	public static int SetBit1(int V, boolean Set) { return DoSetBit(V,Set, Bit1);  }

	public static int SetBit2(int V, boolean Set) { return DoSetBit(V,Set, Bit2);  }

	public static int SetBit3(int V, boolean Set) { return DoSetBit(V,Set, Bit3);  }

	public static int SetBit4(int V, boolean Set) { return DoSetBit(V,Set, Bit4);  }

	public static int SetBit5(int V, boolean Set) { return DoSetBit(V,Set, Bit5);  }

	public static int SetBit6(int V, boolean Set) { return DoSetBit(V,Set, Bit6);  }

	public static int SetBit7(int V, boolean Set) {	return DoSetBit(V,Set, Bit7);  }
	
	/**
	 * Bit numbers outside 0 to 7 throw IllegalArgumentException, so Rtn's starting value is never
	 * returned unchanged.
	 */
	public static int SetBit(int V, int BitNo, boolean Set) {
		int Rtn = V;
		
		switch(BitNo) {
		case 0:
			Rtn = SetBit0(V,Set);
			break;
		case 1:
			Rtn = SetBit1(V,Set);
			break;
		case 2:
			Rtn = SetBit2(V,Set);
			break;
		case 3:
			Rtn = SetBit3(V,Set);
			break;
		case 4:
			Rtn = SetBit4(V,Set);
			break;
		case 5:
			Rtn = SetBit5(V,Set);
			break;
		case 6:
			Rtn = SetBit6(V,Set);
			break;
		case 7:
			Rtn = SetBit7(V,Set);
			break;
		
		default:
			throw new IllegalArgumentException();
		}
		
		return Rtn;
	}
	
	
	/**
	 * The 0xff mask drops everything above bit 7, so setting bit 0 of 0x1F0 gives 0xF1, not 0x1F1.
	 */
	private static int DoSetBit(int V, boolean Set, int BitVal) {
		int Rtn = 0;
		
		if (Set) {
			Rtn = (V | BitVal) & 0xff;
		} else {
			Rtn = (V & ~BitVal) & 0xff;
		}

		return Rtn;
	}
}
