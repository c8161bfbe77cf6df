/*
 * Second step of the category drill-down, opened from Level0 after AppCache.parentId was set to
 * the tapped category. It lists that category's children, of the kind that AppCache.menu selects.
 * A picked leaf is handed back through AppCache and closes the stack, while an entry with children
 * opens Level2.
 */
package com.fenneno.levels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenneno.GoggagaActivity;
import com.fenneno.MyFontHandler;
import com.fenneno.MyListAdapter;
import com.fenneno.Objects.ExpenseCategory;
import com.fenneno.Objects.RevenueCategory;
import com.fenneno.R;
import com.fenneno.util.AppCache;

import java.util.Vector;

public class Level1 extends Activity implements AdapterView.OnItemClickListener {
	
	ListView level1ListView;
	Vector expCats = null, revCats = null;
	String[] array = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level1);
		MyFontHandler.setTextSizeForViewGroup((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
		GoggagaActivity.db.open();
		
		// With AppCache.menu at 1, 2 or 3 the expense branch runs; any other value, such as 0 or
		// 4, lists revenue categories.
		try {
			level1ListView = (ListView) findViewById(R.id.listLevel1);
			level1ListView.setOnItemClickListener(this);
			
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
			
			// An empty level closes here with no message, unlike the other level screens.
			if(array.length<1) {
				
				finish();
				
				return;
			}

			// Each list position matches the same index in the category vector that onItemClick
			// reads.
			MyListAdapter adapter = new MyListAdapter(this, MyListAdapter.toVector(array));
			
			level1ListView.setAdapter(adapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// True once any level picked a leaf; finishing here hands the unwind to the screen that
		// opened this one.
		if (AppCache.finish == true) {
			
			finish();
			
		}
	}

	/**
	 * The branch follows which vector onCreate filled, since the other stays null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		//if expense categories are listed:
		if (expCats != null) {
			ExpenseCategory ex = (ExpenseCategory) expCats.get(position);
			// Becomes the parent id that Level2 queries if this entry is a category.
			AppCache.parentId = ex.getCategoryId();
			// A false flag marks an expense leaf: it becomes the selected item and every level is
			// told to close.
			if (ex.getIsCategory() == false) {
				AppCache.selectedExpItem = ex;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level2.class));
			}
		} else {
			RevenueCategory rv = (RevenueCategory) revCats.get(position);
			AppCache.parentId = rv.getCategoryId();
			// Revenue entries hold the flag as a string, and "0" marks a leaf.
			if (rv.getIsCategory().equals("0")) {
				AppCache.selectedRevItem = rv;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level2.class));
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
