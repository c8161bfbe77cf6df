/*
 * Lets the user pick a paired Bluetooth printer and prints a sales receipt passed in the launching
 * Intent. onCreate copies the receipt fields and the Revenue list from the extras and fills the
 * device list. Tapping a device saves its name and address in the Bixolon config file. The print
 * button then lays out the receipt at 32 or 48 columns and passes it, with that device's address,
 * to PrintDemo.print. A device has to be tapped before printing, because logicalName starts null
 * and is reset whenever the list is rebuilt.
 */
package com.fenneno;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bxl.config.editor.BXLConfigLoader;
import com.fenneno.Objects.Revenue;
import com.fenneno.util.PrintDemo;

import java.util.ArrayList;
import java.util.Set;

public class BixolonPrinterActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int REQUEST_CODE_BLUETOOTH = 1;
	/**
	 * Backing list of the adapter; setBondedDevices refills this same instance in place and then
	 * notifies the adapter, so it must not be reassigned.
	 */
	private final ArrayList<CharSequence> bondedDevices = new ArrayList<CharSequence>();
	private ArrayAdapter<CharSequence> arrayAdapter;
	private BXLConfigLoader bxlConfigLoader;
	private String logicalName;
	private String 
	date,
	discount,
	credit,
	client,
	comment,
	agent,
	paid,
	paperSize
	,grandTotal,companyName,companyMessage,companyAddress,companyPhone
	; 

	private ArrayList<Revenue> items = new ArrayList<Revenue>();

	// Device list entries are formatted as "name (address)"
	private static final String DEVICE_ADDRESS_START = " (";
	private static final String DEVICE_ADDRESS_END = ")";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		arrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice, bondedDevices);
		ListView lv = (ListView) findViewById(R.id.listViewPairedDevices);
		lv.setAdapter(arrayAdapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setOnItemClickListener(this);


		findViewById(R.id.buttonPrint).setOnClickListener(this);			


		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		discount = intent.getStringExtra("sDiscount");
		credit = intent.getStringExtra("sCreditgiven");
		client = intent.getStringExtra("clientName");
		comment = intent.getStringExtra("sComment");
		agent = intent.getStringExtra("sAgent");
		paid = intent.getStringExtra("paids");
		paperSize = intent.getStringExtra("paperSize");
		grandTotal = intent.getStringExtra("grandTotal");

		companyName = intent.getStringExtra("companyName");
		companyMessage = intent.getStringExtra("companyMessage");
		companyAddress = intent.getStringExtra("companyAddress");
		companyPhone = intent.getStringExtra("companyPhone");



		items = (ArrayList<Revenue>) intent.getSerializableExtra("mOrder");




		// Failures here are swallowed and leave the list empty, such as on a device without
		// Bluetooth, where getDefaultAdapter returns null.
		try {
			setBondedDevices();	
		} catch (Exception e) {

		}

		// If the saved config cannot be opened, a new config file is started instead.
		try {
			bxlConfigLoader = new BXLConfigLoader(this);
			bxlConfigLoader.openFile();
		} catch (Exception e) {
			e.printStackTrace();
			bxlConfigLoader.newFile();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Any result for this request code rebuilds the list, which also clears the chosen
		// printer.
		case REQUEST_CODE_BLUETOOTH:
			setBondedDevices();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String deviceInfo = ((TextView) view).getText().toString();

		// The split follows the "name (address)" format from setBondedDevices; the last " (" and
		// ")" are the address's, since a name may hold brackets too.
		logicalName = deviceInfo.substring(0, deviceInfo.lastIndexOf(DEVICE_ADDRESS_START));

		// Example: "Printer (AA:BB)" gives logicalName "Printer" and addrInfo "AA:BB".
		String addrInfo = deviceInfo.substring(deviceInfo.lastIndexOf(DEVICE_ADDRESS_START) + DEVICE_ADDRESS_START.length(), deviceInfo.lastIndexOf(DEVICE_ADDRESS_END));

		try {
			// The device name serves as both the logical and the model name of the entry. The file
			// is saved at once so that a later getAddress(logicalName) finds it.
			bxlConfigLoader.addEntry(
					logicalName,
					BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER,
					logicalName,
					BXLConfigLoader.DEVICE_BUS_BLUETOOTH,
					addrInfo);

			bxlConfigLoader.saveFile();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonPrint) { 			

			// Only the strings 2 and 3 are accepted; they select 32 and 48 character lines.
			if(paperSize.equalsIgnoreCase("3")){
				printPaperSize3();
			}else if (paperSize.equalsIgnoreCase("2")){
				printPaperSize2();				

			}

			else{
				Toast.makeText(getApplicationContext(),"Invalid PaperSize",Toast.LENGTH_LONG).show();

			}
		}

	}

	private void printPaperSize2(){
		PrintDemo.print(this, bxlConfigLoader.getAddress(logicalName), receipt(32), null);
	}



	private void printPaperSize3(){
		PrintDemo.print(this, bxlConfigLoader.getAddress(logicalName), receipt(48), null);
	}

	/**
	 * The receipt for a paper width characters wide: labels on the left, amounts on the right
	 * edge; the company's own lines are left whole for the printer to wrap.
	 */
	private String receipt(int width) {
		// A dash rule as wide as the line: "%32s" pads the empty string to 32 spaces, which then
		// become 32 dashes.
		String rule = String.format("%" + width + "s", "").replace(' ', '-') + "\n";
		StringBuilder b = new StringBuilder();
		b.append(companyName).append("\n").append(companyAddress).append("\n");
		b.append("Tel : ").append(companyPhone).append("\n");
		b.append(row("Date : " + date, "", width)).append(row("Client : " + client, "", width));
		b.append(rule).append(row("Item / Qty x Price", "Total", width)).append(rule);
		for (Revenue r : items) {
			b.append(row(r.getItemName(), "", width));
			// Each item takes two lines: its name alone, then an indented quantity x unit price
			// with the net income at the right edge.
			b.append(row("  " + r.getQuantity() + " x " + r.getUnitPrice(), r.getNetIncome(), width));
		}
		b.append(rule);
		b.append(row("Grand Total", grandTotal, width)).append(row("Discount", discount, width));
		b.append(row("Credit/Debit", credit, width)).append(row("Paid", paid, width));
		b.append(row("Comments : " + comment, "", width)).append(row("Agent : " + agent, "", width));
		return b.append(companyMessage).append("\n").toString();
	}

	/** left, cut to fit, and right at the right edge of a line of width characters. */
	private static String row(String left, String right, int width) {
		String r = right == null ? "" : right, l = left == null ? "" : left;
		// left is cut so that at least one space remains before right. Example with width 32, left
		// "Grand Total" (11) and right "150.00" (6): the cut limit is min(11, 25) = 11, fifteen
		// spaces pad the builder to 26, and the row is exactly 32 wide. With an empty right, left
		// is cut to width - 1 and no padding follows. A right of width or more characters empties
		// left and is still appended whole.
		StringBuilder b = new StringBuilder(l.substring(0, Math.max(0, Math.min(l.length(), width - r.length() - 1))));
		while (!r.equals("") && b.length() + r.length() < width)
			b.append(' ');
		return b.append(r).append("\n").toString();
	}




	private void setBondedDevices() {
		// Rebuilding drops any earlier selection, so a printer must be tapped again before
		// printing.
		logicalName = null;
		bondedDevices.clear();

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			String deviceInfo = String.format("%s%s%s%s", device.getName(), DEVICE_ADDRESS_START, device.getAddress(), DEVICE_ADDRESS_END);
			bondedDevices.add(deviceInfo);
		}

		if (arrayAdapter != null) {
			arrayAdapter.notifyDataSetChanged();
		}
	}


	public void onBackPressed() {

		// Returns to GoggagaActivity explicitly and finishes this screen before the default back
		// handling.
		startActivity(new Intent(BixolonPrinterActivity.this,GoggagaActivity.class));
		BixolonPrinterActivity.this.finish();

		super.onBackPressed();

	}

}
