/*
 * Lists clients from GoggagaActivity.db as "id-first last" strings. A tap parses the id back out,
 * loads that client into AppCache fields, sets update mode and opens ClientDetailActivity. The add
 * handler clears AppCache and marks the client id as "0" before opening the same screen. onCreate
 * and onResume both rebuild the list.
 */
package com.fenneno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenneno.Objects.Client;
import com.fenneno.util.AppCache;

import java.util.Vector;

public class ClientsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	ListView clientListView;
	MyListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.clients);

		ViewGroup vgg = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);

		MyFontHandler.setTextSizeForViewGroup(vgg);

		Vector clients = null;
		Client client;

		GoggagaActivity.db.open();

		try {
			clients = GoggagaActivity.db.getClients();
		} catch (Exception e) {
			e.printStackTrace();
		}

		GoggagaActivity.db.close();

		clientListView = (ListView) findViewById(R.id.clientList);
		clientListView.setOnItemClickListener(this);

		Vector clientNames = new Vector();

		// Each label starts with the client id and a hyphen, such as id "12" with names "A" and
		// "B" giving "12-A B". onItemClick depends on that prefix.
		for (int counter = 0; counter < clients.size(); counter++) {
			client = (Client) clients.get(counter);
			clientNames.addElement(client.getClientId() + "-"
					+ client.getFirstName() + " " + client.getLastName());
		}

		adapter = new MyListAdapter(this, clientNames);
		clientListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Repeats the onCreate load so clients saved locally in ClientDetailActivity appear on
		// return.
		super.onResume();
		Vector clients = null;
		Client client;

		GoggagaActivity.db.open();

		try {
			clients = GoggagaActivity.db.getClients();
		} catch (Exception e) {
			e.printStackTrace();
		}

		GoggagaActivity.db.close();

		clientListView = (ListView) findViewById(R.id.clientList);
		clientListView.setOnItemClickListener(this);

		Vector clientNames = new Vector();

		for (int counter = 0; counter < clients.size(); counter++) {
			client = (Client) clients.get(counter);
			clientNames.addElement(client.getClientId() + "-"
					+ client.getFirstName() + " " + client.getLastName());
		}

		adapter = new MyListAdapter(this, clientNames);
		clientListView.setAdapter(adapter);

	}

	public void addClientHandler(View v) {

		// Clearing AppCache gives the form empty fields. clientId "0" makes ClientDetailActivity
		// flag the client as locally added, and updateClient 0 selects the "saved" toast.
		AppCache.clearClient();
		AppCache.updateClient = 0;
		AppCache.clientId = "0";
		startActivity(new Intent(this, ClientDetailActivity.class));

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index,
			long id) {

		String selected = clientListView.getAdapter().getItem(index).toString();
		// The id is the text before the first hyphen, so "12-A B" gives "12".
		String clientId = selected.substring(0, selected.indexOf("-"));

		// Set before the lookup so it still holds the parsed id if getClient throws. On success it
		// is overwritten with the record's own id.
		AppCache.clientId = clientId;

		GoggagaActivity.db.open();

		Client client;
		try {
			client = GoggagaActivity.db.getClient(clientId);
			AppCache.fname = client.getFirstName();
			AppCache.lname = client.getLastName();
			AppCache.city = client.getCity();
			AppCache.state = client.getState();
			AppCache.company = client.getCompany();
			AppCache.phone = client.getPhone();
			AppCache.clientId = client.getClientId();

		} catch (Exception e) {
			e.printStackTrace();
		}

		GoggagaActivity.db.close();

		// Update mode changes only the toast ClientDetailActivity shows after an offline save.
		AppCache.updateClient = 1;

		startActivity(new Intent(this, ClientDetailActivity.class));
	}
}
