/*
 * Lets the user pick a file by browsing external storage one folder at a time in a list dialog.
 * loadFileList reads the current path into fileList and builds the adapter, and onCreateDialog
 * shows them. Choosing a folder or Up changes path, reloads the list and recreates the dialog.
 * pathSegments records each folder entered, and firstLvl tells loadFileList whether to add an Up
 * entry.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * A dialog-based file browser that starts at the external storage root. Choosing a file closes the
 * browser and passes the file's name and absolute path to GoggagaActivity.onProfileImagePicked.
 */
public class FileExplore extends Activity
{
	private static final String TAG = "F_PATH";

	private Item[] fileList;
	private File path = new File(Environment.getExternalStorageDirectory() + "");
	private String chosenFile;
	ListAdapter adapter;
	/**
	 * True only while browsing the starting folder. It is cleared on entering a folder and set
	 * again when pathSegments empties.
	 */
	private Boolean firstLvl = true;

  /**
   * Stack of the folder names entered below the starting folder; Up pops the last one to rebuild
   * the parent path.
   */
  ArrayList<String> pathSegments=new ArrayList<String>();
	private static final int DIALOG_LOAD_FILE = 1000;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadFileList();
		
		showDialog(DIALOG_LOAD_FILE);
		Log.d(TAG, path.getAbsolutePath());
	}

	private void loadFileList()
	{
		try
		{
			// Creates the folder if it is missing so the exists check below can pass; a permission
			// failure is only logged.
			path.mkdirs();
		} catch (SecurityException e)
		{
			Log.e(TAG, "unable to write on the sd card ");
		}
		if (path.exists())
		{
			FilenameFilter filter = new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String filename)
				{
					File sel = new File(dir, filename);
					return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();

				}
			};
			String[] fList = path.list(filter);
			// A folder that cannot be listed shows as empty.
			if (fList == null)
				fList = new String[0];
			fileList = new Item[fList.length];
			for (int i = 0; i < fList.length; i++)
			{
				fileList[i] = new Item(fList[i], R.drawable.file_icon);
				if (new File(path, fList[i]).isDirectory())
				{
					fileList[i].icon = R.drawable.directory_icon;
					Log.d("DIRECTORY", fileList[i].file);
				} else
				{
					Log.d("FILE", fileList[i].file);
				}
			}
			// Below the starting folder, entries shift right by one so that Up sits at index 0,
			// matching the index the click handler reads.
			if (!firstLvl)
			{
				Item temp[] = new Item[fileList.length + 1];
				for (int i = 0; i < fileList.length; i++)
				{
					temp[i + 1] = fileList[i];
				}
				temp[0] = new Item("Up", R.drawable.directory_up);
				fileList = temp;
			}
		} else
		{
			Log.e(TAG, "path does not exist");
		}

		adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1,
				fileList)
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// creates view
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				// put the image on the text view
				textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);

				// add margin between image and text (support various screen
				// densities)
				int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
				// dp5 is 5 density-independent pixels converted to pixels and rounded, so density
				// 1.5 gives 7.5 + 0.5 = 8.
				textView.setCompoundDrawablePadding(dp5);
				return view;
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
			  FileExplore.this.finish();

			}
		});
		// When the start path did not exist, fileList is never set, so an empty dialog is
		// returned; cancelling it finishes the activity.
		if (fileList == null)
		{
			Log.e(TAG, "No files loaded");
			dialog = builder.create();
			return dialog;
		}
		switch (id)
		{
			case DIALOG_LOAD_FILE:
				builder.setTitle("Choose your file");
				builder.setAdapter(adapter, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						chosenFile = fileList[which].file;
						File sel = new File(path + "/" + chosenFile);
						if (sel.isDirectory())
						{
							firstLvl = false;

							// Adds chosen directory to list
              pathSegments.add(chosenFile);
							fileList = null;
							path = new File(sel + "");
							loadFileList();
							// removeDialog discards the cached dialog so that showDialog calls
							// onCreateDialog again with the newly built adapter.
							removeDialog(DIALOG_LOAD_FILE);
							showDialog(DIALOG_LOAD_FILE);
							Log.d(TAG, path.getAbsolutePath());
						}

						// "Up" goes back to the parent directory
						else if(chosenFile.equalsIgnoreCase("up") && !sel.exists())
						{
							// Up is handled here only when no real entry of that name exists. The
							// parent path is the text before the last occurrence of the popped
							// name: path /storage/x/docs with segment docs becomes /storage/x/.
							String lastSegment = pathSegments.remove(pathSegments.size()-1);
							path = new File(path.toString().substring(0,path.toString().lastIndexOf(lastSegment)));
							fileList = null;
							if(pathSegments.isEmpty()) 
								firstLvl = true;
							loadFileList();
							removeDialog(DIALOG_LOAD_FILE);
							showDialog(DIALOG_LOAD_FILE);
							Log.d(TAG, path.getAbsolutePath());
						}
						else
						{
							// finish only schedules the close, so the lines after it still run and
							// deliver the choice.
							FileExplore.this.finish();
							
							String name=sel.getName();
							String path=sel.getAbsolutePath();
							GoggagaActivity.onProfileImagePicked(name,path);
						}
					}
				});
				break;
		}
		dialog = builder.show();
		return dialog;
	}

	private class Item
	{
		public Item(String file, Integer icon)
		{
			this.file = file;
			this.icon = icon;
		}

		public String file;
		public int icon;

		/**
		 * ArrayAdapter labels each row with toString, so the list shows the bare file name.
		 */
		public String toString()
		{
			return file;
		}
	}
}
