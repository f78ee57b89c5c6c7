/*
 * Resolves folder and file paths under the external storage directory, creates the folder when
 * needed, and opens append streams on those files.
 */
package com.zenlenix.useful;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileFactory {
	public static String GetDirPath(String FolderName) {
		if (FolderName == null)
			throw new IllegalArgumentException("Folder name empty");

		// Surrounding blanks are trimmed, so a name made only of spaces is rejected just like
		// null.
		String Folder = FolderName.trim();
		if (Folder.length() < 1)
			throw new IllegalArgumentException("Folder name empty");

		String MainDir = String.format("%s/%s", Environment.getExternalStorageDirectory().toString(), Folder);

		return MainDir;
	}

	public static File GetFile(String FolderName, String FileName) {
		String LogDir = GetDirPath(FolderName);

		File MainDir = new File(LogDir);
		// mkdirs creates any missing parent folders too, and GetFile itself never creates the
		// file.
		if (!MainDir.exists()) {
			MainDir.mkdirs();
		}

		File F = new File(LogDir, FileName);

		return F;
	}

	/**
	 * Returns a stream that appends to the file, or null on failure; the caller closes it.
	 */
	public static FileOutputStream GetFileOutputStream(String FolderName, String FileName) {
		// An invalid folder name throws from GetFile here; only failures to open the stream are
		// caught below.
		File F = GetFile(FolderName, FileName);
		FileOutputStream outStream = null;

		try {
			outStream = new FileOutputStream(F, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return outStream;
	}

}
