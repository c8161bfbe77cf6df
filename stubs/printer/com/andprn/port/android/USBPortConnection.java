// Stand-in for the USB printer vendor's SDK class of this name, which no registry serves.
// Written from the app's calls. It keeps every byte sent, and answers status requests with a
// status byte (0: normal).
package com.andprn.port.android;

import android.hardware.usb.UsbDevice;

import java.io.ByteArrayOutputStream;

public class USBPortConnection {

	private UsbDevice device;
	private int printerType;
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private int status = 0;

	public USBPortConnection(UsbDevice device, int printerType) {
		this.device = device;
		this.printerType = printerType;
	}

	public synchronized void send(byte[] data) {
		sent.write(data, 0, data.length);
	}

	/**
	 * The printer's status byte: bits 16 cover open, 4 paper near end, 32 paper out, 8 battery
	 * low; 0 is normal.
	 */
	public synchronized byte[] receive() {
		return new byte[] { (byte) status };
	}

	/** Sets the status byte the printer answers, as a printer would report it. */
	public synchronized void setStatus(int status) {
		this.status = status;
	}

	/** Every byte sent since the connection was opened. */
	public synchronized byte[] getSentBytes() {
		return sent.toByteArray();
	}

	public void close() throws InterruptedException {
	}
}
