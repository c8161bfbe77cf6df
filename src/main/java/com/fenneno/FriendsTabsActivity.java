/*
 * Sets up a two-tab screen with one list per tab. It then clears the friends adapter's image cache
 * and redraws that list.
 */
package com.fenneno;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenneno.lazylist.LazyAdapter;

/**
 * Two tabs, each a ListView with its own LazyAdapter. The adapters differ only in the second
 * constructor argument, TYPE_FRIENDS or TYPE_LISTED_FRIENDS.
 */
public class FriendsTabsActivity extends TabActivity
{

	ListView listFriends,listListedFriends;
	LazyAdapter adapter,listedAdapter;
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friends_tabs);

		MyFontHandler.setTextSizeForViewGroup((ViewGroup)this.getWindow().getDecorView().findViewById(android.R.id.content));
       
        TabHost tabHost = getTabHost();

        // Each tab's content is the ListView with that id in friends_tabs, so the adapters below
        // fill the same views the tabs show.
        tabHost.addTab(tabHost.newTabSpec("friends").setIndicator("Friends").setContent(R.id.lst_friends));
        tabHost.addTab(tabHost.newTabSpec("listed_friends").setIndicator("Listed Friends").setContent(R.id.lst_listed_friends));
     
        tabHost.setCurrentTab(0);
        
        listFriends=(ListView)findViewById(R.id.lst_friends);
        adapter=new LazyAdapter(this, LazyAdapter.TYPE_FRIENDS);
        listFriends.setAdapter(adapter);
          
        listListedFriends=(ListView)findViewById(R.id.lst_listed_friends);
        listedAdapter=new LazyAdapter(this, LazyAdapter.TYPE_LISTED_FRIENDS);
        listListedFriends.setAdapter(listedAdapter);


			// Only the friends adapter's imageLoader cache is cleared; notifyDataSetChanged then
			// asks its list to redraw the rows.
			adapter.imageLoader.clearCache();
            adapter.notifyDataSetChanged();
			

       
    }
	
	/**
	 * Performs the same cache clear and redraw of the friends list on click.
	 */
	public View.OnClickListener listener = new View.OnClickListener() 
	{
	    @Override
	    public void onClick(View v) 
	    {
	        adapter.imageLoader.clearCache();
	        adapter.notifyDataSetChanged();
	    }
	};
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Writes s at info level under the GOGA tag.
	 */
	public static void log(String s)
	{
		Log.i("GOGA",s);
	}
}
