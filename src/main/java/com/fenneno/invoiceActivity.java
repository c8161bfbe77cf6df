package com.fenneno;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenneno.util.MyInVoice;
import com.fenneno.util.invoiceDetailClick;

import java.util.HashMap;

/**
 * The invoice list of MyInVoice; tapping an invoice opens its lines and grand total in
 * invoiceDetailClick, with the invoice's bare id.
 */
public class invoiceActivity extends MyInVoice implements
		AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String invoiceId = ((HashMap<String, String>) parent.getItemAtPosition(position)).get("id");
		startActivity(new Intent(this, invoiceDetailClick.class).putExtra("invoiceId", invoiceId));
	}
}
