/*
 * Shows a modal dialog for browsing directories under the canonical external storage root. Tapping
 * a folder goes into it, Back goes up to the root, a title button creates a subfolder, and "Export
 * Here" hands the current path to the Callback. selectedFolder is the shared current path, and
 * folders is the same list object that backs the adapter. updateFolder refills it in place so the
 * visible list follows every navigation. chooseFolder must run first, because it sets these fields
 * and builds the dialog.
 */
package com.app.pokktsdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderChooser {

	/**
	 * Receives the absolute path of the folder shown when "Export Here" is pressed.
	 */
	public interface Callback {
		void onFolderSelected(String folder);
	}

	private Context context;
	private TextView titleView;
	/**
	 * Canonical root. Back navigation stops when selectedFolder equals this string.
	 */
	private String sdcardPath;
	private String selectedFolder;
	/**
	 * Same instance the adapter displays, so it must be changed in place and never reassigned.
	 */
	private List<String> folders;
	private ArrayAdapter<String> adapter;
	private Callback callback;

	public FolderChooser(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Builds a non-cancelable single-choice dialog whose custom title holds the path text and a
	 * create-folder button. Because it is not cancelable, Back at the root does nothing, since the
	 * key listener returns false there.
	 */
	private AlertDialog.Builder createDialog(String title,
			List<String> folderList, OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(context);
		titleView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		titleView.setTextAppearance(context,
				android.R.style.TextAppearance_Large);
		titleView.setTextColor(Color.BLUE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(title);

		Button createFolderButton = new Button(context);
		createFolderButton.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		createFolderButton.setText("Create Folder Here");
		createFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText input = new EditText(context);
				new AlertDialog.Builder(context).setTitle("New Folder Name")
						.setView(input).setPositiveButton("OK",
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String newFolder = input.getText()
												.toString();
										// mkdir creates only one level, and an existing name is
										// refused. An empty name gives "selectedFolder/", which
										// already exists, so only the failure is logged.
										if (createFolder(selectedFolder + "/"
												+ newFolder)) {
											selectedFolder += "/" + newFolder;
											updateFolder();
										} else {
											Logger.e("Failed to create '"
													+ newFolder + "' folder");
										}
									}
								}).setNegativeButton("Cancel", null).show();
			}
		});

		layout.addView(titleView);
		layout.addView(createFolderButton);
		builder.setCustomTitle(layout);
		adapter = createListAdapter(folderList);
		// -1 leaves no item checked, so each tap acts purely as navigation.
		builder.setSingleChoiceItems(adapter, -1, clickListener);
		builder.setCancelable(false);
		return builder;
	}

	private boolean createFolder(String name) {
		File file = new File(name);
		if (!file.exists()) {
			return file.mkdir();
		}
		return false;
	}

	private ArrayAdapter<String> createListAdapter(List<String> names) {
		return new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_item, android.R.id.text1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Lets long folder names wrap to several lines instead of being cut off with an
				// ellipsis.
				View view = super.getView(position, convertView, parent);
				if (view instanceof TextView) {
					TextView textView = (TextView) view;
					textView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
					textView.setEllipsize(null);
				}
				return view;
			}
		};
	}

	/**
	 * Lists visible subdirectories sorted without regard to case, so "b", "A", "c" become "A",
	 * "b", "c". An exception while listing leaves whatever was gathered, possibly nothing.
	 */
	private List<String> getFolders(String sdcardPath) {
		List<String> folders = new ArrayList<String>();
		try {
			File file = new File(sdcardPath);
			if (file.exists() && file.isDirectory()) {
				for (File child : file.listFiles()) {
					if (child.isDirectory() && !child.isHidden()) {
						folders.add(child.getName());
					}
				}
			}
		} catch (Exception e) {
			Logger.e("Exception in getting files while exporting log ");
			Logger.printStackTrace(e);
		}

		Collections.sort(folders, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareToIgnoreCase(rhs);
			}
		});
		return folders;
	}

	private void updateFolder() {
		folders.clear();
		folders.addAll(getFolders(selectedFolder));
		titleView.setText(selectedFolder);
		adapter.notifyDataSetChanged();
	}

	public void chooseFolder() {
		sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		try {
			// The canonical form is what the Back handler compares against. Going up from
			// "root/DCIM" with getParent yields exactly this string, so navigation stops at the
			// root.
			sdcardPath = new File(sdcardPath).getCanonicalPath();
		} catch (IOException ioe) {
			Logger.e("Could not find sdcard directory");
			return;
		}
		selectedFolder = sdcardPath;
		folders = getFolders(sdcardPath);
		AlertDialog.Builder builder = createDialog(sdcardPath, folders,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Appends the tapped name, for example root "/storage/emulated/0" plus
						// "DCIM" gives "/storage/emulated/0/DCIM".
						selectedFolder += "/"
								+ ((AlertDialog) dialog).getListView()
										.getAdapter().getItem(which);
						updateFolder();
					}
				});

		builder.setPositiveButton("Export Here", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onFolderSelected(selectedFolder);
				}
			}
		}).setNegativeButton("Cancel", null);

		AlertDialog dialog = builder.create();
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only ACTION_DOWN is handled, so one press moves up a single level even though a
				// key-up event follows.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (!selectedFolder.equals(sdcardPath)) {
						selectedFolder = new File(selectedFolder).getParent();
						updateFolder();
						return true;
					}
				}
				return false;
			}
		});

		dialog.show();
	}
}
