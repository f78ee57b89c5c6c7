package com.CydaLin;

import com.zenlenix.useful.StringHelper;

import java.util.ArrayList;

import junit.framework.Assert;

public class OBDVINCodeParser {
	/**
	 * 
	 * ParseVINCode
	 * 
	 * The VIN code response has two basic formats, one for CAN cars other for Non CAN cars.
	 * 
	 * I assume that this instance will contain only a single ECUs return data.
	 * 
	 * Non CAN example (spaced):
	49 02 01 00 00 00 31
	49 02 02 44 34 47 50
	49 02 03 30 30 52 35 
	49 02 04 35 42 31 32
	49 02 05 33 34 35 36 
	 * Each row has 7 hex pairs: the Mode, the PID, a row index and 4 bytes of data.
	 * The first row carries 3 padding bytes before the first VIN character.
	 * 
	 * CAN example:
	014
	0: 49 02 01 31 44 34
	1: 47 50 30 30 52 35 35
	2: 42 31 32 33 34 35 36
	 * The first line is the number of bytes in the response, each row starts with a row index.
	 * 
	 * Spaces, '>', ':' and line breaks are ignored, the collected hex pairs are converted to ASCII.
	 */

	public static String ParseVINCode(byte[] Reply, int Len) 
	{
		String S = StringHelper.FastByteToString(Reply, Len);
		String VINNumber = null;
		
		//The first three chars of a CAN response are the number of bytes in the response.
		//I work out the kinds of VIN code returned using the length of that return
		boolean CANFormat = S.substring(0, 3).contentEquals("014");
				
		//This is where the fun parsing begins
		//First off grab the first line with the header
		int StartOffset = S.indexOf("49", 0);//This is the first line of this response. 		
		// A reply without a "49" mode byte holds no VIN.
		if (StartOffset < 0)
		{
			throw new IllegalArgumentException();
		}
	
		//17 VIN characters, two hex digits each
		byte[]RawVINBuffer = new byte[34];
		int Pos = 0;
		boolean NewRow = false;
	
		//Skipp the first 6 or 12 chars as we are on the first row of the elm327 response
		int SkippCount;
		// The CAN first row skips "490201" (6 chars). The non CAN first row also skips the three
		// "00" padding bytes, which makes 12 chars.
		if (CANFormat)
		{
			SkippCount = 6;
		}
		else
		{
			SkippCount = 12;
		}
		
		int i = StartOffset;
		while (i < Len)
		{
			// Only hex digits are counted. This means spacing can vary freely, even inside a pair,
			// without moving the skip counts.
			if ( (Reply[i] != ' ') && (Reply[i] != '>') && (Reply[i] != '\r') && (Reply[i] != '\n') && (Reply[i] != ':') )
			{ //This is a proper piece of data fit for the parser. Other characters are ignored
				
				if (CANFormat)
				{
					if (NewRow)
					{
						NewRow = false;
						// ':' is ignored, so only the row index digit before it is skipped.
						SkippCount = 1; //Skip the row index at the start of a new row.
					}
					if (SkippCount > 0)
					{	
						SkippCount--;
					}
					else
					{
						RawVINBuffer[Pos++] = Reply[i];
						NewRow = false;
					}
				}
				else
				{
					if (NewRow) //For non CAN responses every row starts with a 6 char header
					{
						NewRow = false;
						// Skips "4902" plus the two digit row index, which is 6 chars.
						SkippCount = 6;
					}
					if (SkippCount > 0)
					{	
						SkippCount--;
					}
					else
					{
						RawVINBuffer[Pos++] = Reply[i];
						StringHelper.FastByteToString(RawVINBuffer, RawVINBuffer.length);
						NewRow = false;
					}
				}
			}
			else
			{
				if (Reply[i] == '\r')
				{
					// Repeated '\r' only sets the flag again. The skip happens once, on the next
					// data char.
					NewRow = true;
				}
			}
			i++;
		}
		
		//Convert the hex digit pairs to ASCII characters.
		char []VIN = new char[17];
		// Each pair of hex digits becomes one character. For example, "31" gives '1' and "4A"
		// gives 'J', so 34 digits make 17 characters.
		for (i = 0; i < RawVINBuffer.length; i += 2)
		{
			VIN[i / 2] = (char)OBDFastStringFormatter.HexByteToInt(RawVINBuffer, i);
		}
		
		VINNumber = new String (VIN);	
	
		return VINNumber;
	}//ParseVINCode
	
	/**
	 * Every sample in a set, in CAN or non CAN form with any spacing, must decode to the same VIN.
	 */
	public static void TestMe()
	{
		class TestSet
		{
			ArrayList<String> Samples = new ArrayList<String>();
			String MatchVIN = null;
		}
		
		ArrayList<TestSet> Sets = new ArrayList<TestSet>();
		
		//First VIN
		{
			TestSet TS = new TestSet();
			TS.MatchVIN = "1D4GP00R55B123456";
		
			String CANFormatSample1 = "014 \r0: 49 02 01 31 44 34\r1: 47 50 30 30 52 35 35\r2: 42 31 32 33 34 35 36 \r>\r";
			String CANFormatSample2 = "014 \r0: 49 02 01 31 44 34 \r1: 47 50 30 30 52 35 35 \r2: 42 31 32 33 34 35 36 \r>\r";
			String CANFormatSample3 = "014 \r0: 49 02 01 31 44 34\r1: 47 50 30 30 52 35 35 \r2: 42 31 32 33 34 35 36";
			String CANFormatSample4 = "014\r0: 49 02 01 31 44 34\r1: 47 50 30 30 52 35 35 \r2: 42 31 32 33 34 35 36 ";
			String CANFormatSample5 = "014\r0: 49 02 01 31 44 34\r1: 47 50 30 30 52 35 35\r2: 42 31 32 33 34 35 36";
			String CANFormatSample6 = "014    \r0: 49 02 01 31 44 34\r1: 47 50 30 30 52 35 35\r2: 42 31 32 33 34 35 36";
			String CANFormatSample7 = "014\r0:490201314434\r1:47503030523535\r2:42313233343536";
			String CANFormatSample8 = "014\r0:490201314434 \r1:4750 30305235 35\r2:42313233343536";
			String CANFormatSample9 = "014\r0:490 20 1314434 \r1:4750 303 05 2 3 5 35\r2:42313233343536";
			String CANFormatSample10 = "014\r\r 0:490 201 314 434 \r \r1:475 0 303 05 2 3 5 35\r2:42313233343536";

			
			String J1850FormatSample1 = "49 02 01 00 00 00 31\r49 02 02 44 34 47 50\r49 02 03 30 30 52 35\r49 02 04 35 42 31 32\r49 02 05 33 34 35 36";
			String J1850FormatSample2 = "49 02 01 00 00 00 31 \r49 02 02 44 34 47 50 \r49 02 03 30 30 52 35 \r49 02 04 35 42 31 32\r49 02 05 33 34 35 36 \r>\r";
			String J1850FormatSample3 = "49 02 01 00 00 00 31  \r49 02 02 44 34 47 50\r49 02 03 30 30 52 35\r49 02 04 35 42 31 32\r49 02 05 33 34 35 36";
			String J1850FormatSample4 = "49 02 01 00 00 00 31  \r49 0202 443447 50 \r 49 02 03 30 30 52 35\r49 02 04 35 42 31 32\r49 02 05 33 34 35 36\r";
			
			String J1850FormatSampleNonSpaced1 = "49020100000031\r49020244344750\r49020330305235\r49020435423132\r49020533343536";
			String J1850FormatSampleNonSpaced2 = "49020100000031 \r4 9020244344750\r49 02 03 30 30 52 35\r49020435423132\r49020533343536";
			String J1850FormatSampleNonSpaced3 = "49020100000031  \r4 90 20 24 43 44 75 0\r49020330305235\r49020435423132\r49020533343536";
			String J1850FormatSampleNonSpaced4 = "49020100000031  \r \r4 90 20 24 43 44 75 0\r490 203 303 052 35\r49020435423132\r49020533343536";
			
			TS.Samples.add(CANFormatSample1);
			TS.Samples.add(CANFormatSample2);
			TS.Samples.add(CANFormatSample3);
			TS.Samples.add(CANFormatSample4);
			TS.Samples.add(CANFormatSample5);
			TS.Samples.add(CANFormatSample6);
			TS.Samples.add(CANFormatSample7);
			TS.Samples.add(CANFormatSample8);
			TS.Samples.add(CANFormatSample9);
			TS.Samples.add(CANFormatSample10);

			
			TS.Samples.add(J1850FormatSample1);
			TS.Samples.add(J1850FormatSample2);
			TS.Samples.add(J1850FormatSample3);
			TS.Samples.add(J1850FormatSample4);
			
			TS.Samples.add(J1850FormatSampleNonSpaced1);
			TS.Samples.add(J1850FormatSampleNonSpaced2);
			TS.Samples.add(J1850FormatSampleNonSpaced3);
			TS.Samples.add(J1850FormatSampleNonSpaced4);
			

			Sets.add(TS);
		}
		
		//Second VIN
		{
			TestSet TS1 = new TestSet();
			TS1.MatchVIN = "JF1GRFLH3AG067216";
		
			//These are ASCII Values of the characters
			String CANFormatSample1 = "014 \r0: 49 02 01 4A 46 31 \r1: 47 52 46 4C 48 33 41 \r2: 47 30 36 37 32 31 36 \r>\r";
			String CANFormatSample2 = "014\r0: 49 02 01 4A 46 31\r1: 47 52 46 4C 48 33 41\r2: 47 30 36 37 32 31 36";
			String CANFormatSample3 = "014\r0:   490 20 1 4 A 46 31\r\r\r1:4 7 524 64 C4 83341\r2:47303637323136   \r > \r";
		
			String J1850FormatSpaced1 = "49 02 01 00 00 00 4A\r49 02 02 46 31 47 52\r49 02 03 46 4C 48 33\r49 02 04 41 47 30 36\r49 02 05 37 32 31 36";
			String J1850FormatSpaced2 = "49 02 01 00 00 00 4A\r49 02 02 46 31 47 52\r49 02 03 46 4C 48 33\r49 02 04 41 47 30 36\r49 02 05 37 32 31 36  \r>\r";
			String J1850FormatSpaced3 = "49 0 2   0 1 00 00 00 4A\r4    9 02 02 46 31 47 52\r49 02 03 46 4C 48 33\r49 02 04 41 47 30 36\r49 02 05 37 32 31 36  \r>\r";
		
			String J1850FormatNonSpaced1 = "4902010000004A\r49020246314752\r490203464C4833\r49020441473036\r49020537323136";
			String J1850FormatNonSpaced2 = "4902010000004A\r49020246314752\r490203464C4833\r49020441473036\r49020537323136 \r>\r";
			String J1850FormatNonSpaced3 = "490 201 00 00 004A\r4 90 2024 6 31 4 7 5 2 \r \r \r 4 9 0 2 0 3464C4833\r49020441473036\r49020537323136 \r>\r";

			TS1.Samples.add(CANFormatSample1);
			TS1.Samples.add(CANFormatSample2);
			TS1.Samples.add(CANFormatSample3);
			
			TS1.Samples.add(J1850FormatSpaced1);
			TS1.Samples.add(J1850FormatSpaced2);
			TS1.Samples.add(J1850FormatSpaced3);

			TS1.Samples.add(J1850FormatNonSpaced1);
			TS1.Samples.add(J1850FormatNonSpaced2);
			TS1.Samples.add(J1850FormatNonSpaced3);
	
			Sets.add(TS1);
		}
		
		for (TestSet Set : Sets)
		{
			for (String Sample: Set.Samples)
			{
				String S = OBDVINCodeParser.ParseVINCode(Sample.getBytes(), Sample.length());
				Assert.assertTrue(S.equalsIgnoreCase(Set.MatchVIN));
			}
		}
	}
}
