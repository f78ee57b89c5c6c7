/*
 * Stands in for a Bluetooth socket by closing any real socket it is given and answering commands
 * in memory. Bytes written to the output stream pile up until a carriage return ends a message.
 * Each complete message goes either to a fixed table of AT replies or to OBDSimulator. The reply
 * text, plus a "\r>" terminator, is then queued on the input stream for the caller to read. Both
 * inner streams work through the outer instance's Echo flag and reply builder, so replies depend
 * on earlier ATE0/ATE1 commands.
 */
package com.CydaLin.MockupSocket;

import android.bluetooth.BluetoothSocket;

import com.CydaLin.simulator.OBDSimulator;
import com.renvoro.interfaces.IBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MockupBTSocket implements IBluetoothSocket
	{
		
		/**
		 * Stream the caller writes commands into; each carriage-return-terminated message triggers
		 * a reply.
		 */
		private InternalOutputStream Recieve;
		/**
		 * Stream the caller reads replies from; it is filled only through AddResponse.
		 */
		private InternalInputStream Send;
		
		private OBDSimulator OBDSim;
		
		/**
		 * Scratch buffer reused for every simulator reply; the terminator is appended after the
		 * simulator's bytes.
		 */
		private byte[] ReplyBuf;
		
		/**
		 * Closes the passed socket at once so only the in-memory streams are used; null is
		 * accepted and a close failure is only printed.
		 */
		public MockupBTSocket(BluetoothSocket S)
			{
				OBDSim = new OBDSimulator();
				InternalBuilder = new StringBuilder();
				Recieve = new InternalOutputStream();
				Send = new InternalInputStream();
				ReplyBuf = new byte[1024];
				if (S != null)
					try
						{
							S.close();
						}
					catch (IOException e)
						{
							e.printStackTrace();
						}
			}
		
		public InputStream getInputStream() throws IOException
			{
				return Send;
			}
		
		public OutputStream getOutputStream() throws IOException
			{
				return Recieve;
			}
		
		public String getDeviceName()
			{
				return "BTMockupSocket!";
			}
		
		/**
		 * Does nothing, so both streams stay usable after close.
		 */
		@Override
		public void close() throws IOException
			{
			}				
		
		/**
		 * Reply queue where Pos marks the end of written data and ReadPos the next unread byte;
		 * both return to 0 once everything is read, so the buffer is refilled from the start.
		 */
		private class InternalInputStream extends InputStream
			{
				byte[] RtnBuf = new byte[1024];
				volatile int Pos = 0;
				volatile int ReadPos = 0;
				
				private int DebugMsgCnt = 0;
				
				/**
				 * Returns at most half of the unread bytes per call, rounded up, so replies arrive
				 * in pieces. Example: 5 unread and length 10 give ReadLen 5 and Len 3; the next
				 * call returns 1 of the remaining 2, then the last 1.
				 */
				@Override
				public int read(byte[] b, int offset, int length) throws ArrayIndexOutOfBoundsException, IOException
					{
						if (b == null) throw new NullPointerException("BTMockupSocket.InternalInputStream");
						if ((offset > b.length) || (offset < 0)) throw new ArrayIndexOutOfBoundsException("BTMockupSocket.InternalInputStream");
						if ((length < 0) || (length > (b.length - offset))) throw new ArrayIndexOutOfBoundsException("BTMockupSocket.InternalInputStream");
						
						int Len;
						// With DebugSimSocketError set, reads start failing once more than 30
						// calls have been counted, including calls that returned 0.
						if (DebugSimSocketError && (DebugMsgCnt > 30))
							throw new IOException("Debug Exception");
						
						synchronized (this)
							{
								DebugMsgCnt++;
								// An empty buffer returns 0 rather than blocking, so 0 here
								// means "nothing yet"; the socket never ends its stream.
								if (Pos > 0)
									{
										int ReadLen = Math.min(length, Pos - ReadPos);
										Len = (ReadLen / 2) + (ReadLen % 2); // Only return half at a time
										if (Len > 0)
											{
												System.arraycopy(RtnBuf, ReadPos, b, offset, Len);
												ReadPos = ReadPos + Len;
												if (Pos == ReadPos)
													{
														Pos = 0;
														ReadPos = 0;
													}
											}
										else
											Len = 0;
									}
								else
									Len = 0;
								return Len;
							}
						
					}
				
				/**
				 * Single-byte read returns -1 when nothing is queued, unlike the array read, which
				 * returns 0, and it does not halve.
				 */
				@Override
				public int read() throws IOException
					{
						
						int Chr;
						synchronized (this)
							{
								if (Pos > 0)
									{
										Chr = RtnBuf[ReadPos];
										ReadPos++;
										if (ReadPos == Pos)
											{
												Pos = 0;
												ReadPos = 0;
											}
									}
								else
									Chr = -1;
								return Chr;
							}
					}
				
				/**
				 * Appends Len bytes from Buf after any unread data; a null Buf or non-positive Len
				 * is ignored. Example: Pos 1000 and Len 100 grow RtnBuf to 1100, then one pass
				 * copies all 100 bytes.
				 */
				public void AddResponse(byte[] Buf, int Len)
					{
						if ((Buf != null) && (Len > 0))
							synchronized (this)
								{
									int SrcPos = 0;
									int WriteCount = 0;
									// Grows the buffer when unread replies leave no room, so the
									// loop always advances.
									if (Pos + Len > RtnBuf.length)
										RtnBuf = java.util.Arrays.copyOf(RtnBuf, Pos + Len);
									while (Len > 0)
										{
											WriteCount = Math.min(Len, RtnBuf.length - Pos);
											System.arraycopy(Buf, SrcPos, RtnBuf, Pos, WriteCount);
											Pos += WriteCount;
											Len -= WriteCount;
											SrcPos += WriteCount;
										}
								}
					}
			}

		/**
		 * Accumulates written bytes in AccBuf until a carriage return appears, then hands each
		 * complete message, separator included, to CompleteMessageRecieved.
		 */
		private class InternalOutputStream extends OutputStream
			{
				byte[] AccBuf = new byte[1024];
				int Pos = 0;
				
				private int DebugMsgCnt = 0;
				
				@Override
				public void write(byte[] buffer, int offset, int count) throws IOException
					{
						if (buffer == null) throw new NullPointerException("BTMockupSocket.InternalOutputStream");
						if ((offset < 0) || (count < 0) || (count > buffer.length - offset)) throw new IndexOutOfBoundsException("BTMockupSocket.InternalOutputStream");
						
						synchronized (this)
							{
								System.arraycopy(buffer, offset, AccBuf, Pos, count);
								Pos += count;
								HandleCompleteMessages();
							}
					}
				
				@Override
				public void write(int oneByte) throws IOException
					{
						synchronized (this)
							{
								// Single-byte writes do not grow past 1024 bytes and report a full
								// buffer as an IOException.
								if (Pos < AccBuf.length)
									{
										AccBuf[Pos] = (byte) oneByte;
										Pos++;
									}
								else
									throw new IOException("Buffer full!");
								
								if (DebugSimSocketError && (DebugMsgCnt > 10))
									throw new IOException("Debug Exception");
								
								HandleCompleteMessages();
							}
					}
				
				/**
				 * Loops because one write can hold several terminated messages; each is removed
				 * from the front before the next search.
				 */
				private void HandleCompleteMessages()
					{
						int MsgEnd = GetMessageEnd();
						while (MsgEnd != -1)
							{
								SignalCompleteMessage(MsgEnd);
								MsgEnd = GetMessageEnd();
							}
					}
				
				/**
				 * Gives the index of the first separator among buffered bytes, or -1 while no
				 * message is complete.
				 */
				private int GetMessageEnd()
					{
						for (int i = 0; i < Pos; i++)
							if (AccBuf[i] == MESSAGE_SEPPARATOR)
								return i;
						return -1;
					}
				
				private void SignalCompleteMessage(int MsgEnd)
					{
						CompleteMessageRecieved(AccBuf, MsgEnd + 1);
						
						// If the separator was the last buffered byte the buffer is emptied;
						// otherwise the rest shifts to the front. Example: Pos 8 with the
						// separator at 4 leaves Pos 3.
						if (Pos - (MsgEnd + 1) == 0)
							{
								AccBuf[0] = 0x00;
								Pos = 0;
							}
						else
							{
								System.arraycopy(AccBuf, (MsgEnd + 1), AccBuf, 0, Pos);
								Pos -= MsgEnd + 1;
							}
					}
			}
		
		/**
		 * Dispatches one message; the handlers receive the buffer starting at the message, and Len
		 * is not passed on.
		 */
		protected void CompleteMessageRecieved(byte[] Cmd, int Len)
			{
				if (IsAtCommand(Cmd))
					HandleATCommand(Cmd);
				else
					HandleOBDCommand(Cmd);
			}
		
		private boolean IsAtCommand(byte[] Buf)
			{
				// A bare carriage return counts as an AT command, as does any message starting
				// with "AT".
				return (Buf[0] == MESSAGE_SEPPARATOR) || ((Buf[0] == 'A') && (Buf[1] == 'T'));
			}
		
		/**
		 * Decides whether AT replies repeat the command first; set by ATE0/ATE1 and read in
		 * BuildATReply.
		 */
		private boolean Echo = true;
		
		private void HandleATCommand(byte[] Cmd)
			{
				// Only the first 7 bytes are examined. The order of the checks matters: longer
				// prefixes such as "ATIB 48", "ATSP00" and "ATDPN" come before "ATI", "ATSP" and
				// "ATDP", which would otherwise match them.
				String S = new String(Cmd, 0, 7);
				if (S.startsWith("\r"))
					{
						byte[] b = BuildATReply(S, "OK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATZ"))
					{
						byte[] b = BuildATReply(S, "\r" + ELM_ID);
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATWS"))
					{
						byte[] b = BuildATReply(S, "\r\r" + ELM_ID);
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATIB 48"))
					{
						byte[] b = BuildATReply(S, "\rOK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATIB 96"))
					{
						byte[] b = BuildATReply(S, "\rOK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATIB 10"))
					{
						byte[] b = BuildATReply(S, "\rOK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATI"))
					{
						byte[] b = BuildATReply(S, ELM_ID);
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATH0"))
					{
						byte[] b = BuildATReply(S, "OK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATH1"))
					{
						byte[] b = BuildATReply(S, "OK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATE0"))
					{
						byte[] b = BuildATReply(S, "\rOK");
						Send.AddResponse(b, b.length);
						Echo = false;
					}
				else if (S.startsWith("ATE1"))
					{
						byte[] b = BuildATReply(S, "\rOK");
						Send.AddResponse(b, b.length);
						Echo = true;
					}
				else if (S.startsWith("ATSP00"))
					{
						byte[] b = BuildATReply(S, "\rOK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATSP"))
					{
						byte[] b = BuildATReply(S, "OK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATDPN"))
					{
						byte[] b = BuildATReply(S, "\rA0");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATDP"))
					{
						byte[] b = BuildATReply(S, "\rAUTO");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATBRD"))
					{
						byte[] b = BuildATReply(S, "OK");
						Send.AddResponse(b, b.length);
					}
				else if (S.startsWith("ATMA"))
					{
						// Fixed sample text, queued as is, without echo or terminator.
						String SampleReturn = "0 00 59 06 CA 6B 87 00\r00\r01 00 00 00 00 00\rB 00 18 0A 00 54 03 C1 <DATA ERROR\r0 FF BF 00 06 00 10 34\rC 80 AE 00 00 00 00 01 <DATA ERROR\r0 D9 00 D9 00 07 12 02\r8 D7 00 33 00 64 00 00 <DATA ERROR\r9 29 00 FF BF 00 00 00 <DATA ERROR\rB 00 17 0A 00 54 03 C1 <DATA ERROR\r0 FF BF 00 06 00 10 34\rC 80 BF 00\r430 BF 29 00 FF 3F 00 00 00 <DATA ERROR\r10 0D 00 1A 0A 00 40 03 C5 <DATA ERROR\r11 00 FF BF 00 06 00 10 34\r12 00 " +
													"02 01 02 01 08 12 02\r00 00 9F 01 7D B6 2A 11 00\r01 08 D7 00 3F 00 64 00 00 <DATA ERROR\r02 0C 80 73 00 00 00 00 01 <DATA ERROR\r14 00 00 59 06 8A 69 8D 00\r410 0A 00 17 0A 00 85 02 C1 <DATA ERROR\r11 00 FF BF 00 06 00 10 34\r12 00 CB 00 CB 00 05 12 02\r01 08 D7 00 32 00 64 00 00 <DATA ERROR\r02 0C 80 40 00 00 00 00 01 <DATA ERROR\r30 BD 29 00 FF BF 00 00 00 <DATA ERROR\r10 0A 00 17 0A 00 85 02 C1 <DATA ERROR\r11 00 FF BF 00 06 00 10 34\r12 00 CB 0";
						Send.AddResponse(SampleReturn.getBytes(), SampleReturn.length());
					}
				else if (S.startsWith("ATAT1"))
					{
						byte[] b = BuildATReply(S, "\rOK");
						Send.AddResponse(b, b.length);
					}
				else
					{
						byte[] b = BuildATReply(S, UNKNOWN_AT); // Generic unknown AT command message
						Send.AddResponse(b, b.length);
					}
			}
		
		private static String ELM_ID = "ELM327 v1.4";
		/**
		 * Carriage return (13) ends each incoming message.
		 */
		private final byte MESSAGE_SEPPARATOR = 13;
		private final String UNKNOWN_AT = "UNKNOWN AT COMMAND";
		/**
		 * Appended to every AT reply built here and to every simulator reply.
		 */
		private final String RESPONSE_END = "\r>";
		private final byte[] RESPONSE_END_BYTE = RESPONSE_END.getBytes();
		
		private StringBuilder InternalBuilder;
		
		/**
		 * Carriage returns in the command become NUL characters before echoing. With Echo on the
		 * result is command, space, Reply, "\r>"; with Echo off it is Reply then "\r>". The shared
		 * builder is cleared first so earlier text does not carry over.
		 */
		private byte[] BuildATReply(String Command, String Reply)
			{
				String s = Command.replace((char) 13, (char) 0);
				boolean HaveReply = (Reply != null) && (Reply.length() > 0);
				
				String Cmd;
				if (Echo)
					Cmd = s + " ";
				else
					Cmd = "";
				
				InternalBuilder.delete(0, InternalBuilder.length());
				
				if (HaveReply)
					return InternalBuilder.append(Cmd).append(Reply).append(RESPONSE_END).toString().getBytes();
				else
					return InternalBuilder.append(Cmd).append(RESPONSE_END).toString().getBytes();
			}
		
		/**
		 * The simulator writes its reply into ReplyBuf and returns its length; the terminator is
		 * copied right after it, so the reply plus 2 bytes must fit in 1024.
		 */
		private void HandleOBDCommand(byte[] Cmd)
			{
				int Len = OBDSim.SendCommand(Cmd, ReplyBuf);
				System.arraycopy(RESPONSE_END_BYTE, 0, ReplyBuf, Len, RESPONSE_END_BYTE.length);
				Send.AddResponse(ReplyBuf, Len + RESPONSE_END_BYTE.length);
			}
		
		/**
		 * Enables the simulated IOExceptions in the read and single-byte write paths; false by
		 * default.
		 */
		private boolean DebugSimSocketError = false;
		
		/**
		 * Queues an identification reply as if it arrived late; with Echo on it begins with a
		 * single space, because the command is empty.
		 */
		public void Debug_SimulateDelayedIdSent()
			{
				byte[] b = BuildATReply("", ELM_ID);
				Send.AddResponse(b, b.length);
			}
		
	}
