package com.fenneno.util;

import com.andprn.port.android.USBPortConnection;

/**
 * The print actions of the USB printer screen, run on one connection: printBill prints the bill,
 * printStatus is the status check, feedAndCut feeds and cuts the paper, getStatus and
 * getStatusOfType0 answer the printer's status bits (16 cover open, 4 paper near end, 32 paper
 * out, 8 battery low, 0 normal).
 */
public class Sample {

	private String bill;
	private USBPortConnection connection;

	public Sample(String bill, USBPortConnection connection) {
		this.bill = bill;
		this.connection = connection;
	}

	/** Resets the printer (ESC @), prints the bill, then feeds and cuts. */
	public void printBill() {
		connection.send(new byte[] { 0x1B, 0x40 });
		connection.send(bill.getBytes());
		feedAndCut();
	}

	/**
	 * Prints the printer's state when it is ready; otherwise throws with the state, which the
	 * screen shows.
	 */
	public void printStatus() throws Exception {
		int status = getStatus();
		String state = "";
		if ((status & 16) > 0)
			state = state + "Cover Open\r\n";
		if ((status & 4) > 0)
			state = state + "Paper Near Empty\r\n";
		if ((status & 32) > 0)
			state = state + "Paper Empty\r\n";
		if ((status & 8) > 0)
			state = state + "Battery Low";
		if (status != 0)
			throw new Exception(state.trim());
		connection.send(new byte[] { 0x1B, 0x40 });
		connection.send("Printer status : Normal\n".getBytes());
		feedAndCut();
	}

	/** Feeds four lines (ESC d 4) and cuts the paper (GS V 0). */
	public void feedAndCut() {
		connection.send(new byte[] { 0x1B, 0x64, 4, 0x1D, 0x56, 0 });
	}

	/** Asks for the printer's status (DLE EOT 1) and returns the status byte it answers. */
	public int getStatus() {
		connection.send(new byte[] { 0x10, 0x04, 1 });
		return connection.receive()[0] & 0xFF;
	}

	/** The printers of type 0 answer the same request. */
	public int getStatusOfType0() {
		return getStatus();
	}
}
