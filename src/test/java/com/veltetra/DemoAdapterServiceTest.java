package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.CydaLin.MockupSocket.MockupSocketFactory;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.CydaLin.OBDFastStringFormatter;
import com.CydaLin.OBDService;
import com.CydaLin.OBDTroubleCodes;
import com.CydaLin.OBDVINCodeParser;
import com.CydaLin.pid.PIDCommandFactory;
import com.CydaLin.pid.PIDInfo;
import com.CydaLin.pid.TroubleCodeStatusPIDInfo;
import com.renvoro.BluetoothCommunicator;
import com.renvoro.BluetoothEnums;
import com.renvoro.BluetoothNotificationHandler;
import com.renvoro.SocketMessage;
import com.renvoro.interfaces.IBluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The demo adapter feeds the OBD service: protocol, VIN and trouble codes with their descriptions. */
@RunWith(RobolectricTestRunner.class)
public class DemoAdapterServiceTest {
	@Test
	public void demoAdapterFeedsTheService() throws Throwable {
		OBDService.Create(RuntimeEnvironment.getApplication());
		OBDService S = OBDService.Instance();
		// The activities listen to the service, as here; each socket message goes back to its pool.
		S.AttachNotifyHandler((Type, Arg1, Arg2, O) -> {
			if (O instanceof SocketMessage) ((SocketMessage) O).DisposeMessage();
		});
		// Returns with the link up and the VIN already read, as the next asserts rely on.
		S.StartService(new MockupSocketFactory().CreateBTSocket(null));
		try {
			assertTrue(S.IsReaderServiceRunning());
			assertEquals("JF1GRF111A1117111", S.GetVinNumber());

			// The simulator's first state reports two codes the database does not hold.
			OBDTroubleCodes First = S.GetTroubleCodes();
			assertEquals(2, First.GetErrorCount());
			for (OBDTroubleCodes.TroubleCode C : First.GetErrorCodes())
				assertNull(C.Code, C.Description);

			// Its second state reports eight codes with the MIL on; P0145 is in the database.
			OBDTroubleCodes Second = S.GetTroubleCodes();
			assertTrue(Second.IsMILOn());
			Map<String, String> Found = new HashMap<String, String>();
			for (OBDTroubleCodes.TroubleCode C : Second.GetErrorCodes())
				Found.put(C.Code, C.Description);
			assertEquals(8, Found.size());
			assertEquals("O2 Sensor Circuit Slow Response (Bank 1 Sensor 3)", Found.get("P0145"));
			assertTrue(Found.containsKey("U1345"));
			// containsKey tells a code without a description apart from a code that is missing.
			assertNull(Found.get("U1345"));

			// A trip odometer shares the odometer delta that a first subscriber held alone.
			IPIDSubscriber Delta = (M, Id, V, A, B) -> {}, Trip = (M, Id, V, A, B) -> {};
			S.Subscribe(1, PIDCommandFactory.CUPID_ODOMETER_DELTA, Delta);
			S.Subscribe(1, PIDCommandFactory.CUPID_ODOMETER, Trip);
			S.UnSubscribe(Delta);

			// The link fails while the reader polls the speed: the reader ends and says so.
			Field Fail = S.GetSocket().getClass().getDeclaredField("DebugSimSocketError");
			Fail.setAccessible(true);
			Fail.setBoolean(S.GetSocket(), true);
			// Polls every 20 ms; within10s fails the test if the reader keeps running.
			App.within10s(() -> { while (S.IsReaderServiceRunning()) Thread.sleep(20); return null; });
			S.UnSubscribe(Trip);
		} finally {
			// In finally, so a failed assertion does not leave the service started for later
			// tests.
			S.PauseService();
		}
	}

	@Test
	public void demoSocketKeepsUnreadRepliesAndAnswersEveryPID() throws Exception {
		IBluetoothSocket Socket = new MockupSocketFactory().CreateBTSocket(null);
		// Two monitor-all samples are more than the reply buffer holds while none is read.
		App.within10s(() -> { write(Socket, "ATE0\rATMA\rATMA\r"); return null; });
		// Three pieces around the marker mean both samples were kept.
		assertEquals(3, read(Socket).split("30 BD 29").length);
		// A request for two PIDs is answered for both, in either order.
		for (int i = 0; i < 20; i++) {
			write(Socket, "010C0D\r");
			String Reply = read(Socket);
			// Whichever PID comes first follows the 41 header; the other appears only in spaced
			// form.
			assertTrue(Reply, Reply.contains("41 0C") || Reply.contains(" 0C "));
			assertTrue(Reply, Reply.contains(" 0D "));
		}
	}

	@Test
	public void aLinkThatEndsStopsTheService() throws Exception {
		OBDService.Create(RuntimeEnvironment.getApplication());
		final List<String> Messages = new ArrayList<String>();
		OBDService.Instance().AttachNotifyHandler((Type, Arg1, Arg2, O) -> Messages.add(Type + ":" + O));
		// read() returns -1, so the stream ends at once.
		IBluetoothSocket Closed = socket(new InputStream() {
			public int read() { return -1; }
		});
		// StartService is expected to throw, not return; the time limit fails the test if it hangs
		// instead.
		Object Ended = App.within10s(() -> {
			try {
				OBDService.Instance().StartService(Closed);
				return "started";
			} catch (OBDExceptionNeedServiceRestart E) {
				return E;
			}
		});
		assertTrue(Ended instanceof OBDExceptionNeedServiceRestart);
		assertTrue(Messages.toString(), Messages.contains("6:End of stream"));

		// The communicator reports a closed link, and sends no CONNECTED for a socket without streams.
		BluetoothCommunicator C = new BluetoothCommunicator();
		// The communicator reports from another thread, so additions are synchronized on the list.
		C.AttachNotifyHandler((Type, Arg1, Arg2, O) -> { synchronized (Messages) { Messages.add("BT" + Type); } });
		C.StartCommunication(socket(new InputStream() {
			public int read() { return -1; }
		}), false);
		// A write longer than a pooled message is sent and reported as an error.
		C.Write(new byte[600]);
		assertTrue(Messages.contains("BT" + BluetoothEnums.BT_ERROR_EXCEPTION));
		// getInputStream throws for this socket, so creation fails and no CONNECTED is sent.
		C.StartCommunication(socket(null), false);
		while (!Messages.contains("BT" + BluetoothEnums.BT_ERROR_CONNECTION_LOST)) Thread.sleep(20);
		assertTrue(Messages.contains("BT" + BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION));
		// Exactly one CONNECTED, from the first socket, which has streams.
		assertEquals(1, Messages.stream().filter(M -> M.equals("BT" + BluetoothEnums.BT_SOCKET_CONNECTED)).count());
		// An IOException without a message yields no message text.
		assertNull(BluetoothNotificationHandler.GetExceptionMessage(new IOException()));
	}

	@Test
	public void repliesAreParsedWhole() throws Exception {
		OBDService.Create(RuntimeEnvironment.getApplication());
		// A first ECU with no codes, and a second whose codes begin with a zero byte.
		TroubleCodeStatusPIDInfo.TroubleCodeStatus Status = new TroubleCodeStatusPIDInfo.TroubleCodeStatus();
		// Two codes in total across both ECUs.
		Status.DTC_Count = 2;
		OBDTroubleCodes Codes = new OBDTroubleCodes();
		// Each code takes two bytes: 00 33 gives P0033 and 01 45 gives P0145; the all-zero pairs
		// of the first ECU hold no code.
		String Reply = "43 00 00 00 00 00 00\r43 00 33 01 45 00 00";
		// The text is ASCII, so its length in characters equals its length in bytes.
		Codes.Init(Status, Reply.getBytes(), Reply.length());
		List<String> Found = new ArrayList<String>();
		for (OBDTroubleCodes.TroubleCode C : Codes.GetErrorCodes()) Found.add(C.Code);
		assertTrue(Found.toString(), Found.contains("P0033") && Found.contains("P0145"));

		// Line feeds after the carriage returns.
		String VIN = "014 \r\n0: 49 02 01 31 44 34\r\n1: 47 50 30 30 52 35 35\r\n2: 42 31 32 33 34 35 36 \r\n>";
		assertEquals("1D4GP00R55B123456", OBDVINCodeParser.ParseVINCode(VIN.getBytes(), VIN.length()));

		// A multi-frame reply in a buffer that still holds an older, longer one.
		byte[] Buf = "00A\r0: 41 0C 1A F8 0D\r1: 20\r\0OLD 99 99 99".getBytes();
		// Converts in place and ends the result with a 0 byte; the older text after it stays in
		// Buf.
		PIDInfo.ConvertToMultiPIDResponse(Buf);
		// The frames 41 0C 1A F8 0D and 20 are joined without a space and end in a carriage
		// return.
		assertEquals("41 0C 1A F8 0D20\r", new String(Buf, 0, new String(Buf).indexOf(0)));

		byte[] Text = new byte[8];
		// 3.96 to one decimal is 4.0; the returned value serves as the end index in Text.
		assertEquals("4.0", new String(Text, 0, OBDFastStringFormatter.DoubleToBuf(Text, 0, 3.96, 1)));

		// The mode 1 "PIDs supported" entry, and the second bank of a two-bank trim.
		assertEquals(1, PIDCommandFactory.Instance().GetCommand(1, 0).GetMode());
		assertEquals(9, PIDCommandFactory.Instance().GetCommand(9, 0).GetMode());
		assertTrue(PIDCommandFactory.Instance().GetCommand(1, 0x55).HaveSecondValue());
		assertFalse(PIDCommandFactory.Instance().GetCommand(1, 0x0C).HaveSecondValue());
	}

	private static void write(IBluetoothSocket S, String Cmd) throws IOException {
		S.getOutputStream().write(Cmd.getBytes(), 0, Cmd.length());
	}

	/** Everything the socket holds, up to the prompt after the last reply. */
	private static String read(IBluetoothSocket S) throws Exception {
		StringBuilder B = new StringBuilder();
		byte[] Buf = new byte[4096];
		// Stops after 20 empty reads in a row, about 100 ms of quiet; any data resets the count.
		for (int Idle = 0; Idle < 20; Idle++) {
			int Len = S.getInputStream().read(Buf, 0, Buf.length);
			if (Len > 0) { B.append(new String(Buf, 0, Len)); Idle = 0; }
			else Thread.sleep(5);
		}
		return B.toString();
	}

	private static IBluetoothSocket socket(final InputStream In) {
		return new IBluetoothSocket() {
			public void close() {}
			public InputStream getInputStream() throws IOException {
				// A null stream stands for a socket without streams: getInputStream throws.
				if (In == null) throw new IOException("no stream");
				return In;
			}
			// Each call gets a new buffer, so whatever is written is discarded.
			public OutputStream getOutputStream() { return new java.io.ByteArrayOutputStream(); }
			public String getDeviceName() { return "test"; }
			public void Debug_SimulateDelayedIdSent() {}
		};
	}
}
