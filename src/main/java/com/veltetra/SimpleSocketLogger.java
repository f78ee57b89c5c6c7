/*
 * Appends timestamped lines to one log file in the BluetoothLog folder, named once at
 * construction. Each write opens the file in append mode, writes the milliseconds elapsed since
 * construction, the tag and the data followed by CRLF, then closes it; I/O errors are printed, not
 * thrown.
 */
package com.veltetra;

import android.os.SystemClock;

import com.zenlenix.useful.BurstWriteFilelog;
import com.zenlenix.useful.FileFactory;
import com.zenlenix.useful.StringHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleSocketLogger
{
	private static String LogFolder = new String("BluetoothLog");
	private long StartTime = 0;
	private File F = null;
	private byte [] EOL = new String("\r\n").getBytes();
	
	public SimpleSocketLogger()
	{			
		StartTime = SystemClock.uptimeMillis();
		String FileName = BurstWriteFilelog.GenerateFileName("Log");
		F = FileFactory.GetFile(LogFolder, FileName);
	}
	
	public void WriteToFile(String Message, String Data)
	{
		// Empty data is not logged at all.
		if(Data.length() > 0)
		{
			byte Buf [] = StringHelper.FastStringToByte(Data);
			WriteToFile(Message, Buf, Buf.length);
		}
	}

	public void WriteToFile(String Message, byte[] Buf, int Len)
	{
		long CurrTime = SystemClock.uptimeMillis();		
		// At 2500 ms with tag S and data 010C the line reads "2500:S - 010C" followed by CRLF.
		String Title = String.format("%d:%s - ", CurrTime-StartTime, Message);
		
		FileOutputStream outStream;
		try
		{
			outStream = new FileOutputStream(F, true);
			byte[] TmpBuf = StringHelper.FastStringToByte(Title);			
			outStream.write(TmpBuf);
			outStream.write(Buf,0,Len);
			outStream.write(EOL);
			outStream.flush();
			outStream.close();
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
}
