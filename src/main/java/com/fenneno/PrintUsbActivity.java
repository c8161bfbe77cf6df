/*
 * Lets the user open a USB connection to a receipt printer, then print the bill text passed in the
 * starting intent or query the printer's status. The connect button maps the spinner choice to a
 * printer type and retries the port. It stores the result both in this activity and in the shared
 * ConnectionInfo singleton. The list actions read only that singleton, so a connection made on
 * another screen also works here. Disconnect, onResume and onDestroy keep the two copies in step,
 * while a broadcast receiver only logs USB permission and detach events.
 */
package com.fenneno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.andprn.port.android.USBPort;
import com.andprn.port.android.USBPortConnection;
import com.fenneno.util.ConnectionInfo;
import com.fenneno.util.Sample;

import java.util.ArrayList;

public class PrintUsbActivity extends Activity {
	private Button connectButton;
	private Button disconnectButton;
	private ListView sampleListView;
	/**
	 * Bill text taken from the intent's "data" extra in onCreate and handed to each Sample built
	 * on a list tap.
	 */
	String bill=null;
	private Spinner printerSpinner;

	/**
	 * Action string the receiver filters on; a permission-result broadcast carrying it is logged
	 * as granted or denied.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private static final String TAG = "SEWOO USB";
	/**
	 * Created once in onCreate around the system UsbManager; the connect button retries
	 * connect_device on it.
	 */
	private USBPort port;
	private UsbManager mUsbManager;
	/**
	 * This screen's own connection, null when not connected. It is kept equal to the
	 * ConnectionInfo connection, which onResume enforces by copying from there.
	 */
	private USBPortConnection connection;

	/**
	 * Holds 0 or 2 after a connect from the first two spinner entries, and also picks
	 * getStatusOfType0 or getStatus for the status check.
	 */
	private int printerType; // passed to connect_device

	/**
	 * Only logs and never opens or closes a connection. Inside this anonymous class "this" is the
	 * receiver, so the permission branch synchronizes on the receiver object.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							Log.d(TAG, "connected " + device);
						}
					} else {
						Log.d(TAG, "permission denied for device " + device);
					}
				}
			}
			// The detach action is written as a string literal; a detach intent that carries a
			// device extra is logged as a disconnect.
			@SuppressLint("InlinedApi")
			String USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
			if (USB_DEVICE_DETACHED.equals(action)) {
				UsbDevice dev = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if(dev != null){
					Log.d(TAG, "disconnected " + dev);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_usb);
		
		
		 // Read once when the screen is created and reused for every print tap.
		 bill = getIntent().getStringExtra("data");
		 Log.e("Bill print", bill);

		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		// Registered here and unregistered in onDestroy, so the two calls stay paired.
		registerReceiver(mUsbReceiver, filter);

		port = new USBPort(mUsbManager, this);

		sampleListView              = (ListView)findViewById(R.id.Sample_listView);
		connectButton               = (Button)findViewById(R.id.connect_button);
		disconnectButton            = (Button)findViewById(R.id.disconnect_button);

		printerSpinner				= (Spinner)findViewById(R.id.spinner_printer);
		// Spinner positions come from the R.array.printer resource; the connect listener turns
		// position 0 into type 0 and position 1 into type 2.
		ArrayAdapter<CharSequence> printers = ArrayAdapter.createFromResource(this, R.array.printer, android.R.layout.simple_spinner_item);
		printers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		printerSpinner.setAdapter(printers);
		printerSpinner.setSelection(0);

		// Item order matters: the click listener switches on the position, so index 0 prints the
		// bill and index 1 prints the status.
		ArrayList<String> sampleListItem = new ArrayList<String>();
		sampleListItem.add("Print");
		sampleListItem.add("Status Check");

		ArrayAdapter<String> sampleListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sampleListItem);
		sampleListView.setAdapter(sampleListAdapter);
		sampleListView.setOnItemClickListener(sampleListListener);

		connectButton.setOnClickListener(connectButtonListener);
		disconnectButton.setOnClickListener(disconnectButtonListener);
	}

	private AdapterView.OnItemClickListener sampleListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// Checks the shared connection rather than the field, so a connection opened on
			// another screen is used too.
			if (ConnectionInfo.getInstance().getConnection() == null) {
				Toast.makeText(PrintUsbActivity.this, "Connection not available", Toast.LENGTH_SHORT).show();
				return;
			}

			// A fresh Sample is built for every tap from the current bill and the shared
			// connection.
			Sample sample = new Sample(bill,ConnectionInfo.getInstance().getConnection());

			try {
				switch(position) {
				case 0 :
					sample.printBill();
					break;
				case 1 :
					sample.printStatus();
					break;
				case 2 :
					sample.feedAndCut();
					break;
				// The status result is a bit set, and several flags can be set at once. 16 is
				// cover open, 4 paper near empty, 32 paper empty and 8 battery low, so 48 shows
				// both "Cover Open" and "Paper Empty". When printerType is neither 2 nor 0, status stays 0
				// and "Normal" is shown.
				case 3 :
					int status = 0;
					if(printerType == 2){
						status = sample.getStatus();
					} else if(printerType == 0){
						status = sample.getStatusOfType0();
					}
					if(status != 0){
						String errMsg = new String();
						if((status & 16) > 0){
							errMsg = errMsg + "Cover Open\r\n";
						}
						if((status & 4) > 0){
							errMsg = errMsg + "Paper Near Empty\r\n";
						}
						if((status & 32) > 0){
							errMsg = errMsg + "Paper Empty\r\n";
						}
						if((status & 8) > 0){
							errMsg = errMsg + "Battery Low";
						}
						Toast.makeText(PrintUsbActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}else{
						String errMsg = new String("Normal");
						Toast.makeText(PrintUsbActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception e) {
				Toast.makeText(PrintUsbActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.getMessage(), e);
			}
			
			// When the company record's paper size is "2", the same action runs a second time, so
			// "Print" sends the bill twice.
			GoggagaActivity.db.open();
			if(GoggagaActivity.db.getCompanyDetails().getPaperSize().contentEquals("2")){

			try {
				switch(position) {
				case 0 :
					sample.printBill();
					break;
				case 1 :
					sample.printStatus();
					break;
				case 2 :
					sample.feedAndCut();
					break;
				case 3 :
					int status = 0;
					if(printerType == 2){
						status = sample.getStatus();
					} else if(printerType == 0){
						status = sample.getStatusOfType0();
					}
					if(status != 0){
						String errMsg = new String();
						if((status & 16) > 0){
							errMsg = errMsg + "Cover Open\r\n";
						}
						if((status & 4) > 0){
							errMsg = errMsg + "Paper Near Empty\r\n";
						}
						if((status & 32) > 0){
							errMsg = errMsg + "Paper Empty\r\n";
						}
						if((status & 8) > 0){
							errMsg = errMsg + "Battery Low";
						}
						Toast.makeText(PrintUsbActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}else{
						String errMsg = new String("Normal");
						Toast.makeText(PrintUsbActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception e) {
				Toast.makeText(PrintUsbActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.getMessage(), e);
			}
			}
		}
	};

	private View.OnClickListener connectButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Spinner position 0 stays type 0 and position 1 becomes type 2; any other position is
			// passed through unchanged.
			printerType = printerSpinner.getSelectedItemPosition();
			switch(printerType){
				case 0:
					printerType = 0;
					break;
				case 1:
					printerType = 2;
					break;
			}

			// At most 10 attempts, stopping at the first non-null connection. If a connection is
			// already held, no attempt is made and that one is shared again as is.
			int numberOfTries = 0;

			while(connection == null && numberOfTries < 10){
				connection = port.connect_device(printerType);
				numberOfTries++;
			}

			// On success the printer choice is locked and the actions are enabled until
			// disconnect.
			if (connection != null) {
				ConnectionInfo.getInstance().setConnection(connection);
				connectButton.setEnabled(false);
				disconnectButton.setEnabled(true);
				sampleListView.setEnabled(true);
				printerSpinner.setEnabled(false);
			} else {
				Toast.makeText(PrintUsbActivity.this, "Could not connect device.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnClickListener disconnectButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing when not connected. If close is interrupted, the catch leaves the
			// buttons, the field and ConnectionInfo as they were.
			if (connection != null) {
				try {
					connection.close();
					connectButton.setEnabled(true);
					disconnectButton.setEnabled(false);
					sampleListView.setEnabled(false);
					connection = null;
					ConnectionInfo.getInstance().setConnection(null);
					printerSpinner.setEnabled(true);
				} catch (InterruptedException e) {
					Toast.makeText(PrintUsbActivity.this, e.toString()+" : "+e.getMessage(), Toast.LENGTH_SHORT).show();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Button state and this screen's connection follow the shared ConnectionInfo connection, so
		// disconnect closes a connection made on another screen. The list and spinner states are
		// left as they are.
		connection = ConnectionInfo.getInstance().getConnection();
		if (ConnectionInfo.getInstance().getConnection() == null) {
			connectButton.setEnabled(true);
			disconnectButton.setEnabled(false);
		} else {
			connectButton.setEnabled(false);
			disconnectButton.setEnabled(true);
		}

	}

	/**
	 * Closes this activity's own connection and takes it out of ConnectionInfo, then unregisters
	 * the receiver registered in onCreate.
	 */
	public void onDestroy() {
		Log.d(TAG, "mytab usb destroy");
		// ConnectionInfo is cleared only after close returns without being interrupted.
		if (connection != null) {
			try {
				connection.close();
				ConnectionInfo.getInstance().setConnection(null);
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		unregisterReceiver(mUsbReceiver);
		super.onDestroy();
	}
}
