/*
 * Fifth step of the category drill-down, opened from Level3 with AppCache.parentId set to the
 * tapped category. It shows the children of that category, choosing expense or revenue from
 * AppCache.menu. A tapped leaf is saved in AppCache and starts the unwind of all levels, and a
 * category opens Level5.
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

public class Level4 extends Activity implements AdapterView.OnItemClickListener {

	ListView level4ListView;
	Vector expCats = null, revCats = null;
	String[] array = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level4);
		
		MyFontHandler.setTextSizeForViewGroup((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
		
		GoggagaActivity.db.open();
		
		// A failure while loading is printed and the screen stays open.
		try {
			level4ListView = (ListView) findViewById(R.id.listLevel4);
			level4ListView.setOnItemClickListener(this);
			
			//menus 1-3 list expense categories, the others revenue categories:
			if (AppCache.menu == 1
					|| AppCache.menu == 2
					|| AppCache.menu == 3) {

				// Children of the category tapped on the previous level.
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
			
			// An empty category gets a toast and this screen closes.
			if(array.length<1) {
				
				Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
				
				finish();
				
				return;
			}

			// Names keep vector order, so each position is also the vector index.
			MyListAdapter adapter = new MyListAdapter(this, MyListAdapter.toVector(array));
			
			level4ListView.setAdapter(adapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set by a leaf pick; closing here lets the unwind pass down to the first level.
		if (AppCache.finish == true) {
			
			finish();
			
		}
	}

	/**
	 * Which vector is non-null tells whether onCreate took the expense or the revenue branch.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		//if expense categories are listed:
		if (expCats != null) {
			ExpenseCategory ex = (ExpenseCategory) expCats.get(position);
			// Saved before the branch so Level5 lists this entry's children when it opens.
			AppCache.parentId = ex.getCategoryId();
			// A false flag marks an expense leaf, which is stored as the selection before all
			// levels close.
			if (ex.getIsCategory() == false) {
				AppCache.selectedExpItem = ex;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level5.class));
			}
		} else {
			RevenueCategory rv = (RevenueCategory) revCats.get(position);
			AppCache.parentId = rv.getCategoryId();
			// Revenue uses the string "0" as its leaf mark, not a boolean.
			if (rv.getIsCategory().equals("0")) {
				AppCache.selectedRevItem = rv;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level5.class));
			}
		}
	}
}
