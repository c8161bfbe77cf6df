/*
 * Collects one future revenue entry from a form. The date comes from the device clock, the item
 * name from AppCache.selectedRevItem, and the net income field is recomputed from the four tax
 * fields whenever that field gains or loses focus. fr_saveHandler builds a Revenue of type 2 from
 * the fields and the selected item. With a network it posts the Revenue on a background thread and
 * reports the server's status in a dialog; otherwise it stores it through the shared
 * GoggagaActivity.db and closes the screen. itemClickedHandler opens the category picker only when
 * root revenue categories exist locally.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fenneno.Objects.Revenue;
import com.fenneno.levels.Level0;
import com.fenneno.util.AppCache;
import com.fenneno.util.Calculator;
import com.fenneno.util.FennenoServer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONObject;

public class FutureRevenueActivity extends Activity {
	private EditText dateET=null;
	private EditText itemET=null;
	private EditText netIncomeET=null;
	private EditText stateET=null;
	private EditText fedET=null;
	private EditText otherET=null;
	private EditText incomeET=null;
	private EditText commentET=null;
	
	 /**
	  * Today's date parts, set in updateDateDisplay; mMonth keeps Calendar's 0-based month.
	  */
	 private int mYear;
	    private int mMonth;
	    private int mDay;

	    static final int DATE_DIALOG_ID = 0;

	    
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    AppCache.finish=false;
	    setContentView(R.layout.future_revenue);
	    MyFontHandler.setTextSizeForViewGroup((ViewGroup) this.getWindow()
				.getDecorView().findViewById(android.R.id.content));
	    
	    // updateDateDisplay looks up the date field itself, so it needs only setContentView to
	    // have run before it.
	    updateDateDisplay();
	    itemET=(EditText)findViewById(R.id.fr_itemET);
	    netIncomeET=(EditText)findViewById(R.id.fr_netIncomeET);
	    stateET=(EditText)findViewById(R.id.fr_stateTaxET);
	    fedET=(EditText)findViewById(R.id.fr_fedTaxET);
	    otherET=(EditText)findViewById(R.id.fr_otherTaxET);
	    incomeET=(EditText)findViewById(R.id.fr_incomeTaxET);
	    commentET=(EditText)findViewById(R.id.fr_commentsET);

	    // The listener fires both when the field gains focus and when it loses it, and each time
	    // it overwrites whatever the user typed.
	    netIncomeET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Arguments go in the order state, other, fed, income. The result is passed
				// through BigDecimal and toPlainString, so a value that prints in exponent form,
				// such as 1.0E7, is shown as 10000000.
				netIncomeET.setText(new BigDecimal(Calculator.calculateFutureRevenueNetIncome(stateET.getText().toString(), otherET.getText().toString(), fedET.getText().toString(), incomeET.getText().toString())+"").toPlainString());
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppCache.finish=false;
		// The item name is read again on every resume, so a category chosen on the picker screen
		// appears here on return. AppCache.selectedRevItem must be non-null by then.
		itemET.setText(AppCache.selectedRevItem.getCategoryName());
	}
	
	

	    
	    private void updateDateDisplay() {
	    	   Calendar c = Calendar.getInstance();
		        mYear = c.get(Calendar.YEAR);
		        mMonth = c.get(Calendar.MONTH);
		        mDay = c.get(Calendar.DAY_OF_MONTH);
		        
		        dateET=(EditText)findViewById(R.id.fr_dateET);
				// The date is written as month-day-year plus a trailing space; for example,
				// Calendar month 0 and day 9 give "1-9-", then the year and a space.
				dateET.setText(new StringBuilder()
		                // Month is 0 based so add 1
		    	 		.append(mMonth + 1).append("-")
		    			.append(mDay).append("-")
		    			.append(mYear).append(" "));
	    }
	 
	   
		
	    private ProgressDialog dialog;
	    
	    /**
	     * The revenue id is left empty and the synchronized flag is 0. Item id and state and
	     * federal percentages come from AppCache.selectedRevItem, and every text field is stored
	     * exactly as typed.
	     */
	    public void fr_saveHandler(View v){
	    	final Revenue rev=new Revenue();
			rev.setRevenueId("");
			rev.setRevenueType(2);
			rev.setItemId(AppCache.selectedRevItem.categoryId);
			rev.setStatePert(AppCache.selectedRevItem.statePert);
			rev.setFedPert(AppCache.selectedRevItem.fedPert);

			EditText et=(EditText)findViewById(R.id.fr_dateET);
			rev.setRevenueDate(et.getText().toString());
		
			et=(EditText)findViewById(R.id.fr_stateTaxET);
			rev.setStateTax(et.getText().toString());
			
			et=(EditText)findViewById(R.id.fr_fedTaxET);
			rev.setFedTax(et.getText().toString());
			
			et=(EditText)findViewById(R.id.fr_otherTaxET);
			rev.setOtherTax(et.getText().toString());
			
			et=(EditText)findViewById(R.id.fr_incomeTaxET);
			rev.setIncomeTax(et.getText().toString());
			
			et=(EditText)findViewById(R.id.fr_netIncomeET);
			rev.setNetIncome(et.getText().toString());
			
			et=(EditText)findViewById(R.id.fr_commentsET);
			rev.setComments(et.getText().toString());
			rev.setIsSynchronized(0);
	    	
			if(Utils.isNetworkOn(this)){
				// The dialog is kept in a field because the UI-thread runnables posted from the
				// worker thread dismiss it.
				dialog=ProgressDialog.show(this, "Posting revenue", "Please wait...");
				Thread t=new Thread(){
					public void run(){
						String msg="";
						FennenoServer server=new FennenoServer();
						try {
							String reply=server.postRevenue(rev);
							JSONObject jobj=new JSONObject(reply);
							final String result=jobj.getString("status");
							// A status other than failure or success leaves msg empty, and the
							// dialog title always shows the raw status text.
							if(result.equalsIgnoreCase("failure")){
								msg=jobj.getString("msg");
							}else if(result.equalsIgnoreCase("success")){
								msg="Operation completed successfully.";
							}
							// The message is copied into a final local so that the UI runnable can
							// read it.
							final String mesg=msg;
							runOnUiThread(new Runnable() {
								
								public void run() {
									dialog.dismiss();
									AlertDialog.Builder builder=new AlertDialog.Builder(FutureRevenueActivity.this);
									builder.setTitle(result);
									builder.setMessage(mesg);
									builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											// A failed post keeps the typed values for another try.
											if(!result.equalsIgnoreCase("success"))
												return;
											// Only the item, amount and comment fields are
											// cleared; the date stays for the next entry.
											itemET.setText("");
											netIncomeET.setText("");
											stateET.setText("");
											fedET.setText("");
											otherET.setText("");
											incomeET.setText("");
											commentET.setText("");
											dialog.dismiss();
										}
									});
									AlertDialog ad=builder.create();
									ad.show();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception lands here, including a reply that is not JSON or has
							// no "status" key. It only shows a generic error, and the fields are
							// kept.
							runOnUiThread(new Runnable() {
								
								public void run() {
									dialog.dismiss();
									AlertDialog.Builder builder=new AlertDialog.Builder(FutureRevenueActivity.this);
									builder.setTitle("Error");
									builder.setMessage("There is some problem. Please try again.");
									builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									AlertDialog ad=builder.create();
									ad.show();
								}
							});
						}
						
					}
				};
				t.start();
			}else{
				// In the offline path the screen closes only after a successful save. If the save
				// fails, the database is closed and the screen stays open with no message.
				try {
					GoggagaActivity.db.open();
					GoggagaActivity.db.saveRevenue(rev);
					GoggagaActivity.db.close();
					Toast.makeText(this, "Future Revenue Saved.", Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					GoggagaActivity.db.close();
				}
			}
	    }
	    
	    public void dateHandler(View v){
	    	
	    }
	    
	    public void itemClickedHandler(View v){
	    	// AppCache.parentId is set to "root" before the query, and it stays set when the
	    	// picker screen starts.
	    	AppCache.parentId="root";
			Vector items=null;
			GoggagaActivity.db.open();
			items=GoggagaActivity.db.getRevenueCats(AppCache.parentId);
			GoggagaActivity.db.close();
			// The picker opens only when at least one root category is stored locally.
			if(items.size()<1){
				Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i=new Intent(this, Level0.class);
			startActivity(i);
	    }
}
