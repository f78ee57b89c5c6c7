/*
 * Records a log from the demo adapter and plays it back in the log player. An empty PIDLog folder
 * first gives no files and no gauge to add. Logging is then switched on and the demo session is
 * driven, which writes one file. That file is loaded, shown on a speed dial and played until the
 * dial is invalidated. Two hand-written files follow: a wrong header leaves the player with no
 * commands, and one bad record past the first ten still lets PID 13 load. The steps share the
 * folder, so each later file count depends on the earlier steps.
 */
package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListView;

import com.CydaLin.OBDService;
import com.CydaLin.OBDServiceSettings;
import com.veltetra.obd.activities.OBDLogPlayerActivity;
import com.veltetra.obd.activities.OBDTestActivity;
import com.veltetra.obd.preference.DisplayItem;
import com.veltetra.obd.preference.OBDPreference;
import com.veltetra.ui.elements.MetersSurfaceview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

/** A session is recorded from the demo adapter, then played back on the log player's meters. */
@RunWith(RobolectricTestRunner.class)
public class LogPlayerTest {
	@Test
	public void recordsAndPlaysBackASession() throws Exception {
		// The recorder writes here and the player lists it; nothing creates it beforehand, so the
		// first listing finds no files.
		File Folder = new File(Environment.getExternalStorageDirectory(), "PIDLog");
		OBDTestActivity A = App.launch().get();
		// With no log folder yet the player lists nothing.
		OBDLogPlayerActivity P = openPlayer(A);
		assertEquals(0, logFiles(P).getCount());
		// and its meters offer no gauge to add until a file is loaded.
		App.pages(P).setDisplayedChild(0);
		App.click(P, "Meters");
		App.tap(App.meterSurface(P), 0);
		assertFalse(App.menuLabels().contains("Dial"));
		assertTrue(App.menuLabels().contains("Add tab"));

		// Logging on: the speed that the 0-100 page subscribes to is recorded.
		OBDServiceSettings.Instance().EnablePIDLog(true);
		App.connectDemo(A);
		App.drive(8000, 200);
		App.click(A, "0-100");
		App.drive(4000, 200);
		// If the folder was never created, listFiles returns null and this step fails; one file is
		// expected from the single logged connection.
		File[] Logs = Folder.listFiles();
		assertEquals(1, Logs.length);
		List<String> Lines = Files.readAllLines(Logs[0].toPath());
		assertEquals("TimeStamp\tPID_ID\tNbrValues\tValue1\tValue2", Lines.get(0));
		// Matches a speed record: a timestamp, PID 13, one value, and a nonzero value with one
		// decimal, for example 5300, 13, 1, 42.0 joined by tabs.
		assertTrue(Lines.stream().anyMatch(L -> L.matches("\\d+\t13\t1\t[1-9]\\d*\\.\\d")));

		P = openPlayer(A);
		logFiles(P).performItemClick(null, 0, 0);
		// Polls the loading dialog up to 100 times at 50 ms, about five seconds, idling between
		// polls so that its dismissal can run.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			App.idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, App.pages(P).getDisplayedChild());

		App.click(P, "Meters");
		MetersSurfaceview MV = App.meterSurface(P);
		App.tap(MV, 0);
		App.menu("Dial", "Speed");
		DisplayItem Speed = OBDPreference.Instance().GetActiveLogGaugeLayout().GetActiveSet()[0];
		assertTrue(Speed.G.IsValid());
		App.pages(P).setDisplayedChild(0);
		App.click(P, "Start player");
		// A played value arriving marks the gauge invalid; this waits up to about five seconds for
		// that.
		for (int i = 0; i < 100 && Speed.G.IsValid(); i++) Thread.sleep(50);
		assertFalse(Speed.G.IsValid()); // a recorded value reached the gauge
		App.click(P, "Stop player");

		// A file whose first line is not the log header is not loaded.
		try (FileWriter W = new FileWriter(new File(Folder, "A_wrong.txt"))) {
			W.write("Time\tPID\r\n0\t13\t1\t50.0\r\n100\t13\t1\t60.0\r\n200\t13\t1\t70.0\r\n");
		}
		P = openPlayer(A);
		ListView Files = logFiles(P);
		// The recorded log plus A_wrong.txt.
		assertEquals(2, Files.getCount());
		for (int i = 0; i < Files.getCount(); i++)
			if (((File) Files.getItemAtPosition(i)).getName().equals("A_wrong.txt")) Files.performItemClick(null, i, i);
		Thread.sleep(500);
		App.idle();
		assertNull(OBDService.Instance().GetPlayerService().GetAvaliableCommands());

		// A malformed line after the first ten is skipped; the rest of the file loads.
		try (FileWriter W = new FileWriter(new File(Folder, "B_gap.txt"))) {
			W.write("TimeStamp\tPID_ID\tNbrValues\tValue1\tValue2\r\n");
			// Fifteen records 100 ms apart; the one at i == 12 is the thirteenth, past the first
			// ten.
			for (int i = 0; i < 15; i++) W.write(i == 12 ? "x\r\n" : i * 100 + "\t13\t1\t50.0\r\n");
		}
		P = openPlayer(A);
		Files = logFiles(P);
		for (int i = 0; i < Files.getCount(); i++)
			if (((File) Files.getItemAtPosition(i)).getName().equals("B_gap.txt")) Files.performItemClick(null, i, i);
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			App.idle();
		}
		// PID 13 is still reported, so the records around the bad line were loaded.
		assertTrue(OBDService.Instance().GetPlayerService().IsPIDSupported(1, 13));
	}

	/**
	 * Clicks Log player on the launcher and builds the player from the intent the launcher started
	 * for a result. It then switches to the Log files page, so each call gives a fresh player
	 * already showing the list.
	 */
	private static OBDLogPlayerActivity openPlayer(OBDTestActivity A) {
		App.click(A, "Log player");
		OBDLogPlayerActivity P = Robolectric.buildActivity(OBDLogPlayerActivity.class,
				shadowOf(A).getNextStartedActivityForResult().intent).setup().get();
		App.click(P, "Log files");
		return P;
	}

	/**
	 * Takes the first ListView on the player's current page, which openPlayer has left on Log
	 * files.
	 */
	private static ListView logFiles(OBDLogPlayerActivity P) {
		return App.find(App.pages(P).getCurrentView(), ListView.class).get(0);
	}
}
