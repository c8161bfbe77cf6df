/*
 * Draws each Revenue entry as a row built from the list_items layout, inflating a new view on
 * every getView call. The row at headerPosition is a bold header that shows the raw quantity, item
 * and price strings and hides every tax label, tax value and the net price. Every other row parses
 * the fed, state and other percentages, unit price and quantity, shows the summed rate, and shows
 * price times quantity times that rate over 100 as its total. Rows are read from infolist, a copy
 * of the constructor's list, so getView sees only the entries present at construction.
 */
package com.fenneno.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneno.Objects.Revenue;
import com.fenneno.R;

import java.util.ArrayList;

public class BarcodeAdapter extends ArrayAdapter<Revenue> {

	/**
	 * Copy of the constructor's entries; getView looks up each row here by position.
	 */
	private ArrayList<Revenue> infolist;
	private ArrayList<Revenue> list;
	private Context mContext;
	private Activity activity;
	private LayoutInflater layoutInflater;
	
	/**
	 * Index of the header row, so with 0 the first entry is drawn as the header.
	 */
	int headerPosition=0;
	public BarcodeAdapter(Context context,ArrayList<Revenue> objects) {
		super(context, 0, objects);
		mContext = context;
		this.infolist=objects;
		// The reference taken on the previous line is replaced by a new list with the same
		// entries, so later changes to the caller's list do not reach getView.
		this.infolist=new ArrayList<Revenue>();
		this.infolist.addAll(objects);
		this.mContext = context;
		layoutInflater=LayoutInflater.from(mContext);
	}

	 
	/**
	 * Holds the TextViews found in one inflated row, and is attached to that row as its tag.
	 */
	class ViewHolder {
		TextView items, itemsv, price, quantity, statetax, fedtax, othertax,
				 total, netprice,totaltax,taxttotalvalue;
		

		public TextView state, fed, other;
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated below on each call and convertView is not reused, so bold
		// type and hidden fields set on the header never carry into another row.
		Revenue current = infolist.get(position);
	
		// inflate the layout
		LinearLayout layout=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.list_items, null);
		
		
		ViewHolder holder = new ViewHolder();
		// well set up the ViewHolder
		holder.items = (TextView) layout.findViewById(R.id.txtitemvalue);
		holder.price = (TextView) layout.findViewById(R.id.txtpricevalue);
		holder.total = (TextView) layout.findViewById(R.id.txttotalvalue);
		holder.quantity = (TextView) layout.findViewById(R.id.txtquantityvalue);
		holder.statetax = (TextView) layout.findViewById(R.id.txtstatevalue);
		holder.fedtax = (TextView) layout.findViewById(R.id.txtfedvalue);
		holder.othertax = (TextView) layout.findViewById(R.id.txtothervalue);
		holder.totaltax=(TextView) layout.findViewById(R.id.txttotaltax);
		holder.taxttotalvalue=(TextView) layout.findViewById(R.id.txttotaltaxvalue);
		holder.netprice=(TextView) layout.findViewById(R.id.txtunitprice);
		holder.state=(TextView) layout.findViewById(R.id.txtstate);
		holder.statetax=(TextView) layout.findViewById(R.id.txtstatevalue);

		holder.fed=(TextView) layout.findViewById(R.id.txtfed);
		holder.fedtax=(TextView) layout.findViewById(R.id.txtfedvalue);

		holder.other=(TextView) layout.findViewById(R.id.txtother);
		holder.othertax=(TextView) layout.findViewById(R.id.txtothervalue);
		holder.totaltax=(TextView) layout.findViewById(R.id.txttotaltax);
		holder.taxttotalvalue=(TextView) layout.findViewById(R.id.txttotaltaxvalue);
		holder.netprice=(TextView) layout.findViewById(R.id.txtunitprice);
		// store the holder with the view.
		layout.setTag(holder);

		// Every row first shows the raw strings, with the state and fed cells using the percentage
		// getters; the else branch then overwrites price and fills the tax total and total cells.
		holder.quantity.setText(current.getQuantity());
		holder.items.setText(current.getItemName());
		holder.price.setText(current.getUnitPrice());
		holder.statetax.setText(current.getStatePert());
		holder.fedtax.setText(current.getFedPert());
		holder.othertax.setText(current.getOtherTax());
		holder.netprice.setText(current.getNetIncome());
		
		// the first row is shown as the bold header row
		 if (position == headerPosition) 
		{
			 System.out.println("Bussiness List Adapter Position::::::::::::::::::::::"+position);
			// The header's total cell holds the word Total instead of a computed amount.
			holder.total.setText("Total");
			
			holder.quantity.setTypeface(Typeface.DEFAULT_BOLD);
			holder.items.setTypeface(Typeface.DEFAULT_BOLD);
			holder.price.setTypeface(Typeface.DEFAULT_BOLD);
			holder.total.setTypeface(Typeface.DEFAULT_BOLD);
			// With these hidden, the header keeps only the item, quantity, price and total
			// columns.
			holder.fedtax.setVisibility(View.GONE);
			holder.statetax.setVisibility(View.GONE);
			holder.othertax.setVisibility(View.GONE);
			holder.totaltax.setVisibility(View.GONE);
			holder.other.setVisibility(View.GONE);
			holder.fed.setVisibility(View.GONE);
			holder.state.setVisibility(View.GONE);
			holder.taxttotalvalue.setVisibility(View.GONE);
			holder.netprice.setVisibility(View.GONE);
		} else {
			
			// Redisplaying the parsed value turns "10" into "10.0".
			double _price= Double.parseDouble(current.getUnitPrice().trim());
			holder.price.setText(""+_price);
			double fedtax=0;
			try{
				// A blank percentage skips the parse and a non-numeric one is caught, so either
				// counts as 0.
				if(!current.getFedPert().trim().equals(""))
				fedtax = Double.parseDouble(current.getFedPert().trim());
			}
			catch(NumberFormatException nfe){
				
			}
			
			double statetax=0;
			try{
				if(!current.getStatePert().trim().equals(""))
				statetax = Double.parseDouble(current.getStatePert().trim());
			}
			catch(NumberFormatException nfe){
				
			}
			double othertax=0;
			try{
				if(!current.getOtherTax().trim().equals(""))
				othertax = Double.parseDouble(current.getOtherTax().trim());
			}
			catch(NumberFormatException nfe){
				
			}
			// Combined rate, for example fed 5, state 2 and other 1 give 8.0.
			double taxtotal=fedtax+statetax+othertax;
			holder.taxttotalvalue.setText(""+taxtotal);
			
			
			double price=0;
			try{
				 price = Double.parseDouble(current.getUnitPrice().trim());
			}
			catch(NumberFormatException nfe){
				
			}
			
			// A quantity that is not a number counts as 0, which makes the row total 0.0.
			double quantity=0;
			try{
				 quantity= Double.parseDouble(current.getQuantity().trim());
			}
			catch(NumberFormatException nfe){
				
			}
			
			
			// Tax amount for the row: price 10, quantity 3 and rate 8 give 10*3*8/100 = 2.4.
			holder.total.setText(""+((price*quantity)*taxtotal/100.0));
		} 

		return layout;
	}
}
