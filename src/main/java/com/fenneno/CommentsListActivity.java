/*
 * Shows the comments stored for the prospect held in AppCache.selectedProspect as a simple list,
 * read once from GoggagaActivity.db in onCreate. Tapping a row repeats that comment's text in a
 * toast.
 */
package com.fenneno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenneno.Objects.Comments;
import com.fenneno.util.AppCache;

import java.util.Vector;

public class CommentsListActivity extends Activity implements AdapterView.OnItemClickListener
{

	public ListView commentsListView;
	Vector commentsList=new Vector();
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_list);

		MyFontHandler.setTextSizeForViewGroup((ViewGroup)this.getWindow().getDecorView().findViewById(android.R.id.content));
		GoggagaActivity.db.open();
		
		try
		{
			// A failed read is only logged. That leaves commentsList as the empty Vector from its
			// initializer, so the empty-list branch below then closes the screen.
			commentsList = GoggagaActivity.db.getComments(AppCache.selectedProspect.getProspectId());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		GoggagaActivity.db.close();
		commentsListView = (ListView) findViewById(R.id.commentsList);
		commentsListView.setOnItemClickListener(this);
		
		// The strings array keeps the same order as commentsList, so a list position maps straight
		// back to its Comments object in onItemClick.
		String[] comments = new String[commentsList.size()];
		
		for(int i=0;i<commentsList.size();i++)
		{
			comments[i] = ((Comments)commentsList.get(i)).getComments();
		}
		
		if(comments.length < 1)
		{
			Toast.makeText(this, "No comments found!", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
		ArrayAdapter adapter=new ArrayAdapter(this, android.R.layout.simple_list_item_1, comments);
		commentsListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Toast.makeText(this, ((Comments)commentsList.get(position)).getComments(), Toast.LENGTH_SHORT).show();		
	}
	
}
