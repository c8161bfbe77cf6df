/*
 * Fills the rows of an invoice detail list from maps of strings. It copies the values under
 * "item", "qty", "price", "ftax", "stax", "otax" and "total" into the matching text views of a
 * holder. Values are shown as stored, without formatting, and a missing key passes null to
 * setText.
 */
package com.fenneno.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenneno.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MyAdapter1 extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    private ArrayList<HashMap<String, String>> mydata;

    public MyAdapter1(@NonNull Context context, @LayoutRes int resource, @NonNull List<HashMap<String, String>> objects) {
        super(context, resource, objects);
        this.context = context;
        // The cast requires objects to be an ArrayList; any other List type throws
        // ClassCastException here.
        this.mydata = (ArrayList<HashMap<String, String>>) objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        MyViewHolder1 holder;

        // A recycled row keeps its holder in the view tag, so inflation and view lookup happen
        // only for new rows.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.my_invoice_detail, parent, false);

            holder = new MyViewHolder1(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder1) view.getTag();
        }

        holder.getItemTxt().setText(mydata.get(position).get("item"));
        holder.getQuantityTxt().setText(mydata.get(position).get("qty"));
        holder.getPriceTxt().setText(mydata.get(position).get("price"));
        holder.getFTaxTxt().setText(mydata.get(position).get("ftax"));
        holder.getSTaxTxt().setText(mydata.get(position).get("stax"));
        holder.getOTaxTxt().setText(mydata.get(position).get("otax"));
        holder.getTotalTxt().setText(mydata.get(position).get("total"));

        return view;
    }
}
