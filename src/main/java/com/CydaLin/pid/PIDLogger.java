package com.CydaLin.pid;

import android.os.SystemClock;

import com.CydaLin.OBDFastStringFormatter;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.zenlenix.useful.BurstWriteFilelog;
import com.zenlenix.useful.FileFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

//Writes received PID values to a tab separated log file
//Syntax: -------
//		line	type	  description
//		1		String	  column header
//		2..		data line: "timestamp id count value1 [value2]"
//
public class PIDLogger extends PIDSubscriberSupport implements IPIDSubscriber
{
	/**
	 * All log files are created in and read from this folder; ReadLogfile only takes a file name
	 * relative to it.
	 */
	private static String LogFolder	= new String("PIDLog");
	BurstWriteFilelog FileLog = null;
	private long StartTime; 
	byte[] MsgBuf = new byte[50];
	byte TAB    = (byte)'\t';
	
	public PIDLogger()
	{
		// Timestamps in the log are milliseconds since this object was created, so the first data
		// line starts near zero.
		this.StartTime = SystemClock.uptimeMillis();
		SetupLogfile();
	}
	
    //Getters and Setters
    public static String GetLogFolder() { return LogFolder; }
	
	/**
	 * Received values are passed on to registered subscribers and
	 * logged to file.
	 */
	@Override
	public void OnNewValue(int Mode, int Id,
						   boolean UseSecondValue,
						   float Val1, float Val2)
	{
		// Subscribers are notified before the value is written, so a slow file write does not
		// delay propagation.
		PropagateNewValue(Mode, Id, UseSecondValue, Val1, Val2);
		LoggMessage(Mode, Id, UseSecondValue, Val1, Val2);
	}
	
	/******************** Public Player functions **************************/
	
	//Read and parse a log file
	public void ReadLogfile(String FileName)
	{
		File F	  = FileFactory.GetFile(LogFolder, FileName);
		
		try
		{
			FileInputStream InStream = new FileInputStream(F);
			ReadStream(InStream);
			InStream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/********************* ENDS: Public Player functions *******************/

	/*****************  ************* Private Logger functions ********************/
	
	//Prepare file and start "burst writer"
	private void SetupLogfile()
	{
		String FileName = BurstWriteFilelog.GenerateFileName("PIDLog");
		this.FileLog  = new BurstWriteFilelog(LogFolder, FileName);
		
		// Header.length() equals the byte count only because the header is plain ASCII.
		String Header = new String("TimeStamp\tPID_ID\tNbrValues\tValue1\tValue2\r\n");
		FileLog.SaveMessageToFile(Header.getBytes(), Header.length());
	}

    //Writes one value line to the log file
    private void LoggMessage(int Mode, int Id, boolean UseSecondValue,
    		                 float Val1, float Val2)
    {
    	// MsgBuf is reused for every line and holds 50 bytes, so one line must fit there including
    	// the end of line.
    	int Offset = 0;
        long TimeStamp = SystemClock.uptimeMillis() - StartTime;
        Offset = OBDFastStringFormatter.IntToBuf(MsgBuf, Offset, TimeStamp);
        MsgBuf[Offset++] = TAB;
        
        Offset = OBDFastStringFormatter.IntToBuf(MsgBuf, Offset, Id);
        MsgBuf[Offset++] = TAB;
        
        if (UseSecondValue)
        {
            // The count column tells the reader whether a second value follows; PIDPlayer reads
            // Value2 only when it is 2.
            Offset = OBDFastStringFormatter.IntToBuf(MsgBuf, Offset, 2L);
            MsgBuf[Offset++] = TAB;
        	
        	Offset = OBDFastStringFormatter.DoubleToBuf(MsgBuf, Offset, Val1);
        	MsgBuf[Offset++] = TAB;
        	
        	Offset = OBDFastStringFormatter.DoubleToBuf(MsgBuf, Offset, Val2);
        }
        else
        {
            Offset = OBDFastStringFormatter.IntToBuf(MsgBuf, Offset, 1L);
            MsgBuf[Offset++] = TAB;
        	
        	Offset = OBDFastStringFormatter.DoubleToBuf(MsgBuf, Offset, Val1);
        }
        
    	// AddEOL returns the new length, which is the byte count passed to the writer below.
    	Offset = BurstWriteFilelog.AddEOL(MsgBuf, Offset);
        
    	FileLog.SaveMessageToFile(MsgBuf, Offset);
    }
	
	/********** ENDS: Private Logger functions ********************/
	
	
	/**************************  Log file Reader **********************************/
	
	class Number
	{
		private int IntegerPart 	= 0;
		private double DecimalPart 	= 0.0;
		private boolean IsInteger   = false;
		
		Number(int IntegerPart, double DecimalPart, boolean IsInteger)
		{
			this.IntegerPart = IntegerPart;
			this.DecimalPart = DecimalPart;
			this.IsInteger   = IsInteger;
		}
		
		public boolean IsInteger() {return IsInteger;}
		public int GetInteger() {return IntegerPart;}
		public double GetDouble() {return (double)IntegerPart + DecimalPart;}
	}

	class Msg
	{
		public long TimeStamp;
		public int Id;
		public boolean UseSecondValue;
		public float Val1;
		public float Val2;
		
		public void Init(byte[] Buf, int Offset)
		{
		}
	}
	
	class FastScanner
	{
		FileInputStream In = null;
		
		public FastScanner(FileInputStream InStream)
		{
			In = InStream;
		}
		
		public void NextLine()
		{
		    byte B;
		    byte C;
		    try
		    {
		        //13=CR  10=LF
		        B = (byte)In.read();
		        while(B != '\r' && B != '\n' && !IsEOF(B))
		        {
		        	B = (byte)In.read();
		        }

		        //Any combination of CR or LF ends the line
		        In.mark(5);
		        C = (byte)In.read();
		        if (!(B == '\r' && C == '\n') && !(B == '\n' && C == '\r'))
		        {
		        	In.reset();
		        }
		    }
		    catch(IOException e)
		    {
		    	e.printStackTrace();
		    }

		}
		
		//Reads either an integer or a decimal number,
		//returns null when no digit is found
		private Number ReadValue() throws IOException
		{
			byte B;
			boolean DigitFound = false;
			boolean Negative = false;
			// Skips any non-numeric bytes first, so tabs and line ends between values are passed
			// over.
			B = (byte)In.read();
			while(!IsEOF(B) && !IsDigitOrPoint(B))
				B = (byte)In.read();
			
			int IntPart = 0; 
			double DecPart = 0.0;
			boolean DecimalStart = false;
			
			//Fill in with numbers
			while(!IsEOF(B) && !DecimalStart && IsDigitOrPoint(B))
			{
			    DigitFound = true;
				switch(B)
				{
				// A '-' anywhere in the digit run marks the number negative, not just in front.
				case '-':
					Negative = true;
					break;
					
				case '.':
				    //No integers here
					DecimalStart = true;
					break;

					//Shift and add, single digit 0..9
				default:
					IntPart *= 10;
					IntPart += (B-'0');
				}
				
				// On '.' the point is not consumed here; the decimal loop below starts on it and
				// skips it.
				if (!DecimalStart)
					B = (byte)In.read();
			}
			
			//Fill in with decimals
			if (DecimalStart)
			{
				double Divider = 10.0;
				
				//Add decimal numbers
				while(!IsEOF(B) && IsDigitOrPoint(B))
				{
					if (B != '.')
					{
						// Each digit after the point is weighted by the next power of ten, for
						// example "3.25" gives 0.2 + 0.05 = 0.25.
						DecPart += (double)(B - '0') / Divider;
						Divider *= 10.0;
					}
					
					B = (byte)In.read();
				}
			}
			
			Number num = null;
			if (DigitFound)
			{
				int Tmp = 1*(Negative?-1:1);
				// Returned as integer only when no decimal point was seen.
				num = new Number(Tmp*IntPart, DecPart, DecimalStart?false:true);
			}
			
			return num;
		}
		
		private boolean IsEOF(byte B)
		{
			return B == -1;
		}
		
		private boolean IsDigitOrPoint(byte B)
		{
			boolean IsDigit = false;
			
			switch(B)
			{
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case '.':
			case '-':
				IsDigit = true;
				break;
			}
			
			return IsDigit;
		}
	}
	
	private void ReadStream(FileInputStream InStream) throws IOException
	{
		FastScanner S = new FastScanner(InStream);
		
		//Skip the header, then read values until the end of the file
		S.NextLine();
		// Values are read and discarded until no more digits are found in the stream.
		while(S.ReadValue() != null)
		{
		}
	}
	
	
	/****************  ENDS: Log file Reader **********************************/
	

}
