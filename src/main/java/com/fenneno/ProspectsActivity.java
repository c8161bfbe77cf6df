/*
 * Lists every locally stored prospect as one line made of first name, last name, state and
 * company, and opens an option dialog for the tapped one. onCreate and onResume both reload the
 * list from the database, so returning from an edit or convert screen shows fresh data. A tap
 * stores the chosen prospect in AppCache.selectedProspect, which the dialog and the screens it
 * opens read.
 */
package com.fenneno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenneno.Objects.Prospects;
import com.fenneno.util.AppCache;

import java.util.Vector;

public class ProspectsActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Kept in the same order as the adapter's rows, which lets onItemClick index it directly by
	 * row position.
	 */
	Vector prosList = null;
	ListView prospectListView;
	ProspectsDialog prosDialog;
	MyListAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prospects);
		MyFontHandler.setTextSizeForViewGroup((ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content));
		
		GoggagaActivity.db.open();
		try {
			prosList = GoggagaActivity.db.getProspects();
		} catch (Exception e) {
			e.printStackTrace();
			GoggagaActivity.db.close();
		}
		GoggagaActivity.db.close();
		
		prospectListView = (ListView)findViewById(R.id.prospectList);
		prospectListView.setOnItemClickListener(this);

		Vector prosListModified = new Vector();
		// onResume runs right after onCreate and rebuilds this adapter from a fresh query.
		for (int i = 0; i < prosList.size(); i++) {
			Prospects pros = (Prospects)prosList.get(i);
			String prosName = pros.getFirstName() + " " +pros.getLastName() + " " +
			pros.getState() + " " + pros.getCompany();
			prosListModified.addElement(prosName);
		}
		
		adapter = new MyListAdapter(this, prosListModified);
		prospectListView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("ON RESUME::::::::::::PROSPECTS ACTIVITY");
		GoggagaActivity.db.open();
		try {
			prosList = GoggagaActivity.db.getProspects();
		} catch (Exception e) {
			e.printStackTrace();
			GoggagaActivity.db.close();
		}
		GoggagaActivity.db.close();
		
		prospectListView = (ListView)findViewById(R.id.prospectList);
		prospectListView.setOnItemClickListener(this);
		
		    Vector prospectsListModified = new Vector();
			for (int i = 0; i < prosList.size(); i++) {
				Prospects prospect = (Prospects)prosList.get(i);
				String name = prospect.getFirstName() + " " + prospect.getLastName() 
				 + " " +  prospect.getState() + " " + prospect.getCompany();
				prospectsListModified.addElement(name);
				
			}
			
			// Only onResume closes the screen on an empty list, after showing a toast.
			if(prospectsListModified.size()<1){
				Toast.makeText(this, "No prospects found.", Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}
			adapter = new MyListAdapter(this, prospectsListModified);
			prospectListView.setAdapter(adapter);
	}
	public void addProspectHandler(View v){
		// the form reads selectedProspect: an empty one, not the prospect tapped last
		AppCache.selectedProspect = new Prospects();
		Intent newProspectIntent = new Intent(this,ProspectDetailActivity.class);
		startActivity(newProspectIntent); 
		
		//add flag that it is new
		AppCache.updateProspect = 0;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {
		//open prospects dialog
		Prospects pros = (Prospects)prosList.get(index);
		// Shared with ProspectsDialog and the screens it opens, which all act on this prospect.
		AppCache.selectedProspect = pros;
		prosDialog = new ProspectsDialog(this);
		prosDialog.setTitle("Select an option");
		prosDialog.show();
		
	}
	
}
