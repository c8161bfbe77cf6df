package com.fenneno;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Receives list item clicks. A click changes no state here.
 */
public class invoiceActivity extends Activity implements
		AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
