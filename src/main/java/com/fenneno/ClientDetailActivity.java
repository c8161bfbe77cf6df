/*
 * Edit form for a single client, prefilled from AppCache fields that ClientsActivity sets for an
 * existing client or clears for a new one. Saving builds a Client from the form. With a network,
 * it is posted to FennenoServer on a background thread and the returned status is shown in an
 * alert. Without one, it goes to GoggagaActivity.db.saveClient, a toast chosen by
 * AppCache.updateClient is shown, and the activity finishes.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fenneno.Objects.Client;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;

import org.json.JSONObject;

public class ClientDetailActivity extends Activity {

	private EditText fname, lname, city, state, company, phone;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.client_detail);

		ViewGroup vgg = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);

		MyFontHandler.setTextSizeForViewGroup(vgg);

		fname = (EditText) findViewById(R.id.fnameET);
		lname = (EditText) findViewById(R.id.lnameET);
		city = (EditText) findViewById(R.id.cityET);
		state = (EditText) findViewById(R.id.stateET);
		company = (EditText) findViewById(R.id.companyET);
		phone = (EditText) findViewById(R.id.phoneET);

		// ClientsActivity.onItemClick fills these for an existing client, and addClientHandler
		// clears them through AppCache.clearClient() for a new one.
		fname.setText(AppCache.fname);
		lname.setText(AppCache.lname);
		city.setText(AppCache.city);
		state.setText(AppCache.state);
		company.setText(AppCache.company);
		phone.setText(AppCache.phone);

	}

	/**
	 * clientId comes from AppCache; ClientsActivity sets it to "0" for a new client. A client with
	 * no server id yet is flagged as locally added; every saved record is not yet synchronized.
	 */
	public void clientSaveHandler(View v) {
		final Client client = new Client();
		client.setFirstName(fname.getText().toString());
		client.setLastName(lname.getText().toString());
		client.setCity(city.getText().toString());
		client.setState(state.getText().toString());
		client.setCompany(company.getText().toString());
		client.setPhone(phone.getText().toString());

		client.setClientId(AppCache.clientId);
		client.setLocalAdded("0".equals(AppCache.clientId) ? "1" : "0");

		client.setIsSynchronized("0");

		// Online, the client is only posted: saveClient is not called and the activity stays open
		// behind the alert. Offline, it is saved with isSynchronized "0" and the activity closes.
		if (Utils.isNetworkOn(this)) {

			dialog = ProgressDialog.show(ClientDetailActivity.this,
					"Posting client", "Please wait...");

			Thread t = new Thread() {
				@Override
				public void run() {

					FennenoServer server = new FennenoServer();

					try {
						String result = server.postClient(client);
						String message = "";
						// The reply must be JSON with a "status" key. "failure" takes its message
						// from "msg", and "success" gets fixed text. Any other status leaves the
						// message empty. The status string is the alert title in every case, and a
						// parse error falls through to the generic error alert.
						JSONObject json = new JSONObject(result);
						result = json.getString("status");

						if (result.equalsIgnoreCase("failure")) {
							message = json.getString("msg");
						} else if (result.equalsIgnoreCase("success")) {
							message = "Operation completed successfully.";
						}
						final String messageText = message;
						final String status = result;

						// Dialogs must be touched on the main thread, so the result is handed back
						// through runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										ClientDetailActivity.this);
								alertDialog.setTitle(status);
								alertDialog.setMessage(messageText);
								alertDialog.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								alertDialog.create().show();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										ClientDetailActivity.this);
								alertDialog.setTitle("Error");
								alertDialog
										.setMessage("There is some problem. Please try again.");
								alertDialog.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								alertDialog.create().show();
							}
						});
					}
				}
			};
			t.start();
		} else {
			try {
				GoggagaActivity.db.open();
				GoggagaActivity.db.saveClient(client);
				GoggagaActivity.db.close();

				// updateClient is 1 after ClientsActivity.onItemClick and 0 after
				// addClientHandler. It changes only the toast text.
				if (AppCache.updateClient == 1) {
					Toast.makeText(this, "Client updated successfully!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Client saved successfully!",
							Toast.LENGTH_SHORT).show();
				}
				// Returning to ClientsActivity triggers its onResume, which rebuilds the list from
				// the saved data.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
