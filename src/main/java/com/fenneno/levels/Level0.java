/*
 * Entry screen of a drill-down picker over expense or revenue categories. onCreate lists the
 * children of AppCache.parentId, and a tap either records a leaf as the picked item or opens
 * Level1 for that entry's children. The level screens share state only through AppCache: parentId
 * carries the tapped id down one level, and the finish flag, set when a leaf is picked, makes each
 * open level close itself in onResume so the whole stack unwinds.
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

public class Level0 extends Activity implements AdapterView.OnItemClickListener {

	ListView level0ListView;
	Vector expCats = null, revCats = null;
	String[] array = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level0);
		MyFontHandler.setTextSizeForViewGroup((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
		// Opened here, before the category queries below.
		GoggagaActivity.db.open();
		
		// Any exception while loading is printed and the screen stays open, without an adapter if
		// the failure came before setAdapter.
		try {
			level0ListView = (ListView) findViewById(R.id.listLevel0);
			level0ListView.setOnItemClickListener(this);
			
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
			
			// With no children the screen shows a toast and closes at once.
			if(array.length<1) {
				
				Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
				
				finish();
				
				return;
			}

			// Names go in the same order as the category vector, so a list position indexes
			// straight into expCats or revCats.
			MyListAdapter adapter = new MyListAdapter(this, MyListAdapter.toVector(array));

			level0ListView.setAdapter(adapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Another screen set this after a pick, so this one closes too and the unwind reaches the
		// screen that started the picker.
		if (AppCache.finish == true) {
			
			finish();
			
		}
	}

	/**
	 * Only one vector is filled in onCreate, so a non-null expCats means expense rows are shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		//if expense categories are listed:
		if (expCats != null) {
			ExpenseCategory ex = (ExpenseCategory) expCats.get(position);
			// Stored before the branch, so the next level's onCreate lists this entry's children.
			AppCache.parentId = ex.getCategoryId();
			// Expense leaves are marked by a false boolean; revenue leaves below use the string
			// "0".
			if (ex.getIsCategory() == false) {
				AppCache.selectedExpItem = ex;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level1.class));
			}
		} else {
			RevenueCategory rv = (RevenueCategory) revCats.get(position);
			AppCache.parentId = rv.getCategoryId();
			if (rv.getIsCategory().equals("0")) {
				AppCache.selectedRevItem = rv;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level1.class));
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
