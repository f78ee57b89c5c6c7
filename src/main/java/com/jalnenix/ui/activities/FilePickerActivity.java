/*
 * Lets the user browse the file system in a list and returns the chosen file's absolute path as
 * the activity result. Intent extras set the start directory, the accepted extensions, whether
 * hidden files appear and whether image files get thumbnails. refreshFilesList refills mFiles,
 * which the adapter shares, from CurrentDir; it reruns on resume, on going up with back and on
 * entering a folder. Image rows ask a lazily started background thread for thumbnails, which it
 * hands to the UI thread through a Handler, and the ImageView tag decides whether a result still
 * belongs to its row.
 */
package com.jalnenix.ui.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenix.useful.ThumbNailFactory;
import com.jalnenix.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FilePickerActivity extends ListActivity {
	/**
	 * The EXTRA_FILE_PATH key carries the start directory in and the picked file back out.
	 */
	public static final String EXTRA_ACCEPTED_FILE_EXTENSIONS = "accepted_file_extensions";
	public static final String EXTRA_SHOW_HIDDEN_FILES = "show_hidden_files";
	public static final String EXTRA_FILE_PATH = "file_path";
	public static final String EXTRA_SHOW_IMAGE_AS_ICONS = "show_images_as_icons";
	private static final String DEFAULT_INITIAL_DIRECTORY = "/";
	private static final int THUMBNAIL_WIDTH = 50;
	private static final int THUMBNAIL_HEIGHT = 50;

	/**
	 * Backing list shared with mAdapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	protected ArrayList<File> mFiles;
	protected boolean mShowHiddenFiles = false;
	protected String[] acceptedFileExtensions;
	protected File CurrentDir;
	protected FilePickerListAdapter mAdapter;
	private ExtensionFilenameFilter ImageExtensionFilter = null;
	private ThumbFactoryRunnable ThumbFactory = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The empty view is added to the list's parent so setEmptyView can show it whenever the
		// current folder has no listed entries.
		final View emptyView = inflator.inflate(R.layout.file_picker_empty_view, null);
		((ViewGroup) getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);

		CurrentDir = new File(DEFAULT_INITIAL_DIRECTORY);
		mFiles = new ArrayList<>();
		mAdapter = new FilePickerListAdapter(this, mFiles);
		setListAdapter(mAdapter);

		// An empty array makes acceptExtension pass every name, so without the extra all files are
		// listed.
		acceptedFileExtensions = new String[] {};

		if (getIntent().hasExtra(EXTRA_FILE_PATH)) {
			CurrentDir = new File(getIntent().getStringExtra(EXTRA_FILE_PATH));
		}
		if (getIntent().hasExtra(EXTRA_SHOW_HIDDEN_FILES)) {
			mShowHiddenFiles = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN_FILES, false);
		}
		// Only the presence of this extra counts; its boolean value is never read.
		if (getIntent().hasExtra(EXTRA_SHOW_IMAGE_AS_ICONS)) {
			String[] ImageFileextensions = new String[] { ".jpg", ".gif", ".png", ".bmp" };
			ImageExtensionFilter = new ExtensionFilenameFilter(ImageFileextensions);
		}
		if (getIntent().hasExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS)) {
			ArrayList<String> collection = getIntent().getStringArrayListExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS);
			// Extensions are matched against the lower-cased name with endsWith, so only
			// lower-case entries can match.
			acceptedFileExtensions = collection.toArray(new String[collection.size()]);
		}
	}

	@Override
	protected void onDestroy() {
		// Stop only clears the loop flag; the thread ends after its current thumbnail or its next
		// 100 ms sleep.
		if (ThumbFactory != null) {
			ThumbFactory.Stop();
			ThumbFactory = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		refreshFilesList();
		super.onResume();
	}

	/**
	 * Updates the list view to the current directory
	 */
	protected void refreshFilesList() {
		mFiles.clear();
		ExtensionFilenameFilter filter = new ExtensionFilenameFilter(acceptedFileExtensions);
		// listFiles gives null when CurrentDir is not a readable directory, which leaves the list
		// empty.
		File[] files = CurrentDir.listFiles(filter);

		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.isHidden() && !mShowHiddenFiles) {
					continue;
				}
				mFiles.add(f);
			}
			// Example: [b.txt, Docs, a.png] sorts to [Docs, a.png, b.txt].
			Collections.sort(mFiles, new FileComparator());
		}

		// Called even when nothing was added, so the previous folder's rows disappear.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Walks up one level per press; at the root getParentFile is null and the default back
		// action closes the picker.
		if (CurrentDir.getParentFile() != null) {
			CurrentDir = CurrentDir.getParentFile();
			refreshFilesList();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File newFile = (File) l.getItemAtPosition(position);
		if (newFile.isFile()) {
			Intent extra = new Intent();
			extra.putExtra(EXTRA_FILE_PATH, newFile.getAbsolutePath());
			setResult(RESULT_OK, extra);
			this.finish();
		} else {
			CurrentDir = newFile;
			refreshFilesList();
		}
		super.onListItemClick(l, v, position, id);
	}

	private void SetThumbNail(String AbsolutePath, ImageView V) {
		// The worker thread is started on the first thumbnail request, which comes from getView on
		// the UI thread.
		if (ThumbFactory == null) {
			ThumbFactory = new ThumbFactoryRunnable();
			new Thread(ThumbFactory).start();
		}
		ThumbFactory.SetThumbNail(AbsolutePath, V);
	}

	private class FilePickerListAdapter extends ArrayAdapter<File> {
		private List<File> mObjects;

		public FilePickerListAdapter(Context context, List<File> objects) {
			super(context, R.layout.file_picker_list_item, android.R.id.text1,
					objects);

			mObjects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.file_picker_list_item, parent, false);
			} else {
				row = convertView;
			}

			File object = mObjects.get(position);
			ImageView imageView = (ImageView) row.findViewById(R.id.file_picker_image);
			TextView textView = (TextView) row.findViewById(R.id.file_picker_text);

			textView.setSingleLine(true);
			textView.setText(object.getName());
			// A thumbnail still queued for this row's earlier file is not shown.
			imageView.setTag(object.getAbsolutePath());

			if (object.isFile()) {
				if (ImageExtensionFilter != null && ImageExtensionFilter.acceptExtension(object.getName())) {
					SetThumbNail(object.getAbsolutePath(), imageView);
				} else {
					imageView.setImageResource(R.drawable.file);
				}
			} else {
				imageView.setImageResource(R.drawable.folder);
			}

			return row;
		}
	}

	private class FileComparator implements Comparator<File> {
		public int compare(File f1, File f2) {
			if (f1 == f2) {
				return 0;
			}
			// Folders sort before files; two entries of the same kind compare by name, ignoring
			// case.
			if (f1.isDirectory() && f2.isFile()) {
				return -1;
			}
			if (f1.isFile() && f2.isDirectory()) {
				return 1;
			}
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	}

	private class ExtensionFilenameFilter implements FilenameFilter {
		private String[] mExtensions;

		public ExtensionFilenameFilter(String[] extensions) {
			super();
			mExtensions = extensions;
		}

		@Override
		public boolean accept(File dir, String filename) {
			// Folders pass regardless of extension so the user can still navigate into them.
			if (new File(dir, filename).isDirectory()) {
				// Accept all directory names
				return true;
			}
			return acceptExtension(filename);
		}

		public boolean acceptExtension(String filename) {
			// Example: with {".jpg"}, "Photo.JPG" becomes "photo.jpg" and passes, while
			// "notes.txt" fails.
			if (mExtensions != null && mExtensions.length > 0) {
				String Tmp = filename.toLowerCase();
				for (int i = 0; i < mExtensions.length; i++) {
					if (Tmp.endsWith(mExtensions[i])) {
						return true;
					}
				}
				return false;
			}
			return true;
		}
	}

	private class Task {
		public String Path = null;
		public ImageView Reciever = null;

		public Task(String P, ImageView R) {
			Path = P;
			Reciever = R;
		}
	}

	private class ThumbFactoryRunnable implements Runnable {
		/**
		 * Cache of finished thumbnails keyed by absolute path, written by the worker and read on
		 * the UI thread.
		 */
		Hashtable<String, BitmapDrawable> Thumbs = null;
		Vector<Task> TaskList = null;

		private boolean Running = false;
		/**
		 * Built inside the constructor, which runs on the UI thread, so handleMessage runs there
		 * too; the tag check drops results for rows that now show another file.
		 */
		private final Handler UIUpdate = new Handler() {
			@Override
			public void handleMessage(Message message) {
				final UpdateTask T = (UpdateTask) message.obj;
				if (T != null && T.Path.equals(T.Reciever.getTag())) {
					T.Reciever.setImageDrawable(T.BD);
				}
			}
		};

		public ThumbFactoryRunnable() {
			Thumbs = new Hashtable<>();
			TaskList = new Vector<>();
			Running = true;
		}

		public void SetThumbNail(String absolutePath, ImageView V) {
			// A cache miss sets a null drawable, clearing a recycled row's old picture until the
			// queued thumbnail arrives.
			final BitmapDrawable Rtn = Thumbs.get(absolutePath);
			V.setImageDrawable(Rtn);
			if (Rtn == null) {
				AddTask(absolutePath, V);
			}
		}

		public void Stop() {
			Running = false;
		}

		public void run() {
			try {
				while (Running) {
					final Task T = GetNextTask();
					if (T != null) {
						final BitmapDrawable B = GetDrawable(T.Path);
						// Sent even when B is null, so a failed decode leaves the row without an
						// image; failures are not cached and are retried the next time the row is
						// bound.
						final Message Msg = UIUpdate.obtainMessage(1, new UpdateTask(T.Path, T.Reciever, B));
						UIUpdate.sendMessage(Msg);
						// Hashtable does not accept null values
						if (B != null) {
							Thumbs.put(T.Path, B);
						}
					} else {
						Thread.sleep(100);
					}
				}
			} catch (InterruptedException e) {
			}
		}

		private BitmapDrawable GetDrawable(String Path) {
			BitmapDrawable drawable = null;
			// Error is caught as well, so running out of memory on a large image only yields a
			// null drawable.
			try {
				final Bitmap Bmp = ThumbNailFactory.GetThumbNail_KeepAspect(Path, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
				drawable = new BitmapDrawable(getResources(), Bmp);
			} catch (Error ex) {
			} catch (Exception ex) {
			}
			return drawable;
		}

		private void AddTask(String Path, ImageView V) {
			synchronized (TaskList) {
				TaskList.add(new Task(Path, V));
			}
		}

		/**
		 * Takes the oldest request's ImageView and keeps only its newest queued request. A recycled
		 * row's older path would otherwise overwrite the image it shows now.
		 */
		private Task GetNextTask() {
			// Example: the queue [A for v1, B for v2, C for v1] gives back C for v1 and leaves [B
			// for v2]; the i-- keeps the index on the element that slid into the removed slot.
			if (TaskList.size() > 0) {
				synchronized (TaskList) {
					Task T = TaskList.remove(0);
					for (int i = 0; i < TaskList.size(); i++) {
						if (TaskList.elementAt(i).Reciever == T.Reciever) {
							T = TaskList.remove(i--);
						}
					}
					return T;
				}
			}
			return null;
		}
	}

	/**
	 * Carries a worker result to the UI thread with the path it was made for, so the handler can
	 * compare it with the view's current tag.
	 */
	private class UpdateTask {
		public String Path = null;
		public ImageView Reciever = null;
		public BitmapDrawable BD = null;

		public UpdateTask(String P, ImageView V, BitmapDrawable B) {
			Path = P;
			Reciever = V;
			BD = B;
		}
	}
}
