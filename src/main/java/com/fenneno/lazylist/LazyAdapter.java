/*
 * Shows friends from the local database as list rows, each with a full name and a profile picture.
 * The constructor stores the type flag and fills the list at once through loadList, so the list is
 * ready before the first getCount call. getCount and getView then read that same list by position,
 * and the image loader fills each row's ImageView from the friend's picture value.
 */
package com.fenneno.lazylist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneno.MyFontHandler;
import com.fenneno.Objects.Friend;
import com.fenneno.R;
import com.fenneno.db.MyDBAdapter;

import java.util.Vector;

public class LazyAdapter extends BaseAdapter {
	
	private Activity activity;
	
	public final static int TYPE_FRIENDS = 1;
	public final static int TYPE_LISTED_FRIENDS = 2;
	
	public int currentType;
	
    /**
     * Static, so all adapters share one inflater; each new adapter replaces it with one from its
     * own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    
    Vector<Friend> list;
    
    public LazyAdapter(Activity a, int type) {
        activity = a;
    	
        currentType = type;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        loadList();
    }
    
    /**
     * Rebuilds the list from a fresh database read. TYPE_FRIENDS keeps friends whose viewComments
     * is "False" and TYPE_LISTED_FRIENDS keeps "True", both ignoring case. Any other type, or any
     * other viewComments value, leaves a friend out, so an unknown type gives an empty list.
     */
    public void loadList() {
	    	MyDBAdapter dbAdapt = new MyDBAdapter(activity);
	    	dbAdapt.open();
	    	Vector<Friend> friends = dbAdapt.getFriends();
	    	int i;
	    	list = new Vector<Friend>();
	    	for(i=0;i<friends.size();i++) {
	    		Friend friend = friends.elementAt(i);
	    		if(currentType == TYPE_FRIENDS && friend.viewComments.equalsIgnoreCase("False")) {
	    			list.add(friend);
	    		} else if(currentType == TYPE_LISTED_FRIENDS && friend.viewComments.equalsIgnoreCase("True")) {
	    			list.add(friend);
	    		}
	    	}
	    	dbAdapt.close();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        // A recycled row is reused as is; only a missing row is inflated.
        if(convertView==null) {
        	row = inflater.inflate(R.layout.item, null);
        }
        
        TextView text=(TextView)row.findViewById(R.id.text);
        ImageView image=(ImageView)row.findViewById(R.id.image);
        
        Friend friend = list.elementAt(position);
        
        // A first name "Ana" and last name "Lee" give the text "Ana Lee".
        text.setText(friend.getFirstName() + " " +friend.getLastName());
        text.setTextSize(MyFontHandler.fontSize);
        imageLoader.DisplayImage(friend.getprofilepicture(), image);
        return row;
    }
}
