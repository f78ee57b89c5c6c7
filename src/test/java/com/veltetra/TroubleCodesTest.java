package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.CydaLin.OBDService;
import com.CydaLin.OBDTroubleCodes;
import com.renvoro.SocketMessage;
import com.renvoro.interfaces.IBluetoothSocket;
import com.veltetra.obd.activities.OBDErrorCodeActivity;
import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.obd.views.ErrorCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Error codes from the start page: read with descriptions, clear, and a lost link. */
@RunWith(RobolectricTestRunner.class)
public class TroubleCodesTest {
	private OBDErrorCodeActivity E;

	@Test
	public void readsClearsAndSurvivesALostLink() throws Throwable {
		ActivityController<OBDTestActivity> C = App.launchConnected();
		OBDTestActivity A = C.get();
		final List<String> Sent = new ArrayList<String>();
		// This collects the text of every SocketMessage reported with type 13, so the test can
		// check what went out.
		OBDService.Instance().AttachNotifyHandler((Type, Arg1, Arg2, O) -> {
			if (Type == 13 && O instanceof SocketMessage) {
				// The array is sized to the message length before copying. The bytes are decoded
				// with the default charset.
				byte[] B = new byte[((SocketMessage) O).GetMessageLength()];
				((SocketMessage) O).CopyMessage(B);
				Sent.add(new String(B));
			}
		});

		App.click(A, "Error codes");
		// The launcher is paused as if the error code activity were on top, since Robolectric does
		// not do that itself.
		C.pause();
		E = Robolectric.buildActivity(OBDErrorCodeActivity.class,
				shadowOf(A).getNextStartedActivityForResult().intent).setup().get();

		// The simulator first reports two codes with the MIL off, neither in the database.
		press("Read codes");
		assertEquals("2 error code(s) found", header());
		assertEquals(2, list().getCount());
		// A code with no database entry has a null description.
		assertNull(((OBDTroubleCodes.TroubleCode) list().getItemAtPosition(0)).Description);

		// Then eight with the MIL on; P0145 has a description.
		press("Read codes");
		assertEquals("Check engine (MIL on)", header());
		assertEquals(8, list().getCount());
		assertEquals("O2 Sensor Circuit Slow Response (Bank 1 Sensor 3)", description("P0145"));

		// Clearing sends 04 and shows what the car reports next: no codes.
		press("Clear codes");
		assertTrue(Sent.contains("04"));
		assertEquals("No error codes", header());
		assertEquals(0, list().getCount());

		// After clearing, the next read returns two codes again.
		press("Read codes");
		assertEquals(2, list().getCount());
		// The link is lost: the list stays as it was.
		loseLink();
		// A read over the dead link must keep the previous list and header.
		press("Read codes");
		assertEquals(2, list().getCount());
		assertEquals("2 error code(s) found", header());
	}

	private void press(String Label) {
		App.press(E.getWindow().getDecorView(), Label);
	}

	private ListView list() {
		return App.find(E.getWindow().getDecorView(), ListView.class).get(0);
	}

	private String header() throws Exception {
		ErrorCodeView V = App.find(E.getWindow().getDecorView(), ErrorCodeView.class).get(0);
		// The header text is read by reflection from the first child's "Text" field.
		return (String) App.field(V.getChildAt(0), "Text");
	}

	private String description(String Code) {
		for (int i = 0; i < list().getCount(); i++) {
			OBDTroubleCodes.TroubleCode T = (OBDTroubleCodes.TroubleCode) list().getItemAtPosition(i);
			if (T.Code.equals(Code)) return T.Description;
		}
		// A code that is missing and a code with no description both give null.
		return null;
	}

	/** The service's socket is replaced by one whose streams fail, as a dropped link does. */
	private static void loseLink() {
		// Only the streams fail. close() does nothing, so replacing the socket itself succeeds.
		IBluetoothSocket Broken = new IBluetoothSocket() {
			public InputStream getInputStream() { return new InputStream() {
				public int read() throws IOException { throw new IOException("link lost"); } }; }
			public OutputStream getOutputStream() { return new OutputStream() {
				public void write(int b) throws IOException { throw new IOException("link lost"); } }; }
			public String getDeviceName() { return "lost"; }
			public void close() {}
			public void Debug_SimulateDelayedIdSent() {}
		};
		// Any failure from starting on the dead socket is swallowed, so the test goes on to the
		// read.
		try {
			OBDService.Instance().StartService(Broken);
		} catch (Throwable Expected) {
			// negotiation fails on the dead link
		}
	}
}
