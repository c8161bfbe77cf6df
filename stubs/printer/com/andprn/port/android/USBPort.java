// Stand-in for the USB printer vendor's SDK class of this name, which no registry serves.
// Written from the app's calls.
package com.andprn.port.android;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Iterator;

public class USBPort {

	private UsbManager usbManager;
	private Context context;

	public USBPort(UsbManager usbManager, Context context) {
		this.usbManager = usbManager;
		this.context = context;
	}

	/**
	 * Connects to the first USB device the manager lists. printerType is the printer model the
	 * screen picked. Returns null when no device is attached.
	 */
	public USBPortConnection connect_device(int printerType) {
		if (usbManager == null) {
			return null;
		}
		Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
		if (!devices.hasNext()) {
			return null;
		}
		return new USBPortConnection(devices.next(), printerType);
	}
}
