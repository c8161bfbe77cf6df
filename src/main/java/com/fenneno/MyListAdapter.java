package com.fenneno;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * Shows a Vector of Strings, one row each, in the user's font size. getItem returns the String
 * itself, so a caller can read back what a row shows.
 */
public class MyListAdapter extends BaseAdapter {

	private Activity activity;
	private Vector items;

	public MyListAdapter(Activity activity, Vector items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Copies the array into a new Vector in the same order.
	 */
	public static Vector toVector(String[] array) {
		Vector v = new Vector();
		for (int i = 0; i < array.length; i++) {
			v.addElement(array[i]);
		}
		return v;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.list_row, parent, false);
		}
		TextView text = (TextView) row.findViewById(R.id.row_text);
		text.setText(String.valueOf(items.get(position)));
		text.setTextSize(MyFontHandler.fontSize);
		return row;
	}
}
