/*
 * Looks up the barcode field, the item id and name labels and the submit button of one row once,
 * then hands them out through getters so callers need not search the row again.
 */
package com.fenneno;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Holds references to the views of a row layout.
 *
 */
class MyViewHolder1 {
    private EditText barcode;
    private TextView item_id;
    private TextView item_name;
    private Button submit;

    /**
     * Each cast assumes the matching widget type in the row layout; a different type throws
     * ClassCastException.
     */
    MyViewHolder1(View row) {
        barcode = (EditText) row.findViewById(R.id.barcode);
        item_id = (TextView) row.findViewById(R.id.item_id);
        item_name = (TextView) row.findViewById(R.id.item_name);
        submit = (Button) row.findViewById(R.id.submit);
    }

    public EditText getBarcode() {
        return barcode;
    }

    public TextView getItemId() {
        return item_id;
    }

    public TextView getItemName() {
        return item_name;
    }

    public Button getSubmitButton() {
        return submit;
    }

}
