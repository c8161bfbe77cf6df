/*
 * Edits one set of company details (name, address, phone, message, paper size) kept in
 * GoggagaActivity.db. onCreate loads the saved values into the form through getDetails, and the
 * save handler writes the form back and closes the screen on success. Each database access opens
 * and closes the connection around it.
 */
package com.fenneno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenneno.Objects.CompanyDetailBeans;

public class CompanyDetailsActivity extends Activity {

	private EditText mName;
	private EditText mAddress;
	private EditText mPhone;
	private EditText mMessage;
	private Spinner mPaperSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_details);

		mName 			= (EditText) findViewById(R.id.etName);
		mAddress 		= (EditText) findViewById(R.id.etAddress);
		mPhone 			= (EditText) findViewById(R.id.etPhone);
		mMessage 		= (EditText) findViewById(R.id.etMessage);
		mPaperSize 		= (Spinner) findViewById(R.id.spnPaperSize);

		getDetails();
	}

	public void save(View v) {
		String name 		= mName.getText().toString();
		String address 		= mAddress.getText().toString();
		String phone 		= mPhone.getText().toString();
		String message 		= mMessage.getText().toString();
		String  paperSize	= mPaperSize.getSelectedItem().toString();

		try {
			GoggagaActivity.db.open();}
		catch (Exception e) {
		}

		// A result of zero or less counts as failure and keeps the screen open. The arguments go
		// in the order name, address, message, phone, paper size.
		if (GoggagaActivity.db.saveCompanyDetails(name, address, message, phone,paperSize) <= 0) {
			Toast.makeText(getApplicationContext(), "Failed to save details",
					Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Details Saved",
					Toast.LENGTH_LONG).show();
			finish();
		}

		try {
			GoggagaActivity.db.close();}
		catch (Exception e) {
		}
	}

	private void getDetails() {
		try {
			GoggagaActivity.db.open();}
		catch (Exception e) {
		}

		CompanyDetailBeans details = GoggagaActivity.db.getCompanyDetails();

		// A null details object or a null paper size throws NullPointerException, which stops
		// filling the form at that point and is ignored.
		try {
			mName.setText(details.getName());
			mAddress.setText(details.getAddress());
			mPhone.setText(details.getPhone());
			mMessage.setText(details.getMessage());
			String size = details.getPaperSize();
			System.err.println("PaperSize : "+size);
			// A stored size "3" selects spinner index 0 and "2" selects index 1; any other value
			// leaves the spinner at its default.
			if(size.equalsIgnoreCase("3"))
				mPaperSize.setSelection(0);
			else if(size.equalsIgnoreCase("2"))
				mPaperSize.setSelection(1);
			

		} catch (NullPointerException e) {
			//do nothing
		}

		try {
			GoggagaActivity.db.close();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onBackPressed ()
	{
		super.onBackPressed();
		finish();
	}

}
