/*
 * Process-wide singleton that owns the Bluetooth link to an AT-command OBD adapter and carries
 * every request and reply over it. StartService stops the PID reader, attaches the new socket,
 * runs the AT negotiation and only then starts PIDService with this object as its communicator.
 * All traffic goes through SendCommand: it writes the command followed by CR, then reads until the
 * '>' prompt into a caller buffer. The query methods share the reply and command buffers, so each
 * one holds the monitor of this for the whole exchange. Socket events and traffic are sent to
 * listeners as BluetoothNotificationHandler notifications. Subscription and playback calls are
 * passed straight to PIDService.
 */
package com.CydaLin;

import android.content.Context;

import com.CydaLin.database.OBDDatabase;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.interfaces.IPIDService;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.CydaLin.interfaces.IServiceReadyListener;
import com.CydaLin.interfaces.OBDCommunicatorInterface;
import com.CydaLin.pid.OnBoardTestStatusPIDInfo;
import com.CydaLin.pid.OnboardTestStatus;
import com.CydaLin.pid.PIDCommandFactory;
import com.CydaLin.pid.PIDInfo;
import com.CydaLin.pid.PIDService;
import com.CydaLin.pid.TroubleCodeStatusPIDInfo;
import com.zenlenix.useful.BurstWriteFilelog;
import com.zenlenix.useful.StringHelper;
import com.renvoro.BluetoothEnums;
import com.renvoro.BluetoothNotificationHandler;
import com.renvoro.SocketMessage;
import com.renvoro.SocketMessagePool;
import com.renvoro.interfaces.IBluetoothSocket;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class OBDService extends BluetoothNotificationHandler implements OBDCommunicatorInterface
{
	/**
	 * Guards only the creation of the singleton.
	 */
	private final static Object Lock = new Object();
	private static OBDService theOBDService = null;

	private static String LogFolder = new String("DebugLog");

	private IBluetoothSocket Socket = null;
	private int SocketId = 0;
	private InputStream In = null;
	private OutputStream Out = null;
	private byte[] ReadBuf = new byte[1024];
	private SocketMessagePool MsgPool = new SocketMessagePool();
	private PIDService Service = new PIDService();
	/**
	 * These shared buffers are reused by every query, and the lock on this is what keeps two
	 * exchanges from overwriting each other.
	 */
	private byte[] ReplyBuf_needs_synchronisation = new byte[1024];
	private byte[] OneByteBuffer_needs_synchronisation = new byte[1];
	private byte[] TwoByteBuffer_needs_synchronisation = new byte[2];
	private byte[] FourByteBuffer_needs_synchronisation = new byte[4];
	/**
	 * DebugLog is created only when this is true at construction, and the Log methods are called
	 * only when it is true.
	 */
	private boolean EnableDebugLog = false;
	BurstWriteFilelog DebugLog = null;

	private OBDService(Context Ctxt)
	{
		// The application context is passed rather than Ctxt, so the database is not tied to the
		// caller's own context.
		OBDDatabase.Create(Ctxt.getApplicationContext());

		if (EnableDebugLog)
		{
			String FileName = BurstWriteFilelog.GenerateFileName("Log");
			DebugLog = new BurstWriteFilelog(LogFolder, FileName);
			DebugLog.SetWriteAtOnce();
		}
	}

	/**
	 * Only the first call builds the instance, and later contexts are ignored.
	 */
	public static void Create(Context Ctxt)
	{
		synchronized (Lock)
		{
			if (theOBDService == null)
			{
				theOBDService = new OBDService(Ctxt);
			}
		}
	}

	/**
	 * Returns null until Create has run.
	 */
	public static OBDService Instance()
	{
		return theOBDService;
	}

	public IPIDService GetReaderService()
	{
		return Service.GetReaderService();
	}

	public IPIDService GetPlayerService()
	{
		return Service.GetPlayerService();
	}

	public File[] GetLogfileList()
	{
		return Service.GetLogfileList();
	}

	public IBluetoothSocket GetSocket()
	{
		return Socket;
	}

	public boolean IsReaderServiceRunning()
	{
		return Service.IsServiceRunning();
	}

	public void Subscribe(int Mode, int Id, IPIDSubscriber Subscriber)
	{
		Service.Subscribe(Mode, Id, Subscriber);
	}

	public void UnSubscribe(IPIDSubscriber Subscriber)
	{
		Service.UnSubscribe(Subscriber);
	}

	public void DetachServiceReadyListener(IServiceReadyListener Listener)
	{
		Service.DetachServiceReadyListener(Listener);
	}

	public void PauseService()
	{
		Service.PauseService();
	}

	public void ResumeService()
	{
		Service.ResumeService();
	}

	public void InitPlayback(String FilePath, IServiceReadyListener Listener)
	{
		Service.InitPlaybackService(FilePath, Listener);
	}

	public void StartPlayback()
	{
		Service.StartPlaybackService();
	}

	public void StopPlayback()
	{
		Service.StopPlaybackService();
	}

	/**
	 * The reader is stopped first so that no PID polling runs during negotiation. If the socket is
	 * null or fails to attach, In and Out stay null, and the negotiation's catch-all turns the
	 * resulting failure into BT_CONNECT_FAILED and a restart exception.
	 */
	public void StartService(IBluetoothSocket S) throws OBDExceptionNeedServiceRestart
	{
		Service.StopReaderService();
		AttachSocket(S);
		NegotiateOBDProtocol();
		Service.StartService(this);
		SendNotification(BluetoothEnums.BT_OBD_DEVICE_READY, SocketId, "");
	}

	public ArrayList<PIDInfo> GetAvaliableCommands()
	{
		return Service.GetAvaliableCommands();
	}

	public OnboardTestStatus GetTestStatus() throws OBDExceptionNeedServiceRestart
	{
		synchronized (this)
		{
			Arrays.fill(ReplyBuf_needs_synchronisation, (byte) 0);
			TroubleCodeStatusPIDInfo I = PIDCommandFactory.Instance().GetTroubleCodeStatusCommand();
			// SendCommand takes the same monitor again, which is allowed because Java monitors are
			// reentrant.
			SendCommand(I.GetCommand(1), ReplyBuf_needs_synchronisation);
			OnboardTestStatus Status = I.GetTroubleCodeStatus(ReplyBuf_needs_synchronisation);
			return Status;
		}
	}

	public OnboardTestStatus GetTestStatus_CurrentDrivecycle() throws OBDExceptionNeedServiceRestart
	{
		synchronized (this)
		{
			Arrays.fill(ReplyBuf_needs_synchronisation, (byte) 0);
			OnBoardTestStatusPIDInfo I = PIDCommandFactory.Instance().GetOnBoardTestStatusCommand();
			SendCommand(I.GetCommand(1), ReplyBuf_needs_synchronisation);
			OnboardTestStatus Status = I.GetOnBoardTestStatus(ReplyBuf_needs_synchronisation);
			return Status;
		}
	}

	/**
	 * Makes two exchanges: the trouble-code status request, then OBD-II service 03 (stored codes).
	 * A lost connection is logged and returns null instead of propagating.
	 */
	public OBDTroubleCodes GetTroubleCodes() throws OBDExceptionNeedServiceRestart
	{
		synchronized (this)
		{
			OBDTroubleCodes codes;

			try
			{
				Arrays.fill(ReplyBuf_needs_synchronisation, (byte) 0);
				TroubleCodeStatusPIDInfo I = PIDCommandFactory.Instance().GetTroubleCodeStatusCommand();
				SendCommand(I.GetCommand(1), ReplyBuf_needs_synchronisation);
				TroubleCodeStatusPIDInfo.TroubleCodeStatus DTCStatus = I.GetTroubleCodeStatus(ReplyBuf_needs_synchronisation);

				byte[] Cmd = TwoByteBuffer_needs_synchronisation;
				Cmd[0] = '0';
				Cmd[1] = '3';
				Arrays.fill(ReplyBuf_needs_synchronisation, (byte) 0);
				int TCLen = SendCommand(Cmd, ReplyBuf_needs_synchronisation);

				codes = new OBDTroubleCodes();
				codes.Init(DTCStatus, ReplyBuf_needs_synchronisation, TCLen);
			}
			catch (OBDExceptionNeedServiceRestart e)
			{
				e.printStackTrace();
				codes = null;
			}

			return codes;
		}
	}

	/**
	 * OBD-II service 04 clears stored trouble codes. The reply is not checked.
	 */
	public void ClearTroubleCodes() throws OBDExceptionNeedServiceRestart
	{
		synchronized (this)
		{
			Arrays.fill(ReplyBuf_needs_synchronisation, (byte) 0);
			byte[] Cmd = TwoByteBuffer_needs_synchronisation;
			Cmd[0] = '0';
			Cmd[1] = '4';
			SendCommand(Cmd, ReplyBuf_needs_synchronisation);
		}
	}

	/**
	 * Returns the 17-dash placeholder when service 09 PID 02 is reported as unsupported.
	 */
	public String GetVinNumber() throws OBDExceptionNeedServiceRestart
	{
		synchronized (this)
		{
			String VIN = "-----------------";
			if (Service.IsPIDSupported(9, 2))
			{
				Arrays.fill(ReplyBuf_needs_synchronisation, (byte) 0);
				byte[] Cmd = FourByteBuffer_needs_synchronisation;
				Cmd[0] = '0';
				Cmd[1] = '9';
				Cmd[2] = '0';
				Cmd[3] = '2';
				int Len = SendCommand(Cmd, ReplyBuf_needs_synchronisation);
				VIN = OBDVINCodeParser.ParseVINCode(ReplyBuf_needs_synchronisation, Len);
			}

			return VIN;
		}
	}

	/**
	 * Reads the adapter's ATI identification, then sends ATBRD. If the reply is accepted, it waits
	 * for the identification to arrive again and confirms with a bare CR, which must be answered
	 * by exactly "OK". Any mismatch returns false.
	 */
	public boolean SetBaudRate(int BPS) throws OBDExceptionNeedServiceRestart
	{
		synchronized (this)
		{
			byte[] Reply = ReplyBuf_needs_synchronisation;
			Arrays.fill(Reply, (byte) 0);
			String AT_I_Cmd = "ATI";
			int Len = SendCommand(AT_I_Cmd.getBytes(), Reply);
			String Confirmation = StringHelper.FastByteToString(Reply, Len);

			String Divisor = GetBaudRateDivisor(BPS);
			String BRD_CMD = String.format("ATBRD %s", Divisor);
			Len = SendCommand(BRD_CMD.getBytes(), Reply);

			String Reply2 = StringHelper.FastByteToString(Reply, Len);
			String OK = "OK";
			// The reply is also accepted with the command echoed in front of "OK".
			String ECHO_OK = String.format("%s\rOK", BRD_CMD);
			if (OK.equalsIgnoreCase(Reply2) || ECHO_OK.equalsIgnoreCase(Reply2))
			{
				Socket.Debug_SimulateDelayedIdSent();
				// A null command writes nothing, so this only reads the next reply that ends with
				// '>'.
				Len = SendCommand(null, Reply);
				String Id = StringHelper.FastByteToString(Reply, Len);

				// After the baud rate change the adapter has to repeat its ATI identification
				if (Id.equalsIgnoreCase(Confirmation) == false)
				{
					return false;
				}

				byte[] CR = OneByteBuffer_needs_synchronisation;
				CR[0] = '\r';
				Len = SendCommand(CR, Reply);
				Reply2 = StringHelper.FastByteToString(Reply, Len);
			}
			else
			{
				return false;
			}

			return OK.equalsIgnoreCase(Reply2);
		}
	}

	/**
	 * Picks the divisor from the first threshold that BPS exceeds. Example: 115200 is not above
	 * 115200 but is above 57600, so it gets "23". Anything at or below 19200 keeps "D0".
	 */
	private String GetBaudRateDivisor(int BPS)
	{
		String Divisor = "D0";
		if (BPS > 230400)
			Divisor = "08";
		else if (BPS > 115200)
			Divisor = "11";
		else if (BPS > 57600)
			Divisor = "23";
		else if (BPS > 38400)
			Divisor = "45";
		else if (BPS > 19200)
			Divisor = "68";

		return Divisor;
	}

	/**
	 * Not synchronized. The first byte read is discarded, then bytes are read one at a time until
	 * CR or a full buffer. The trailing CR, LF, spaces and '>' are trimmed from the length, not
	 * from the buffer.
	 */
	public int ReadCAN_MSG_FromSocket(byte[] Reply) throws IOException
	{
		int WritePos = 0;

		In.read();

		while (true)
		{
			byte B = (byte)In.read();
			Reply[WritePos++] = B;

			if (B == '\r' || WritePos >= Reply.length)
				break;
		}

		int Len = WritePos;
		boolean Continue = true;
		while (Continue && Len > 0)
		{
			switch (Reply[Len - 1])
			{
				case '\r':
				case '\n':
				case ' ':
				case '>':
					Len--;
					break;
				default:
					Continue = false;
					break;
			}
		}

		if (HaveNotifiers() == true && Len > 0)
		{
			SocketMessage M = MsgPool.AcuireMessage(Reply, Len);
			SendNotification(BluetoothEnums.BT_MESSAGE_RECIEVED, SocketId, M);
		}

		return Len;
	}

	/**
	 * An IOException is reported as a lost connection and rethrown as the restart exception, so
	 * callers never see the IOException.
	 */
	@Override
	public int SendCommand(byte[] Cmd, byte[] Reply) throws OBDExceptionNeedServiceRestart
	{
		synchronized (this)
		{
			int MsgLen = 0;
			try
			{
				WriteToSocket(Cmd);
				MsgLen = ReadFromSocket(Reply, (byte) '>');
			}
			catch (IOException e)
			{
				SendNotification(BluetoothEnums.BT_ERROR_CONNECTION_LOST, SocketId, e.getMessage());
				throw new OBDExceptionNeedServiceRestart();
			}

			return MsgLen;
		}
	}

	private void AttachSocket(IBluetoothSocket S)
	{
		DisposeSocket();

		if (S != null)
		{
			try
			{
				Socket = S;
				// The hash code tags each notification so listeners can tell sockets apart.
				SocketId = Socket.hashCode();
				In = Socket.getInputStream();
				Out = Socket.getOutputStream();
				SendNotification(BluetoothEnums.BT_SOCKET_CONNECTED, SocketId, S.getDeviceName());
			}
			catch (IOException e)
			{
				DisposeSocket();
				// DisposeSocket has already reset SocketId, so this notification carries 0.
				SendNotification(BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION, SocketId, BluetoothNotificationHandler.GetExceptionMessage(e));
			}
		}
	}

	private void DisposeSocket()
	{
		if (Socket != null)
		{
			try
			{
				Socket.close();
			}
			catch (IOException e)
			{
				return;
			}
			finally
			{
				// These fields are cleared in finally, which also runs after the return in catch,
				// so they are cleared whether close succeeds or throws.
				In = null;
				Out = null;
				Socket = null;
				SocketId = 0;
			}
		}
	}

	private void WriteToSocket(byte[] Cmd) throws IOException
	{
		if (Cmd != null)
		{
			// A command that starts with CR is sent as a lone CR, and every other command gets CR
			// appended. What is logged and notified is Cmd without that CR.
			if (Cmd[0] != '\r')
			{
				Out.write(Cmd);
				Out.write('\r');
			}
			else
			{
				Out.write('\r');
			}

			if (EnableDebugLog)
			{
				LogCommand(Cmd, Cmd.length);
			}

			if (HaveNotifiers() == true)
			{
				SocketMessage M = MsgPool.AcuireMessage(Cmd, Cmd.length);
				SendNotification(BluetoothEnums.BT_MESSAGE_SENT, SocketId, M);
			}
		}
	}

	/**
	 * Reads chunks until the last byte received is the separator or more than 512 bytes have
	 * arrived. A separator found earlier in the data also ends the read and is reported as
	 * malformed. If a chunk would fill Reply, it reports an error and returns 0. Example:
	 * "OK\r\r>" is trimmed to length 2.
	 */
	private int ReadFromSocket(byte[] Reply, byte MessageSeparator) throws IOException
	{
		int WritePos = 0;
		boolean Complete = false;
		while (Complete == false)
		{
			int Len = In.read(ReadBuf);
			// End of stream: the adapter dropped the link.
			if (Len < 0)
				throw new IOException("End of stream");
			if (Len == 0)
				continue;

			// With Reply and ReadBuf both 1024 bytes, a single full 1024-byte read always takes
			// this path.
			if (WritePos + Len >= Reply.length)
			{
				String S = "Reply buffer too small!!";
				SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, SocketId, S);
				return 0;
			}

			System.arraycopy(ReadBuf, 0, Reply, WritePos, Len);
			WritePos += Len;

			if (Reply[WritePos - 1] == MessageSeparator || WritePos > 512)
			{
				Complete = true;
			}
			else
			{
				Complete = false;
			}

			if (Complete == false)
			{
				for (int i = 0; Complete == false && i < WritePos; i++)
				{
					if (Reply[i] == MessageSeparator)
					{
						Complete = true;
						String S = "Malformed message!";
						SendNotification(BluetoothEnums.BT_ERROR_EXCEPTION, SocketId, S);
					}
				}
			}
		}

		if (EnableDebugLog)
		{
			LogReply(Reply, WritePos);
		}

		int Len = WritePos;
		boolean Continue = true;
		while (Continue && Len > 0)
		{
			switch (Reply[Len - 1])
			{
				case '\r':
				case '\n':
				case ' ':
				case '>':
					Len--;
					break;
				default:
					Continue = false;
					break;
			}
		}

		if (HaveNotifiers() == true && Len > 0)
		{
			Reply[Len+1] = 0;
			SocketMessage M = MsgPool.AcuireMessage(Reply, Len);
			SendNotification(BluetoothEnums.BT_MESSAGE_RECIEVED, SocketId, M);
		}

		return Len;
	}

	private void NegotiateOBDProtocol() throws OBDExceptionNeedServiceRestart
	{
		synchronized (this)
		{
			Arrays.fill(ReplyBuf_needs_synchronisation, (byte) 0);
			int Len = 0;
			try
			{
				// These six replies are not checked. Any exception during them, including a null
				// stream, becomes BT_CONNECT_FAILED and a restart exception.
				Len = SendCommand("ATI".getBytes(), ReplyBuf_needs_synchronisation);
				Len = SendCommand("ATZ".getBytes(), ReplyBuf_needs_synchronisation);
				Len = SendCommand("ATWS".getBytes(), ReplyBuf_needs_synchronisation);
				Len = SendCommand("ATIB 48".getBytes(), ReplyBuf_needs_synchronisation);
				Len = SendCommand("ATIB 96".getBytes(), ReplyBuf_needs_synchronisation);
				Len = SendCommand("ATIB 10".getBytes(), ReplyBuf_needs_synchronisation);
			}
			catch (Exception e)
			{
				SendNotification(BluetoothEnums.BT_CONNECT_FAILED, SocketId, "Protocol negotiation failed.");
				throw new OBDExceptionNeedServiceRestart("Invalid param");
			}

			Len = SendCommand("ATSP00".getBytes(), ReplyBuf_needs_synchronisation);
			String Reply = StringHelper.FastByteToString(ReplyBuf_needs_synchronisation, Len);
			// Each of these three replies must contain the given text, or negotiation stops.
			ThrowOnError("ATSP00", Reply, "OK");

			Len = SendCommand("ATDP".getBytes(), ReplyBuf_needs_synchronisation);
			Reply = StringHelper.FastByteToString(ReplyBuf_needs_synchronisation, Len);
			ThrowOnError("ATDP", Reply, "AUTO");

			Len = SendCommand("ATDPN".getBytes(), ReplyBuf_needs_synchronisation);
			Reply = StringHelper.FastByteToString(ReplyBuf_needs_synchronisation, Len);
			ThrowOnError("ATDPN", Reply, "A0");

			// The replies to these two are ignored.
			Len = SendCommand("ATAT1".getBytes(), ReplyBuf_needs_synchronisation);
			Len = SendCommand("ATE0".getBytes(), ReplyBuf_needs_synchronisation);

			SendNotification(BluetoothEnums.BT_DEVICE_READY, SocketId, "");
		}
	}

	private void ThrowOnError(String Command, String S, String Match) throws OBDExceptionNeedServiceRestart
	{
		// A null reply counts as failure. Otherwise a substring match is enough, so "OK" anywhere
		// in the reply passes.
		boolean OK = S != null ? true : false;

		if (OK)
		{
			OK = S.contains(Match);
		}

		if (OK == false)
		{
			SendNotification(BluetoothEnums.BT_CONNECT_FAILED, SocketId, "Protocol negotiation failed.");
			throw new OBDExceptionNeedServiceRestart(String.format("%s returned %s", Command, S));
		}
	}

	/**
	 * Called only when EnableDebugLog is set, which is the only case in which DebugLog is not
	 * null.
	 */
	private void LogReply(byte[] Reply, int Length)
	{
		DebugLog.SaveMessageToFile("\nR: ");
		DebugLog.SaveMessageToFile(Reply, Length);
	}

	private void LogCommand(byte[] Cmd, int Length)
	{
		DebugLog.SaveMessageToFile("\nS: ");
		DebugLog.SaveMessageToFile(Cmd, Length);
	}
}
