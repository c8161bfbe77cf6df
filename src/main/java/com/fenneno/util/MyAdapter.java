/*
 * Fills the rows of an invoice list, one row per map in the data list. Each row's text view gets
 * the map's "id", the transaction text and the date at the same position. The three lists are read
 * by index, so transList and dateList must be at least as long as the data list, and the caller
 * keeps them aligned.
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

class MyAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    public ArrayList<String> dateList;
    public ArrayList<String> transList;
    private ArrayList<HashMap<String, String>> mydata;


    public MyAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<HashMap<String, String>> objects, ArrayList<String> transList, ArrayList<String> dateList) {
        super(context, resource, objects);
        this.context = context;
        this.transList = transList;
        this.dateList = dateList;
        // The cast requires objects to be an ArrayList; any other List type throws
        // ClassCastException here.
        this.mydata = (ArrayList<HashMap<String, String>>) objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        MyViewHolder holder;
        // A recycled row keeps its holder in the view tag, so the layout is inflated and its views
        // looked up only when a row is first created.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.myinvoice_list_item, parent, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }

        holder.getInvoiceTxt().setText(mydata.get(position).get("id") + "  " +  transList.get(position)+"\n\n "+dateList.get(position));


        return view;
    }
}
