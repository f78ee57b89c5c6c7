package com.renvoro;

import com.renvoro.interfaces.IBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;


/**
 * Receives and sends over one socket through a single worker thread and reports everything to the
 * subscribers as notifications.
 */
public class BluetoothCommunicator extends BluetoothNotificationHandler
{
	// One and only communication object
	private CommunicationThread Com = null;
			
	/*
	 *  Starts a thread that listens on the socket and sends notifications
	 */
	public void StartCommunication(IBluetoothSocket Socket, boolean secure)
	{    
		// A second call replaces the reference without cancelling the earlier thread, so that
		// thread keeps reading its own socket.
		Com = new CommunicationThread(Socket, secure);				
		Com.start();
	}
    
    /*
     * Will send through the communication thread, if started
     */
    public void Write(byte[] buffer)
    {
		// Before StartCommunication this silently drops the data; no notification is sent.
		if(Com != null)
			Com.write(buffer);
    }    
    
    /**
     * Closing the socket makes the blocking read in run() fail, which ends the worker thread.
     */
    public void Close()
    {
    	if(Com != null)
    		Com.cancel();
    }
    
    private void SendNotification_(int Type, int DeviceId)
    {
    	SendNotification(Type, DeviceId, null, null);
    }
    
    /*
	 * This thread will automatically recieve data from device, complete message and send
	 * messages to recipient(s). Data can also be written to the device, and the socket
	 * is closed when the user closes the connection.
	 */	
	private class CommunicationThread extends Thread
    {
		// Messagepool for recieved and sent messages
		private SocketMessagePool MsgPool = new SocketMessagePool();
		
		// Accumulator for incoming data
		private byte[] AccBuffer = new byte[2048];
		private int AccBufferPos = 0;
		
        // The socket
        private final IBluetoothSocket mmSocket;
        
        // Socket id
        private final int SocketId;
          
        // Streams
        private final InputStream InStream;
        private final OutputStream OutStream;
 
        public CommunicationThread(IBluetoothSocket socket, boolean secure)
        {
        	mmSocket = socket;
        	
        	// The socket hash code serves as the device id in every notification, so it must never
        	// be 0 or -1, which the handler treats as unset.
        	SocketId = mmSocket.hashCode();
        	
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
 
            // Get the input and output streams, using temp objects because member streams are final
            try
            {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e)
            {
            	// If the streams cannot be fetched they stay null, CONNECTED is not sent and run()
            	// ends at once.
            	SendNotification(BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION, SocketId, e.getMessage());
            }
            
            InStream = tmpIn;
            OutStream = tmpOut;
            
            if (OutStream != null)
            	SendNotification(BluetoothEnums.BT_SOCKET_CONNECTED, SocketId, mmSocket.getDeviceName());
        }
 
        public void run()
        {
            byte[] buffer = new byte[1024];  // buffer store for the stream
            int bytes; // bytes returned from read()
 
            while (OutStream != null)
            {
                try
                {
                    // Read from the InputStream, normal situation, will block until some bytes come
                	bytes = InStream.read(buffer);
                	
                    // A read of -1 (end of stream) means the remote side closed: connection lost.
                    if (bytes < 0)
                    	throw new IOException("End of stream");
                    if (bytes > 0) {                                     
                    	// Add to Accumulator Buffer
                    	AddToAccBuffer(buffer, bytes);
                    	
                    	HandleCompleteMessages();
                    }
                    else {
                		// Nothing read, wait a little before reading again
                    	sleep(10);
                    }
                } catch (IOException e) {SendNotification(BluetoothEnums.BT_ERROR_CONNECTION_LOST, SocketId, e.getMessage()); break;} 
                catch(InterruptedException e)
                {
        			//Thread killed
        			break;
        		}        
            }
        }
        
        private void AddToAccBuffer(byte[] B, int Len)
        {
        	// Uses >= so that one byte is always left free; with 2048 bytes, 2000 held plus 48
        	// read resets the position to 0 and drops the 2000 partial bytes.
        	if(AccBufferPos + Len >= AccBuffer.length)
        	{
        		// No message separator within the accumulator, discard the incomplete data
        		AccBufferPos = 0;
        	}
        	// A chunk as large as the whole accumulator is dropped; with the 1024-byte read buffer
        	// this never happens.
        	if(Len < AccBuffer.length)
        	{
        		System.arraycopy(B, 0, AccBuffer, AccBufferPos, Len);
        		AccBufferPos += Len;
        	}
        }
        
        /**
         * Returns the length of the first message including its separator, or -1 if no full
         * message is held yet.
         */
        private int GetMessageDivider()
        {
        	int result = -1;
        	
        	// Find the first command that resembles a completed message
        	for(int pos = 1; pos < AccBufferPos; pos++)
        	{
        		// The search starts at index 1, so a separator in the first byte is never a
        		// message end by itself and is folded into the next message.
        		if(AccBuffer[pos] == BluetoothEnums.MsgSepparator)
        		{
        			// For "ABC>" the separator sits at 3 and the result is 4, so the separator
        			// stays part of the message.
        			result = pos+1;
        			break;
        		}
        	}
        	return result;
        }
        
        // Chop up incoming ascii stream into messages using a really dumb algorithm
        private void HandleCompleteMessages()
        {
        	int End = GetMessageDivider();
        	while(End > -1)
        	{
        		// With no subscribers the message is still cut out and discarded so the
        		// accumulator does not fill.
        		if(HaveNotifiers())
        		{
        	    	// Copy into a pooled message, use DisposeMessage on the SocketMessage to return it to the pool.
        			try
        			{
        				// Messages longer than the 512-byte pooled buffer are rejected here and
        				// reported as an error instead.
        				SocketMessage M = MsgPool.AcuireMessage(AccBuffer, End);
        				SendNotification(BluetoothEnums.BT_MESSAGE_RECIEVED, SocketId, M);
        			}
        			catch (InvalidParameterException e)
        			{
        				SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, SocketId, GetExceptionMessage(e));
        			}
        		}
        		
            	// Discard the old data
            	System.arraycopy(AccBuffer, End, AccBuffer, 0, AccBufferPos-End);
            	// The leftover after the separator moves to the front; for 10 bytes with End 4 the
            	// 6 remaining bytes start at 0.
            	AccBufferPos -= End;
            	
            	// Do it again, start from the beginning
            	End = GetMessageDivider();
        	}
        }
        
        /* Call this to send data to the remote device */
        public void write(byte[] buffer)
        {
            try
            {
            	// Runs on the caller's thread, not the worker thread, so writes and reads can
            	// happen at the same time.
            	OutStream.write(buffer);
            	
            	// Writes longer than the 512-byte pooled buffer are sent, then reported as an error
            	// instead, as received messages are.
            	if(HaveNotifiers())
            	{
	            	// Copy into a pooled message, the receiver calls DisposeMessage() on the SocketMessage to make it
	            	// available again.
	            	SocketMessage M = MsgPool.AcuireMessage(buffer, buffer.length);
	        		SendNotification(BluetoothEnums.BT_MESSAGE_SENT, SocketId, M);
            	}
            }
            catch (IOException e)
            {
            	SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, SocketId, e.getMessage());
            }
            catch (InvalidParameterException e)
            {
            	SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, SocketId, GetExceptionMessage(e));
            }
        }
 
        /* Call this to terminate connection */
        public void cancel()
        {
            try
            {
                mmSocket.close();    
            }
            catch (IOException e)
            {
            	SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, SocketId, e.getMessage());
            }
            finally
            {
        		// CONNECTION_CLOSED is sent even when close() throws.
        		SendNotification_(BluetoothEnums.BT_CONNECTION_CLOSED, SocketId);
            }
        }
    }
}
