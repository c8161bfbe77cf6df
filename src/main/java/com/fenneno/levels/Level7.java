/*
 * Shows the level of the category tree below Level6, loading the children of AppCache.parentId as
 * expense or revenue categories according to AppCache.menu, and listing their names. Tapping a
 * leaf stores it in AppCache, sets AppCache.finish so the screens beneath close on resume, and
 * closes this screen. Tapping an entry that is itself a category only updates AppCache.parentId,
 * because this screen starts no further level.
 */
package com.fenneno.levels;

import android.app.Activity;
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

public class Level7 extends Activity implements AdapterView.OnItemClickListener {
    ListView level7ListView;
    /**
     * Only one of these two lists is filled; onItemClick tests expCats for null to tell which kind
     * is shown.
     */
    Vector<ExpenseCategory> expCats = null;
    Vector<RevenueCategory> revCats = null;
    String[] array = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level7);

        ViewGroup root = (ViewGroup) this.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        MyFontHandler.setTextSizeForViewGroup(root);

        // Level6 opens the same shared database before starting this screen, and this screen opens
        // it again before querying.
        GoggagaActivity.db.open();

        try {
            level7ListView = (ListView) findViewById(R.id.listLevel7);
            level7ListView.setOnItemClickListener(this);

            if(AppCache.menu == 1 || AppCache.menu == 2 || AppCache.menu == 3) {
                expCats = GoggagaActivity.db.getExpenseCats(AppCache.parentId);

                array = new String[expCats.size()];

                for (int i = 0; i < expCats.size(); i++) {
                    ExpenseCategory expCat = expCats.get(i);
                    array[i] = expCat.getCategoryName();
                }
            } else {
                revCats = GoggagaActivity.db.getRevenueCats(AppCache.parentId);

                array = new String[revCats.size()];

                for (int i = 0; i < revCats.size(); i++) {
                    RevenueCategory revCat = revCats.get(i);
                    array[i] = revCat.getCategoryName();
                }
            }

            // An empty level shows a message and closes at once, and the adapter is never set.
            if (array.length < 1) {
                Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT)
                        .show();
                this.finish();
                return;
            } else {
                MyListAdapter listAdapter = new MyListAdapter(this, MyListAdapter.toVector(array));
                level7ListView.setAdapter(listAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A leaf chosen on another screen sets this flag, so this screen closes when it is
        // returned to.
        if (AppCache.finish) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (expCats != null) {
            ExpenseCategory category = expCats.get(position);
            // The id is set on every tap, even when the entry is not a leaf and nothing else
            // happens.
            AppCache.parentId = category.getCategoryId();
            if (!category.getIsCategory()) {
                AppCache.selectedExpItem = category;
                AppCache.finish = true;
                this.finish();
            }
        } else {
            RevenueCategory category = revCats.get(position);
            AppCache.parentId = category.getCategoryId();
            // Revenue categories mark a leaf with the string "0".
            if (category.getIsCategory().equals("0")) {
                AppCache.selectedRevItem = category;
                AppCache.finish = true;
                finish();
            }
        }
    }
}
