package com.CydaLin;

import android.database.Cursor;

import com.CydaLin.database.OBDDatabase;
import com.CydaLin.pid.TroubleCodeStatusPIDInfo;
import com.zenlenix.useful.StringHelper;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * Holds the trouble codes decoded from one mode 43 reply, together with the status that reports
 * the MIL and the expected code count.
 */
public class OBDTroubleCodes {

	/**
	 * This class is an object representation of a single Trouble Code.
	 * Two strings are used to represent a TroubleCode, it's code and a description of the code.
	 */
	public class TroubleCode
	{
		public String Code = null;
		public String Description = null;
		
		/**
		 * Constructor that initializes the trouble code and description. 
		 */
		public TroubleCode(String Code, String Description)
		{
			// A code is required; the description may stay null when the database has no entry for
			// the code.
			if (Code == null)
			{
				throw new IllegalArgumentException();
			}
			this.Code = Code;
			this.Description = Description;
		}
	}

	TroubleCodeStatusPIDInfo.TroubleCodeStatus DTCStatus = null;
	ArrayList<TroubleCode> TroubleCodes = null;
	ArrayList<String> TempErrorCodes = null;
	
	/**
	 * Clears any earlier list before parsing, so a parse that throws leaves TroubleCodes null
	 * rather than holding the previous result.
	 */
	public void Init(TroubleCodeStatusPIDInfo.TroubleCodeStatus DTCStatus, byte[] TroubleCodeReply, int TCLen)
	{
		this.DTCStatus = DTCStatus;
		TroubleCodes = null;
		InitErrorList(TroubleCodeReply, TCLen);
		// The number of decoded codes must match the count reported in DTCStatus, so the reply and
		// the status have to come from the same read.
		Assert.assertTrue(TroubleCodes.size() == GetErrorCount());
	}
	
	/**
	 * @return true if the MIL is lit. This is about the same as the Error CheckEngine light.
	 */
	public boolean IsMILOn()
	{
		return DTCStatus.MIL_on;
	}
	
	/**
	 * @return The number of trouble codes detected
	 */
	public int GetErrorCount()
	{
		return DTCStatus.DTC_Count;
	}
	
	/**
	 * @return The errors codes currently set in the ECU.
	 */
	public ArrayList<TroubleCode> GetErrorCodes()
	{
		return TroubleCodes;
	}
	
	/**
	 * TestMe
	 * 
	 * A couple of simple validation tests for the parser
	 */
	public static void TestMe()
	{
		{
			String BadErrorsShort = "43";
			String BadErrors = "42 00";
			String NOErrorsShort = "43 00";

			String OneErrorReturn = "43 01 33 00 00 00 00";
			String TwoErrorReturnNotSpaced = "43113321450000";
			String ThreeErrorReturn = "43 31 33 41 45 53 45";
			String FiveErrorReturn = "43 61 33 71 45 83 45\r43 91 33 A1 45 00 00";
							
			String EightErrorReturnMixedSpacing = "43 B1 33 C1 45 D3 45\r43E133F1450145\r43 11 33 21 45 00 00";
			
			OBDTroubleCodes T = new OBDTroubleCodes();
			
			TroubleCodeStatusPIDInfo.TroubleCodeStatus DummyStatus = new TroubleCodeStatusPIDInfo.TroubleCodeStatus();
			
			boolean ExceptionThrown;			
						
			//Impossibru no errors
			ExceptionThrown = false;
			try
			{
				T.Init(DummyStatus, NOErrorsShort.getBytes(), NOErrorsShort.length());
			}
			catch(IllegalArgumentException e)
			{
				ExceptionThrown = true;
			}
			Assert.assertTrue(ExceptionThrown);

			//Impossibru no errors
			ExceptionThrown = false;
			try
			{
				T.Init(DummyStatus, NOErrorsShort.getBytes(), NOErrorsShort.length());
			}
			catch(IllegalArgumentException e)
			{
				ExceptionThrown = true;
			}
			Assert.assertTrue(ExceptionThrown);
			
			//Impossibru no errors
			ExceptionThrown = false;
			try
			{
				T.Init(DummyStatus, NOErrorsShort.getBytes(), NOErrorsShort.length());
			}
			catch(IllegalArgumentException e)
			{
				ExceptionThrown = true;
			}
			Assert.assertTrue(ExceptionThrown);

			//Corrupt data!
			ExceptionThrown = false;
			try
			{
				T.Init(DummyStatus, BadErrorsShort.getBytes(), BadErrorsShort.length());
			}
			catch(IllegalArgumentException e)
			{
				ExceptionThrown = true;
			}
			Assert.assertTrue(ExceptionThrown);

			//Corrupt data!
			ExceptionThrown = false;
			try
			{
				T.Init(DummyStatus, BadErrors.getBytes(), BadErrors.length());
			}
			catch(IllegalArgumentException e)
			{
				ExceptionThrown = true;
			}
			Assert.assertTrue(ExceptionThrown);

			//One data!
			T.Init(DummyStatus, OneErrorReturn.getBytes(), OneErrorReturn.length());
			Assert.assertTrue(T.GetErrorCodes().get(0).Code.equalsIgnoreCase("P0133"));

			//Two data not spaced!
			T.Init(DummyStatus, TwoErrorReturnNotSpaced.getBytes(), TwoErrorReturnNotSpaced.length());
			Assert.assertTrue(T.GetErrorCodes().get(0).Code.equalsIgnoreCase("P1133"));
			Assert.assertTrue(T.GetErrorCodes().get(1).Code.equalsIgnoreCase("P2145"));

			//3 in a row
			T.Init(DummyStatus, ThreeErrorReturn.getBytes(), ThreeErrorReturn.length());
			Assert.assertTrue(T.GetErrorCodes().get(0).Code.equalsIgnoreCase("P3133"));
			Assert.assertTrue(T.GetErrorCodes().get(1).Code.equalsIgnoreCase("C0145"));
			Assert.assertTrue(T.GetErrorCodes().get(2).Code.equalsIgnoreCase("C1345"));
			
			//Fives in two different ECUs
			T.Init(DummyStatus, FiveErrorReturn.getBytes(), FiveErrorReturn.length());
			Assert.assertTrue(T.GetErrorCodes().get(0).Code.equalsIgnoreCase("C2133"));
			Assert.assertTrue(T.GetErrorCodes().get(1).Code.equalsIgnoreCase("C3145"));
			Assert.assertTrue(T.GetErrorCodes().get(2).Code.equalsIgnoreCase("B0345"));
			Assert.assertTrue(T.GetErrorCodes().get(3).Code.equalsIgnoreCase("B1133"));
			Assert.assertTrue(T.GetErrorCodes().get(4).Code.equalsIgnoreCase("B2145"));
			
			//Eight, Mixed spacing
			T.Init(DummyStatus, EightErrorReturnMixedSpacing.getBytes(), EightErrorReturnMixedSpacing.length());
			Assert.assertTrue(T.GetErrorCodes().get(0).Code.equalsIgnoreCase("B3133"));
			Assert.assertTrue(T.GetErrorCodes().get(1).Code.equalsIgnoreCase("U0145"));
			Assert.assertTrue(T.GetErrorCodes().get(2).Code.equalsIgnoreCase("U1345"));
			Assert.assertTrue(T.GetErrorCodes().get(3).Code.equalsIgnoreCase("U2133"));
			Assert.assertTrue(T.GetErrorCodes().get(4).Code.equalsIgnoreCase("U3145"));
			Assert.assertTrue(T.GetErrorCodes().get(5).Code.equalsIgnoreCase("P0145"));
			Assert.assertTrue(T.GetErrorCodes().get(6).Code.equalsIgnoreCase("P1133"));
			Assert.assertTrue(T.GetErrorCodes().get(7).Code.equalsIgnoreCase("P2145"));

		}
			
	}
	
	/**
	 * InitErrorList
	 * 
	 * Initializes the Error Code list from the hex response. 
	 */
	private void InitErrorList(byte[] TCodeReply, int TCLen) 
	{
		//junk response takes a minimum of 3 hex chars 1 space and 1 char
		if ( (TCodeReply == null) || (TCodeReply.length < 3) || (TCLen < 3) )
		{
			throw new IllegalArgumentException("InitCountAndMILlight : TCodes"); //Something is wrong here
		}
		
		//At this point all we have is the 43 (+1 or 2 chars). It tells us that we have Trouble Codes coming out of the tank
		String ReplyHeader = StringHelper.FastByteToString(TCodeReply, 2);

		// Only a mode 43 reply holds trouble codes. Any other header, such as "42", is rejected.
		if (!ReplyHeader.equalsIgnoreCase("43"))
		{
			throw new IllegalArgumentException("InitCountAndMILlight : TCodes : " + ReplyHeader); //Something is wrong here				
		}
		
		TroubleCodes = null;
		TempErrorCodes = new ArrayList<String>();
			
		//TCodes is a series of 4 hex digit codes. We assume there are 0 or 1 spaces separating each code. 
		int Offset = 3;
		// A space after "43" means the pairs are spaced, so the first code byte starts at index 3
		// instead of 2.
		if (TCodeReply[2] != ' ')
		{
			Offset = 2;
		}

		int Value = OBDFastStringFormatter.HexByteToInt(TCodeReply, Offset);
		// A zero first byte with a status of no codes means the list is left empty and nothing
		// further is parsed; a line of zeros may be followed by lines of other ECUs with codes.
		if ((Value == 0) && (GetErrorCount() == 0))
		{
			//No errors
		}
		else
		{
			//We have errors!
			int End = 0;
			int Start = 0;
			// Each '\r' separated line is one ECU reply with its own "43" header. Each line is
			// passed to BuildErrorList on its own.
			while (Start < TCLen)
			{
				//Find the next error response
				while ( (End < TCLen) && (TCodeReply[End] != '\r'))
				{
					End++;
				}
				
				BuildErrorList (TCodeReply, Start, End-Start);
				// Steps past the '\r' so the next line starts on its header.
				End++;
				Start = End;
			}
		}	
		BuildTroubleCodes();
	}
	
	private void BuildTroubleCodes()
	{
		ArrayList<TroubleCode> TmpTroubleCodes = new ArrayList<TroubleCode>();
		
		//Step 1, see if any of the error codes exists in the database		
		if (TempErrorCodes.size() > 0)
		{
			// Column 1 of each row is the code and column 2 is its description.
			Cursor C = OBDDatabase.Instance().GetErrorCode(TempErrorCodes);
	
			if (C.moveToFirst())
			{
				do
				{
					TmpTroubleCodes.add(new TroubleCode(C.getString(1), C.getString(2)));
				}
				while (C.moveToNext());
			}
	
			C.close();
			
			//Step 2. Did the DB return all the codes or did it just return a few?
			if (TempErrorCodes.size() != TmpTroubleCodes.size())
			{
				//Nope it didn't return all the codes that we needed. So remove all the known codes and add the rest without a description
				for (TroubleCode T : TmpTroubleCodes)
				{
					int Idx = TempErrorCodes.indexOf(T.Code);
					if (Idx != -1)
					{
						TempErrorCodes.remove(Idx);
					}
				}
				
				for (String Code : TempErrorCodes)
				{
					TmpTroubleCodes.add(new TroubleCode(Code, null));
				}
			}
		}
		
		TempErrorCodes = null; //Get rid of all the ram we use for these puppys
		// TroubleCodes is only replaced once the whole list is built.
		TroubleCodes = TmpTroubleCodes;
		System.gc();		
	}
	
	//
	// The error code response is a value describing 1 or more ECUs in the system and their status.
	// The first byte of every error group is formatted into 1 hex digit type and 3 hex digits.
	// There are 4 types of data that the ECU can report.
	// 
	// 0 = 0 to 3 are all powertrain codes
	// 4 = 4 to 7 are chasis codes
	// 8 = 8 to 11 are body codes
	// 12 = 12 to 15 are network codes
	//
	// This is how we produce the first hex digit.
	//
	// The next two bytes are the last two hex digits. However they may be separated by a space.
	// So we have to test the string for a space.
	private void BuildErrorList(byte[] TCodeReply, int Start, int Len)
	{
		// Only reads the line. Its result is not used.
		StringHelper.FastByteToString(TCodeReply, Start, Len);
		boolean Spaced = false;
		// Spacing is checked for each line, so spaced and unspaced lines may be mixed in one
		// reply.
		if (TCodeReply[2+Start] == ' ') 
		{ 
			Spaced = true; 
		}
		
		//So we have between 1 and 3 errors in this line
		for (int i = 0; i < 3; i++)
		{
			//Each entry takes 6 chars when spaced, 4 when not
			int OffsetFirstByte = Start + (Spaced ? 3 : 2) + i*(Spaced ? 6 : 4);
			// Example, line "43 01 33 ...", spaced: the first byte is at Start+3 and the second at
			// Start+6. The next code begins 6 chars further on.
			int OffsetSecondByte = OffsetFirstByte + (Spaced ? 3 : 2);
			
			int Error = OBDFastStringFormatter.HexByteToInt(TCodeReply, OffsetFirstByte);
			// Only a code of two zero bytes ends the line; P00xx codes begin with a zero byte.
			if (Error == 0 && OBDFastStringFormatter.HexByteToInt(TCodeReply, OffsetSecondByte) == 0)
			{
				break; //That's all folks
			}

			//Get the base position from the high nibble, 0 through 15
			Error = Error >> 4;
			
			//The second digit of the first byte, then the two digits of the second byte
			String LastPart = "";
			LastPart += StringHelper.FastByteToString(TCodeReply, OffsetFirstByte + 1 , 1) +
						StringHelper.FastByteToString(TCodeReply, OffsetSecondByte, 2);
		
			switch (Error)
			{
				case 0: case 1: case 2: case 3: TempErrorCodes.add("P" + Error + LastPart); break;
				case 4: case 5: case 6: case 7: TempErrorCodes.add("C" + (Error-4) + LastPart); break;
				case 8: case 9: case 10: case 11 : TempErrorCodes.add("B" + (Error-8) + LastPart); break;
				case 12: case 13: case 14: case 15: TempErrorCodes.add("U" + (Error-12) + LastPart); break;
			}	
		}//For 3 entries
	}//BuildErrorList
}//OBDTroubleCodes
