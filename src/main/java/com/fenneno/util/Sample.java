package com.fenneno.util;

import com.andprn.port.android.USBPortConnection;

/**
 * The print actions of the USB printer screen, run on one connection: Sample1 prints the bill,
 * Sample2 is the status check, Sample4 and Sample5 answer the printer's status bits (16 cover
 * open, 4 paper near end, 32 paper out, 8 battery low, 0 normal).
 */
public class Sample {

	private String bill;
	private USBPortConnection connection;

	public Sample(String bill, USBPortConnection connection) {
		this.bill = bill;
		this.connection = connection;
	}

	public void Sample1() {
		// filled by the printing issue
	}

	public void Sample2() {
		// filled by the printing issue
	}

	public void Sample3() {
		// filled by the printing issue
	}

	public int Sample4() {
		// filled by the printing issue
		return 0;
	}

	public int Sample5() {
		// filled by the printing issue
		return 0;
	}
}
