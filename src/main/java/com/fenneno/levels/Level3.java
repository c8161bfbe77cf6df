/*
 * Fourth step of the category drill-down, opened from Level2 with AppCache.parentId set to the
 * tapped category. It lists that category's expense or revenue children, as AppCache.menu chooses,
 * and either records a picked leaf in AppCache or opens Level4 for a deeper category. Through the
 * finish flag a pick at any depth closes this screen when it resumes.
 */
package com.fenneno.levels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenneno.GoggagaActivity;
import com.fenneno.MyFontHandler;
import com.fenneno.MyListAdapter;
import com.fenneno.Objects.ExpenseCategory;
import com.fenneno.Objects.RevenueCategory;
import com.fenneno.R;
import com.fenneno.util.AppCache;

import java.util.Vector;

public class Level3 extends Activity implements AdapterView.OnItemClickListener {

	ListView level3ListView;
	Vector expCats = null, revCats = null;
	String[] array = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level3);
		
		MyFontHandler.setTextSizeForViewGroup((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
		
		GoggagaActivity.db.open();
		
		// Any exception here is printed and the screen remains, possibly with an empty list.
		try {
			level3ListView = (ListView) findViewById(R.id.listLevel3);
			level3ListView.setOnItemClickListener(this);
			
			//menus 1-3 list expense categories, the others revenue categories:
			if (AppCache.menu == 1
					|| AppCache.menu == 2
					|| AppCache.menu == 3) {

				expCats = GoggagaActivity.db.getExpenseCats(AppCache.parentId);
				
				array = new String[expCats.size()];

				for (int i = 0; i < expCats.size(); i++) {
					ExpenseCategory ex = (ExpenseCategory) expCats.get(i);
					array[i] = ex.getCategoryName();
				}

			} else {
				revCats = GoggagaActivity.db.getRevenueCats(AppCache.parentId);
				
				array = new String[revCats.size()];

				for (int i = 0; i < revCats.size(); i++) {
					RevenueCategory rv = (RevenueCategory) revCats.get(i);
					array[i] = rv.getCategoryName();
				}

			}
			
			// With nothing to show, a toast appears and this level closes.
			if(array.length<1) {
				
				Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
				
				finish();
				
				return;
			}

			// Rows are built in vector order, so onItemClick can use the position as the vector
			// index.
			MyListAdapter adapter = new MyListAdapter(this, MyListAdapter.toVector(array));
			
			level3ListView.setAdapter(adapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When a leaf has been picked, each resumed level closes itself in turn.
		if (AppCache.finish == true) {
			
			finish();
			
		}
	}

	/**
	 * A non-null expCats means onCreate took the expense branch; revCats is filled otherwise.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		//if expense categories are listed:
		if (expCats != null) {
			ExpenseCategory ex = (ExpenseCategory) expCats.get(position);
			// Stored first so Level4 queries this entry's children if it is a category.
			AppCache.parentId = ex.getCategoryId();
			// A false flag ends the pick for expenses: the item is saved and the flag that closes
			// every level is raised.
			if (ex.getIsCategory() == false) {
				AppCache.selectedExpItem = ex;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level4.class));
			}
		} else {
			RevenueCategory rv = (RevenueCategory) revCats.get(position);
			AppCache.parentId = rv.getCategoryId();
			// Revenue leaves carry the string "0" in their category flag.
			if (rv.getIsCategory().equals("0")) {
				AppCache.selectedRevItem = rv;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level4.class));
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
