/*
 * Shows one level of a category tree as a tappable list, then either opens the next level or
 * records a leaf choice and closes. On creation it loads the children of AppCache.parentId from
 * the shared database and lists their names. It loads expense categories when AppCache.menu is 1,
 * 2 or 3, and revenue categories otherwise. A tap writes the chosen id back into
 * AppCache.parentId, so Level7 reads it as its parent. A leaf is stored in AppCache and sets
 * AppCache.finish, which makes each level screen close itself when it resumes.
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

public class Level6 extends Activity implements AdapterView.OnItemClickListener
{
    ListView level6ListView;
    /**
     * Only one of expCats and revCats is filled in onCreate, so onItemClick tests expCats for null
     * to tell which kind of list is shown.
     */
    Vector<ExpenseCategory> expCats = null;
    Vector<RevenueCategory> revCats = null;
    /**
     * Names are kept in list order, so a tapped position indexes the same element of expCats or
     * revCats.
     */
    String[] array = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level6);

        ViewGroup root = (ViewGroup) this.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        MyFontHandler.setTextSizeForViewGroup(root);

        // The database is opened before the queries below; Level7 uses the same shared instance.
        GoggagaActivity.db.open();
        try {
            level6ListView = (ListView) findViewById(R.id.listLevel6);
            level6ListView.setOnItemClickListener(this);

            if(AppCache.menu == 1 || AppCache.menu == 2 || AppCache.menu == 3) {
                expCats = GoggagaActivity.db.getExpenseCats(AppCache.parentId);

                array = new String[expCats.size()];

                for (int i = 0; i < expCats.size(); i++) {
                    ExpenseCategory expCat = expCats.get(i);
                    array[i] = expCat.getCategoryName();
                }
            } else {
                revCats = GoggagaActivity.db.getRevenueCats(AppCache.parentId);

                array = new String [revCats.size()];

                for (int i = 0; i < revCats.size(); i++) {
                    RevenueCategory revCat = revCats.get(i);
                    array[i] = revCat.getCategoryName();
                }
            }

            // With no children there is nothing to pick, so the user is told and the screen
            // closes; the return skips the adapter setup.
            if (array.length < 1) {
                Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT)
                        .show();
                this.finish();
                return;
            } else {
                MyListAdapter listAdapter = new MyListAdapter(
                        this, MyListAdapter.toVector(array));
                level6ListView.setAdapter(listAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This flag is set when a leaf was picked on a deeper screen, so returning here closes
        // this screen too and the chain of level screens unwinds.
        if (AppCache.finish) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (expCats != null) {
            ExpenseCategory category = expCats.get(position);
            // The id is saved before branching so that Level7, if started, loads this category's
            // children.
            AppCache.parentId = category.getCategoryId();
            // For expenses, a false getIsCategory() marks a leaf item.
            if (!category.getIsCategory()) {
                AppCache.selectedExpItem = category;
                AppCache.finish = true;
                this.finish();
            } else {
                Intent intent = new Intent(this, Level7.class);
                startActivity(intent);
            }
        } else {
            RevenueCategory category = revCats.get(position);
            AppCache.parentId = category.getCategoryId();
            // For revenue the flag is a string, and only "0" marks a leaf; any other value opens
            // the next level.
            if (!category.getIsCategory().equals("0")) {
                Intent intent = new Intent(this, Level7.class);
                startActivity(intent);
            } else {
                AppCache.selectedRevItem = category;
                AppCache.finish = true;
                finish();
            }
        }
    }
}
