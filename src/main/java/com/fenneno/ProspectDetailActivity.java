/*
 * Shows the prospect held in AppCache.selectedProspect as editable fields and saves the edited
 * values. onCreate fills the fields from that shared prospect, so it must be set before this
 * screen starts. The save handler copies the fields into a new Prospects object. With a network it
 * posts that object on a background thread and reports the result in an alert; otherwise it stores
 * it locally as unsynced and closes the screen.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fenneno.Objects.Prospects;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;

import org.json.JSONObject;

public class ProspectDetailActivity extends Activity {

	private EditText prosId, fname, lname,city,state,company,phone;
	private ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prospect_detail);
		MyFontHandler.setTextSizeForViewGroup((ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content));
		
		prosId = (EditText)findViewById(R.id.prospectNoET);
		fname = (EditText)findViewById(R.id.fnameET);
		lname = (EditText)findViewById(R.id.lnameET);
		city = (EditText)findViewById(R.id.cityET);
		state = (EditText)findViewById(R.id.stateET);
		company = (EditText)findViewById(R.id.companyET);
		phone = (EditText)findViewById(R.id.phoneET);
		
		prosId.setText(AppCache.selectedProspect.getProspectId());
		fname.setText(AppCache.selectedProspect.getFirstName());
		lname.setText(AppCache.selectedProspect.getLastName());
		city.setText(AppCache.selectedProspect.getCity());
		state.setText(AppCache.selectedProspect.getState());
		company.setText(AppCache.selectedProspect.getCompany());
		phone.setText(AppCache.selectedProspect.getPhone());
		
	}

	public void prospectSaveHandler(View v){
		
		// Built fresh from the form, so AppCache.selectedProspect itself is not changed; final so
		// the background thread can read it.
		final Prospects pros = new Prospects();
		pros.setFirstName(fname.getText().toString());
		pros.setLastName(lname.getText().toString());
		pros.setCity(city.getText().toString());
		pros.setState(state.getText().toString());
		pros.setCompany(company.getText().toString());
		pros.setPhone(phone.getText().toString());
		pros.setProspectId(prosId.getText().toString());
		// if the network is available post to the server, otherwise only save locally
		
		if(Utils.isNetworkOn(this)){
			
			// Both the success and error paths dismiss this dialog on the UI thread, so the
			// progress spinner stays up until the post ends.
			dialog = ProgressDialog.show(ProspectDetailActivity.this, "Posting client", "Please wait...");
			Thread t = new Thread(){
				
				String responseMsg = "";
				@Override
				public void run(){
					FennenoServer server = new FennenoServer();
					try{
					String response = server.postProspect(pros);
					
						JSONObject json = new JSONObject(response);
						// A status that is neither "success" nor "failure" leaves the message
						// empty; either way the raw status string becomes the alert title.
						final String result = json.getString("status");
						if(result.equalsIgnoreCase("failure")){
							responseMsg = json.getString("msg");
						}else if(result.equalsIgnoreCase("success")){
							responseMsg = "Operation completed successfully.";
						}
							final String mesg = responseMsg;
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									dialog.dismiss();
									AlertDialog.Builder alert = new AlertDialog.Builder(ProspectDetailActivity.this);
									alert.setTitle(result);
									alert.setMessage(mesg);
									alert.setNeutralButton("OK", new DialogInterface.OnClickListener(){
	
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									alert.create().show();
								}
							});
					
					}catch(Exception e){
						e.printStackTrace();
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
									dialog.dismiss();
									AlertDialog.Builder alert = new AlertDialog.Builder(ProspectDetailActivity.this);
									alert.setTitle("Error");
									alert.setMessage("There is some problem. Please try again.");
									alert.setNeutralButton("OK", new DialogInterface.OnClickListener(){
	
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									alert.create().show();
								}
							
						});
					}
						
				}
			};t.start();
			
		}else{
			
			// Offline saves carry sync "0"; the online path neither saves locally nor finishes the
			// screen.
			pros.setSync("0");
			GoggagaActivity.db.open();
			GoggagaActivity.db.saveProspect(pros);
			GoggagaActivity.db.close();
			Toast.makeText(this, "Prospect updated successfully!", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
	}
	
	
}
