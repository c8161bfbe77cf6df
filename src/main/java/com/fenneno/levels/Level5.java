/*
 * Sixth step of the category drill-down, opened from Level4 with AppCache.parentId set to the
 * tapped category. It lists that category's children, as expense or revenue entries according to
 * AppCache.menu. A picked leaf is stored in AppCache and starts closing the whole stack, while a
 * category goes on to Level6.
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

public class Level5 extends Activity implements AdapterView.OnItemClickListener {

	ListView level5ListView;
	Vector expCats = null, revCats = null;
	String[] array = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level5);
		
		MyFontHandler.setTextSizeForViewGroup((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
		
		GoggagaActivity.db.open();
		
		// Errors while loading are printed, and the screen is left open.
		try {
			level5ListView = (ListView) findViewById(R.id.listLevel5);
			level5ListView.setOnItemClickListener(this);
			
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
			
			// A category with no children shows a toast and closes this level.
			if(array.length<1) {
				
				Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
				
				finish();
				
				return;
			}

			// Positions in the list line up with indexes in the category vector.
			MyListAdapter adapter = new MyListAdapter(this, MyListAdapter.toVector(array));
			
			level5ListView.setAdapter(adapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Once a leaf is picked at any depth, each level finishes as it comes back to the front.
		if (AppCache.finish == true) {
			
			finish();
			
		}
	}

	/**
	 * Branch choice rests on which vector onCreate filled; the other is null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		//if expense categories are listed:
		if (expCats != null) {
			ExpenseCategory ex = (ExpenseCategory) expCats.get(position);
			// Becomes the parent id Level6 works from if this entry has children.
			AppCache.parentId = ex.getCategoryId();
			// An expense leaf becomes the selected item and raises the flag that closes all
			// levels.
			if (ex.getIsCategory() == false) {
				AppCache.selectedExpItem = ex;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level6.class));
			}
		} else {
			RevenueCategory rv = (RevenueCategory) revCats.get(position);
			AppCache.parentId = rv.getCategoryId();
			// A revenue leaf has "0" as its string flag.
			if (rv.getIsCategory().equals("0")) {
				AppCache.selectedRevItem = rv;
				AppCache.finish = true;
				finish();
			} else {
				startActivity(new Intent(this, Level6.class));
			}
		}
	}
}
