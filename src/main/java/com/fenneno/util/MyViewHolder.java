/*
 * Keeps the invoice text view of one list row, so MyAdapter can refill a recycled row without
 * looking the view up again.
 */
package com.fenneno.util;

import android.view.View;
import android.widget.TextView;

import com.fenneno.R;

class MyViewHolder {
    private TextView invoiceTxt;

    MyViewHolder(View view) {
        invoiceTxt = (TextView) view.findViewById(R.id.myinvoice_id_txt);
    }

    public TextView getInvoiceTxt() {
        return invoiceTxt;
    }
}
