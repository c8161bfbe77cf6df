/*
 * Offers four actions on the prospect in AppCache.selectedProspect: edit it, convert it to a
 * client, list its comments or add one. The context passed in must be an Activity, because the
 * convert path casts it to post back to the UI thread. Convert calls the server off the UI thread.
 * When the answer is not "error", it replaces the local prospect with a new unsynced client that
 * carries the returned id.
 */
package com.fenneno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.fenneno.Objects.Client;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;

public class ProspectsDialog extends Dialog implements android.view.View.OnClickListener ,
										   android.content.DialogInterface.OnDismissListener {

	Context myContext = null;
	Button updateBtn = null;
	Button convertBtn = null;
	Button commentsBtn = null;
	Button addCommentsBtn = null;
	
	public ProspectsDialog(){
		super(null,0);
	}
	public ProspectsDialog(Context ctx){
		super(ctx);
		
		myContext = ctx;
		this.setTitle("Select an Option");
		setContentView(R.layout.prospects_dialog);
		MyFontHandler.setTextSizeForViewGroup((ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content));
		convertBtn = (Button)findViewById(R.id.convertBtn);
		convertBtn.setOnClickListener(this);
		
		commentsBtn = (Button)findViewById(R.id.commentsBtn);
		commentsBtn.setOnClickListener(this);
		
		addCommentsBtn = (Button)findViewById(R.id.addCommentsBtn);
		addCommentsBtn.setOnClickListener(this);
		
		updateBtn = (Button)findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(this);
	
	}
	
	@Override
	public void onClick(View view) {
		// Each branch compares the clicked view by identity with the buttons found in the
		// constructor.
		if(view == updateBtn){
			
			dismiss();
			Intent intent = new Intent(myContext,ProspectDetailActivity.class);
			myContext.startActivity(intent);
			
			// Marks the coming prospect save as an update; the add handler in ProspectsActivity
			// sets 0 instead.
			AppCache.updateProspect = 1;
		}
		if(view == convertBtn){
			
			// The server is called on its own thread and its answer is handled on the UI thread.
			new Thread(){
				public void run(){
			FennenoServer server = new FennenoServer();
			String answer = "error";
			try{
			// A call that throws counts as "error" too.
			answer = server.convertToClient(AppCache.selectedProspect);
			}catch(Exception e){
				e.printStackTrace();
			}
			final String clientId = answer;
			((Activity) myContext).runOnUiThread(new Runnable(){
				public void run(){
			try{
			// Any other answer is taken as the new client id, so an answer of "1234" becomes
			// client.clientId.
			if(!clientId.equalsIgnoreCase("error")){
				
				dismiss();
				Toast.makeText(myContext, "Converted to Client successfully!", Toast.LENGTH_SHORT).show();
				// The local prospect is removed, and a client with the same name, city, state,
				// company and phone is inserted in its place.
				GoggagaActivity.db.open();
				GoggagaActivity.db.deleteProspect(AppCache.selectedProspect);
				Client client = new Client(); 
				client.clientId = clientId;
				client.firstName = AppCache.selectedProspect.firstName;
				client.lastName = AppCache.selectedProspect.lastName;
				client.city = AppCache.selectedProspect.city;
				client.state = AppCache.selectedProspect.state;
				client.company = AppCache.selectedProspect.company;
				client.phone = AppCache.selectedProspect.phone;
				
				// isSynchronized "0" stores the new client as not yet synchronized; localAdded is
				// also set to "0".
				client.isSynchronized = "0";
				client.localAdded = "0";
				
				// saveClient inserts only outside client update mode, which a client tapped before leaves on
				AppCache.updateClient = 0;
				GoggagaActivity.db.saveClient(client);
				GoggagaActivity.db.close();
				}else{
					Toast.makeText(myContext, "Try later.", Toast.LENGTH_SHORT).show();
					
				}
			}catch(Exception e){
				e.printStackTrace();
			
			}
				}
			});
				}
			}.start();
		}
		
		if(view == commentsBtn){
			dismiss();
			Intent intent = new Intent(myContext,CommentsListActivity.class);
			myContext.startActivity(intent);
			
		}
		
		if(view == addCommentsBtn){
			dismiss();
			Intent intent = new Intent(myContext,CommentsActivity.class);
			myContext.startActivity(intent);
			
		}
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		
	}
	
}
