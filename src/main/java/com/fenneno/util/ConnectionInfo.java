package com.fenneno.util;

import com.andprn.port.android.USBPortConnection;

/**
 * Holds the open USB printer connection so every screen uses the same one.
 */
public class ConnectionInfo {

	private static ConnectionInfo instance;
	private USBPortConnection connection;

	public static synchronized ConnectionInfo getInstance() {
		if (instance == null) {
			instance = new ConnectionInfo();
		}
		return instance;
	}

	public USBPortConnection getConnection() {
		return connection;
	}

	public void setConnection(USBPortConnection connection) {
		this.connection = connection;
	}
}
