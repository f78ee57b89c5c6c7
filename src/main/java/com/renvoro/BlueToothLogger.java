/*
 * Records Bluetooth events in an append-mode log file, one text line per event. Events can arrive
 * on any thread through OnBlueToothEvent and are posted to a Handler. The Handler runs them on the
 * thread that built the logger. There each event type is mapped to its payload, and a title
 * holding the milliseconds since construction and a type label is built in TitleBuf. The record is
 * then copied into WriteBuf and flushed. TitleBuf, MsgBuf, WriteBuf and their positions are shared
 * between calls, so records have to be built one at a time.
 */
package com.renvoro;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zenlenix.useful.BurstWriteFilelog;
import com.zenlenix.useful.FileFactory;
import com.zenlenix.useful.StringHelper;
import com.renvoro.interfaces.IBluetoothEventSubscriber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlueToothLogger implements IBluetoothEventSubscriber {
	private static final int WRITEBUF_LEN = 1024;
	private static final String LogFolder = new String("BluetoothLog");

	private byte[] MsgBuf = new byte[WRITEBUF_LEN];
	private byte[] TitleBuf = new byte[512];
	// Room for a flushed buffer's largest record: a full title, a space, a message and the EOL.
	private byte[] WriteBuf = new byte[WRITEBUF_LEN * 2];

	private int TitlePos = 0;
	private int WritePos = 0;

	private File F = null;
	private FileOutputStream outStream = null;

	private long StartTime = 0L;

	private byte[] EOL = new String("\r\n").getBytes();
	private int SPACE = 32;

	public BlueToothLogger() {
		// Timestamps in titles are uptime milliseconds counted from this moment, not wall-clock
		// time.
		StartTime = SystemClock.uptimeMillis();
		String FileName = BurstWriteFilelog.GenerateFileName("Log");
		F = FileFactory.GetFile(LogFolder, FileName);
		try {
			// Append mode adds to an existing file of the same name. If opening fails, outStream
			// stays null and FlushBuffer then discards each record.
			outStream = new FileOutputStream(F, true);
		} catch (FileNotFoundException e) {
			F = null;
			outStream = null;
			e.printStackTrace();
		}
	}

	@Override
	public void OnBlueToothEvent(int Type, int Arg1, int Arg2, Object O) {
		// Posting to mHandler moves the file writing onto the handler's thread, which handles the
		// messages one after another.
		mHandler.obtainMessage(Type, Arg1, Arg2, O).sendToTarget();
	}

	public void FlushBuffer() {
		if (WritePos > 0 && outStream != null) {
			try {
				outStream.write(WriteBuf, 0, WritePos);
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reset even when nothing was written or the write threw, so a failed record is dropped
		// rather than written again.
		WritePos = 0;
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread creating the logger, so
	 * that thread must have one.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothEnums.BT_ERROR_EXCEPTION:
				SaveMessageToFile(msg.what, (String) msg.obj);
				break;
			case BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION:
				SaveMessageToFile(msg.what, (String) msg.obj);
				break;
			case BluetoothEnums.BT_ERROR_BLUETOOTH_NOT_SUPPORTED:
				SaveMessageToFile(msg.what, null);
				break;
			case BluetoothEnums.BT_ERROR_INCORRECT_DEVICE_ADDRESS:
				SaveMessageToFile(msg.what, (String) msg.obj);
				break;
			case BluetoothEnums.BT_ERROR_CREATING_DEVICE_SOCKET:
				SaveMessageToFile(msg.what, null);
				break;
			case BluetoothEnums.BT_ERROR_CONNECTION_LOST:
				SaveMessageToFile(msg.what, (String) msg.obj);
				break;
			case BluetoothEnums.BT_DEVICE_ATTACHED:
				// Carries an AttachedBluetoothDevice and logs its name.
				AttachedBluetoothDevice D = (AttachedBluetoothDevice) msg.obj;
				SaveMessageToFile(msg.what, D.Name);
				break;
			case BluetoothEnums.BT_SOCKET_CONNECTED:
				SaveMessageToFile(msg.what, (String) msg.obj);
				break;
			case BluetoothEnums.BT_DEVICE_READY:
				SaveMessageToFile(msg.what, null);
				break;
			case BluetoothEnums.BT_OBD_DEVICE_READY:
				SaveMessageToFile(msg.what, null);
				break;
			case BluetoothEnums.BT_MESSAGE_RECIEVED:
				// Received and sent messages carry socket data, which is copied into MsgBuf before writing.
				if (msg.obj != null) {
					SocketMessage SM = (SocketMessage) msg.obj;
					int Len = SM.CopyAndDisposeMessage(MsgBuf);
					SaveMessageToFile(msg.what, MsgBuf, Len);
				} else
					SaveMessageToFile(msg.what, null);
				break;
			case BluetoothEnums.BT_MESSAGE_SENT:
				if (msg.obj != null) {
					SocketMessage SM = (SocketMessage) msg.obj;
					int Len = SM.CopyAndDisposeMessage(MsgBuf);
					SaveMessageToFile(msg.what, MsgBuf, Len);
				} else
					SaveMessageToFile(msg.what, null);
				break;
			case BluetoothEnums.BT_CONNECTION_CLOSED:
				SaveMessageToFile(msg.what, null);
				break;
			// BT_CONNECT_FAILED has a label in GetTypeString but no case here, so it falls through
			// to this branch and is not logged.
			default:
				break;
			}
		}
	};

	/**
	 * A null Message is logged as " : No Message". By the time FlushBuffer is called here,
	 * SaveToFile has already flushed and reset WritePos.
	 */
	private void SaveMessageToFile(int Type, String Message) {
		byte[] Buf;
		if (Message != null)
			Buf = StringHelper.FastStringToByte(Message);
		else
			Buf = StringHelper.FastStringToByte(" : No Message");

		SaveToFile(Type, Buf, Buf.length);
		FlushBuffer();
	}

	public void SaveMessageToFile(int Type, byte[] Buf, int Len) {
		SaveToFile(Type, Buf, Len);
	}

	/**
	 * For example, 1234 ms after construction with BT_MESSAGE_SENT, the title reads "1234 - S".
	 */
	private void BuildTitle(long RawTimeStamp, int Type) {
		TitlePos = 0;
		IntToByteBuf(RawTimeStamp);
		StrToByteBuf(" - ");
		StrToByteBuf(GetTypeString(Type));
	}

	/**
	 * For example, 9 h 5 min 3 s 42 ms gives "09:05:03:42" followed by " - " and the label.
	 */
	private void BuildTitle(long Hour, long Min, long Sec, long Milisec, int Type) {
		TitlePos = 0;
		IntToByteBuf(Hour);
		AddToTitleBuf((byte) 58);
		IntToByteBuf(Min);
		AddToTitleBuf((byte) 58);
		IntToByteBuf(Sec);
		AddToTitleBuf((byte) 58);
		IntToByteBuf(Milisec);
		StrToByteBuf(" - ");
		StrToByteBuf(GetTypeString(Type));
	}

	private String GetTypeString(int Type) {
		String s = "";
		switch (Type) {
		case BluetoothEnums.BT_ERROR_EXCEPTION:
			s = "Exception";
			break;
		case BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION:
			s = "Exception Socket create failed";
			break;
		case BluetoothEnums.BT_ERROR_BLUETOOTH_NOT_SUPPORTED:
			s = "Error Bluetooth not supported";
			break;
		case BluetoothEnums.BT_ERROR_INCORRECT_DEVICE_ADDRESS:
			s = "Error incorrect device address";
			break;
		case BluetoothEnums.BT_ERROR_CREATING_DEVICE_SOCKET:
			s = "Error creating device socket";
			break;
		case BluetoothEnums.BT_ERROR_CONNECTION_LOST:
			s = "Error connection lost";
			break;
		case BluetoothEnums.BT_CONNECT_FAILED:
			s = "Error connect failed";
			break;
		case BluetoothEnums.BT_DEVICE_ATTACHED:
			s = "Device attached";
			break;
		case BluetoothEnums.BT_SOCKET_CONNECTED:
			s = "Socket connected";
			break;
		case BluetoothEnums.BT_DEVICE_READY:
			s = "Device ready";
			break;
		case BluetoothEnums.BT_OBD_DEVICE_READY:
			s = "OBD device ready";
			break;
		case BluetoothEnums.BT_MESSAGE_RECIEVED:
			s = "R";
			break;
		case BluetoothEnums.BT_MESSAGE_SENT:
			s = "S";
			break;
		case BluetoothEnums.BT_CONNECTION_CLOSED:
			s = "Connection closed";
			break;
		default:
			s = "Unknown message type";
			break;
		}

		return s;
	}

	private void AddToTitleBuf(byte B1) {
		// Titles must fit in TitleBuf's 512 bytes. A timestamp plus the longest label is far
		// shorter than that.
		TitleBuf[TitlePos] = B1;
		TitlePos++;
	}

	private void IntToByteBuf(long Value) {
		// Writes the decimal digits, padded to at least two digits
		if (Value == 0) {
			AddToTitleBuf((byte) 48);
			AddToTitleBuf((byte) 48);
		} else {
			if (Value < 10)
				AddToTitleBuf((byte) 48);
			// Values 1 to 9 get a leading '0', so 7 becomes "07", while 1234 stays "1234".
			RecursiveIntToByteBuf(Value);
		}
	}

	/**
	 * Recursing before appending emits the most significant digit first. For 123, the call for 1
	 * appends '1', then '2', then '3'.
	 */
	private void RecursiveIntToByteBuf(long Value) {
		if (Value > 0) {
			long V = Value % 10;
			RecursiveIntToByteBuf(Value / 10);
			byte C = (byte) (48 + V);
			AddToTitleBuf(C);
		}
	}

	private void StrToByteBuf(String S) {
		for (int j = 0; j < S.length(); j++) {
			// Each char is cast to one byte. The labels and separators passed here are plain
			// ASCII.
			AddToTitleBuf((byte) S.charAt(j));
		}
	}

	private void SaveToFile(int Type, byte[] Buf, int Len) {
		// Build the time stamp:
		long RawTimeStamp = SystemClock.uptimeMillis() - StartTime;
		BuildTitle(RawTimeStamp, Type);
		DoWritToFile(Buf, Len);
		// Each record is flushed at once, so WriteBuf never holds more than the one record being
		// written.
		FlushBuffer();
	}

	private void DoWritToFile(byte[] Buf, int Len) {
		// Record length is the title, plus the message and a space, plus CRLF. For example, a
		// title of 8 and a message of 20 give 8 + 21 + 2 = 31.
		int MsgLen = TitlePos;
		if (Buf != null)
			MsgLen += (Len + 1);

		MsgLen += EOL.length;

		// Flushes the earlier data first so this record fits.
		if ((WritePos + MsgLen) >= WRITEBUF_LEN)
			FlushBuffer();

		System.arraycopy(TitleBuf, 0, WriteBuf, WritePos, TitlePos);
		WritePos += TitlePos;

		// A space always separates the title from the message bytes.
		WriteBuf[WritePos] = (byte) SPACE;
		WritePos++;

		if (Buf != null) {
			System.arraycopy(Buf, 0, WriteBuf, WritePos, Len);
			WritePos += Len;
		}

		System.arraycopy(EOL, 0, WriteBuf, WritePos, EOL.length);
		WritePos += EOL.length;
	}
}
