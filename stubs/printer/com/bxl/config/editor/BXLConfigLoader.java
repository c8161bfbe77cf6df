// Stand-in for the printer vendor's SDK class of this name, which no registry serves. Written
// from the app's calls: it keeps the chosen printers in a small properties file in the app's
// files directory.
package com.bxl.config.editor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class BXLConfigLoader {

	public static final int DEVICE_CATEGORY_POS_PRINTER = 2;
	public static final int DEVICE_BUS_BLUETOOTH = 0;

	private static final String FILE_NAME = "bxl_config.properties";

	private final File file;
	private Properties entries = new Properties();

	public BXLConfigLoader(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
	}

	/**
	 * Loads the saved entries. Throws when no file was saved yet.
	 */
	public void openFile() throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		entries = p;
	}

	/**
	 * Starts with no entries; nothing is written until saveFile.
	 */
	public void newFile() {
		entries = new Properties();
	}

	public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
		entries.setProperty("entry." + logicalName + ".deviceCategory", String.valueOf(deviceCategory));
		entries.setProperty("entry." + logicalName + ".productName", productName);
		entries.setProperty("entry." + logicalName + ".deviceBus", String.valueOf(deviceBus));
		entries.setProperty("entry." + logicalName + ".address", address);
	}

	public void saveFile() throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			entries.store(out, null);
		} finally {
			out.close();
		}
	}

	/**
	 * The address saved for logicalName, or null when there is no such entry.
	 */
	public String getAddress(String logicalName) {
		return entries.getProperty("entry." + logicalName + ".address");
	}
}
