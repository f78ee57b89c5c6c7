/*
 * Runs two independent tests. The sniffer test opens the CAN bus sniffer from a connected
 * launcher, sends 01 0C and polls the BluetoothLog file until the reply is logged. It then checks
 * the sent and received lines in the log and on screen, and sends again with an empty command. The
 * picker test builds a folder with a subfolder, a text file and a hidden file, then checks the
 * listing and the path returned when the file is picked.
 */
package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnenix.ui.activities.FilePickerActivity;
import com.veltetra.obd.activities.OBDTestActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The CAN bus sniffer on the demo adapter, and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class SnifferAndPickerTest {
	/**
	 * JUnit creates this folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder Tmp = new TemporaryFolder();

	@Test
	public void snifferSendsCommandsAndShowsTheReply() throws Exception {
		ActivityController<OBDTestActivity> C = App.launchConnected();
		OBDTestActivity A = C.get();
		App.click(A, "CAN bus sniffer");
		C.pause(); // the launcher's reader pauses while the sniffer has the socket
		CanBusSniffActivity S = Robolectric.buildActivity(CanBusSniffActivity.class,
				shadowOf(A).getNextStartedActivityForResult().intent).setup().get();
		// The sniffer's text display is the first child of the content view's root.
		ViewGroup Page = (ViewGroup) ((ViewGroup) S.findViewById(android.R.id.content)).getChildAt(0);
		TextView Display = (TextView) Page.getChildAt(0);
		EditText Command = App.find(S.getWindow().getDecorView(), EditText.class).get(0);
		TextView Send = App.labelled(S.getWindow().getDecorView(), "S");

		Command.setText("01 0C");
		Send.performClick();
		// The first file in BluetoothLog is taken as this session's log.
		File Log = new File(Environment.getExternalStorageDirectory(), "BluetoothLog").listFiles()[0];
		// Polls up to 40 times at 50 ms, about two seconds, until the reply line is written.
		for (int i = 0; i < 40 && !new String(Files.readAllBytes(Log.toPath())).contains("R - 41 0C"); i++) {
			Thread.sleep(50);
			App.idle();
		}
		// Every line is logged; the screen shows the first line and every tenth after it.
		assertTrue(new String(Files.readAllBytes(Log.toPath())).contains("S - 01 0C"));
		assertTrue(new String(Files.readAllBytes(Log.toPath())).contains("R - 41 0C"));
		// On screen the reply uses "R : " where the log uses "R - "; the text is the failure
		// message.
		assertTrue(Display.getText().toString(), Display.getText().toString().contains("R : 41 0C"));

		Command.setText("");
		Send.performClick();
		// With the command field empty, pressing send puts 01 05 on the screen.
		assertTrue(Display.getText().toString().contains("S: 01 05"));
	}

	@Test
	public void pickerListsAFolderAndReturnsThePickedFile() throws Exception {
		File Dir = Tmp.newFolder("logs");
		new File(Dir, "sub").mkdir();
		new File(Dir, "PIDLog_1.txt").createNewFile();
		new File(Dir, ".hidden").createNewFile();
		Intent I = new Intent(Intent.ACTION_MAIN).putExtra(FilePickerActivity.EXTRA_FILE_PATH, Dir.getAbsolutePath());
		FilePickerActivity P = Robolectric.buildActivity(FilePickerActivity.class, I).setup().get();
		ListView L = P.getListView();
		assertEquals(2, L.getCount()); // the folder first, the hidden file left out
		assertEquals("sub", ((File) L.getItemAtPosition(0)).getName());

		// Position 1 is the text file, since the folder is listed at position 0.
		L.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(P).getResultCode());
		assertEquals(new File(Dir, "PIDLog_1.txt").getAbsolutePath(),
				shadowOf(P).getResultIntent().getStringExtra(FilePickerActivity.EXTRA_FILE_PATH));
		// Picking a file sets RESULT_OK, returns its absolute path in the same extra, and finishes
		// the picker.
		assertTrue(P.isFinishing());
	}
}
