/*
 * Turns Bluetooth events into lines of text appended to an attached TextView. Callbacks can arrive
 * on connect or communication threads, so each line is posted through a Handler, and handleMessage
 * appends it on the thread that constructed the logger. AttachTextView must run before the first
 * posted line is handled.
 */
package com.renvoro;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.useful.StringHelper;
import com.renvoro.interfaces.IBluetoothEventSubscriber;

public class TextViewLogger implements IBluetoothEventSubscriber
{
	// Client must know this is a textview, but this layer might want support for more views
	private TextView TV = null;
	/**
	 * Scratch buffer shared by the received and sent cases; 1024 bytes covers the 512-byte pooled
	 * message limit.
	 */
	private byte[] MsgBuf = new byte[1024];
	private Handler H = null;
	
	public TextViewLogger()
	{
		H =  new Handler()
		{
			@Override
			public void	handleMessage (Message msg)
			{
				TV.append("\n" + (String)msg.obj);
			}
		};
	}
		
	public void AttachTextView(View T)
	{
		TV = (TextView)T;
	}
	
	public void Clear()
	{
		TV.setText("");
	}
	
	public void OnBlueToothEvent(int MsgId, int Arg1, int Arg2, Object O)
	{
		// Event types with no case, such as BT_CONNECT_FAILED and the ready events, produce no
		// line.
		switch(MsgId)
		{
			case BluetoothEnums.BT_MESSAGE_RECIEVED:
			{				
				String S = null;				
				if(O != null)
				{
					SocketMessage SM = (SocketMessage)O;
					// Copying also releases this subscriber's reference, so the message returns to
					// the pool once every holder has disposed it.
					int Len = SM.CopyAndDisposeMessage(MsgBuf);
					S = StringHelper.FastByteToString(MsgBuf, Len);					
				}
				AppendToTextView("MESSAGE_RECIEVED", S);
			}break;

			case BluetoothEnums.BT_CONNECTION_CLOSED:				
				AppendToTextView("CONNECTION_CLOSED", null);
				break;
				
			case BluetoothEnums.BT_MESSAGE_SENT:
			{
				String S = null;				
				if(O != null)
				{
					SocketMessage SM = (SocketMessage)O;
					int Len = SM.CopyAndDisposeMessage(MsgBuf);
					S = StringHelper.FastByteToString(MsgBuf, Len);					
				}
				AppendToTextView("MESSAGE_SENT", S);
			}break;
				
			case BluetoothEnums.BT_ERROR_EXCEPTION:
				AppendToTextView("ERROR_EXCEPTION", (String)O);
				break;
			case BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION:
				AppendToTextView("ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION", (String)O);
				break;
			case BluetoothEnums.BT_ERROR_BLUETOOTH_NOT_SUPPORTED:
				AppendToTextView("ERROR_BLUETOOTH_NOT_SUPPORTED", null);
				break;
			case BluetoothEnums.BT_ERROR_INCORRECT_DEVICE_ADDRESS:
				AppendToTextView("ERROR_INCORRECT_DEVICE_ADDRESS", (String)O);
				break;
			case BluetoothEnums.BT_ERROR_CREATING_DEVICE_SOCKET:
				AppendToTextView("ERROR_CREATING_DEVICE_SOCKET", null);
				break;
			case BluetoothEnums.BT_ERROR_CONNECTION_LOST:
				AppendToTextView("ERROR_CONNECTION_LOST", (String)O);
				break;
				
			// The cast relies on the payload being an AttachedBluetoothDevice, which is what the
			// connector sends for this event.
			case BluetoothEnums.BT_DEVICE_ATTACHED:
				AppendToTextView("DEVICE_ATTACHED", ((AttachedBluetoothDevice)O).Name);
				break;
				
			case BluetoothEnums.BT_SOCKET_CONNECTED:
				AppendToTextView("SOCKET_CONNECTED", (String)O);
				break;				
		}
	}

	private void AppendToTextView(String Title, String Message)
	{
		String S;
		// Title SOCKET_CONNECTED with message Dev gives "SOCKET_CONNECTED Dev"; a null message
		// gives "SOCKET_CONNECTED : No Message".
		if(Message != null)
    		S = Title + " " + Message;
		else
    		S = Title + " : " + "No Message";
		
		// The message has what set to 0 and obj set to the text; the handler adds a leading
		// newline when appending.
		H.obtainMessage(0, S).sendToTarget();
	}
}
