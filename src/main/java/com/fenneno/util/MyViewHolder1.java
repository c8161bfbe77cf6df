package com.fenneno.util;

import android.view.View;
import android.widget.TextView;

import com.fenneno.R;

/**
 * Caches a row's text views so findViewById runs once per row instead of on every redraw of a
 * recycled row.
 */
class MyViewHolder1 {

	
	// The following TextViews show the item, quantity,
	// price, taxes and total of a row
	private TextView itemTxt;
	private TextView quantityTxt;
	private TextView priceTxt;
	private TextView fTaxTxt;
	private TextView sTaxTxt;
	private TextView oTaxTxt;
	private TextView totalTxt;
	/*
	 * When creating a view holder we create an object
	 * that contains all the controls we will
	 * reuse as the list view is recycled
	 */
	MyViewHolder1(View row)
	{
		// The row layout must hold all seven ids; any id it lacks leaves that field null.
		itemTxt=(TextView)row.findViewById(R.id.item);
		quantityTxt=(TextView)row.findViewById(R.id.qty);
		priceTxt=(TextView)row.findViewById(R.id.price);
		
		fTaxTxt=(TextView)row.findViewById(R.id.ftax);
		sTaxTxt=(TextView)row.findViewById(R.id.stax);
		oTaxTxt=(TextView)row.findViewById(R.id.otax);
		
		totalTxt=(TextView)row.findViewById(R.id.total);
		
	}
	
	public TextView getItemTxt() {
		return itemTxt;
	}

	public TextView getQuantityTxt() {
		return quantityTxt;
	}

	public TextView getPriceTxt() {
		return priceTxt;
	}

	public TextView getFTaxTxt() {
		return fTaxTxt;
	}

	public TextView getSTaxTxt() {
		return sTaxTxt;
	}

	public TextView getOTaxTxt() {
		return oTaxTxt;
	}
	
	public TextView getTotalTxt() {
		return totalTxt;
	}
	
}
