package com.fenneno.util;

import com.andprn.port.android.USBPortConnection;

/**
 * The print actions of the USB printer screen, run on one connection: Sample1 prints the bill,
 * Sample2 is the status check, Sample3 feeds and cuts the paper, Sample4 and Sample5 answer the
 * printer's status bits (16 cover open, 4 paper near end, 32 paper out, 8 battery low, 0 normal).
 */
public class Sample {

	private String bill;
	private USBPortConnection connection;

	public Sample(String bill, USBPortConnection connection) {
		this.bill = bill;
		this.connection = connection;
	}

	/** Resets the printer (ESC @), prints the bill, then feeds and cuts. */
	public void Sample1() {
		connection.send(new byte[] { 0x1B, 0x40 });
		connection.send(bill.getBytes());
		Sample3();
	}

	/**
	 * Prints the printer's state when it is ready; otherwise throws with the state, which the
	 * screen shows.
	 */
	public void Sample2() throws Exception {
		int status = Sample4();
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
		Sample3();
	}

	/** Feeds four lines (ESC d 4) and cuts the paper (GS V 0). */
	public void Sample3() {
		connection.send(new byte[] { 0x1B, 0x64, 4, 0x1D, 0x56, 0 });
	}

	/** Asks for the printer's status (DLE EOT 1) and returns the status byte it answers. */
	public int Sample4() {
		connection.send(new byte[] { 0x10, 0x04, 1 });
		return connection.receive()[0] & 0xFF;
	}

	/** The printers of type 0 answer the same request. */
	public int Sample5() {
		return Sample4();
	}
}
