/*
 * Records one business expense entered in a form, either on the server or, without a network, in
 * the local database. The item comes from AppCache.selectedExpItem, chosen on the Level0 screen
 * that itemClickedHandler opens. onResume shows that item's name and be_saveHandler takes its
 * categoryId, so it must be set before this screen resumes. Calculator recomputes the net amount
 * from the tax, price and quantity fields whenever the net amount field gains or loses focus.
 * Saving either posts on a background thread and shows the server's status in a dialog, or stores
 * the expense locally with isSynchronized 0.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenneno.Objects.Expense;
import com.fenneno.levels.Level0;
import com.fenneno.util.AppCache;
import com.fenneno.util.Calculator;
import com.fenneno.util.FennenoServer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONObject;

public class BusinessExpenseActivity extends Activity{

	
	private int mYear;
	private int mMonth;
	private int mDay;
	private EditText mDateET;
	private EditText mItemET;
	private EditText mNetAmountET;
	private EditText mStateET;
	private EditText mFedET;
	private EditText mOtherET;
	private EditText mPriceET;
	private EditText mQuantityET;
	private EditText mCommentET;
	private Spinner spinner;
	private ProgressDialog dialog;

	static final int DATE_DIALOG_ID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared AppCache.finish flag whenever this screen is created; onResume does
		// the same each time the screen comes back to the front.
		AppCache.finish = false;
		
		setContentView(R.layout.business_expense);
		
		//Setting font size for all elements in main container
		MyFontHandler.setTextSizeForViewGroup((ViewGroup)this.getWindow().getDecorView().findViewById(android.R.id.content));
		
		// get the current date
		updateDateDisplay();
		
		// Spinner initialize and set adapter
		spinner = (Spinner) findViewById(R.id.be_paidWithSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.paid_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		mItemET = (EditText) findViewById(R.id.be_itemET);
		
		mNetAmountET = (EditText) findViewById(R.id.be_netAmountET);
		
		mStateET = (EditText) findViewById(R.id.be_stateTaxET);
		mFedET = (EditText) findViewById(R.id.be_fedTaxET);
		mOtherET = (EditText) findViewById(R.id.be_otherTaxET);
		mPriceET = (EditText) findViewById(R.id.be_priceET);
		mQuantityET = (EditText) findViewById(R.id.be_quantityET);
		mCommentET = (EditText) findViewById(R.id.be_commentsET);
		
		mNetAmountET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {								
				// Runs on both gaining and losing focus. Passing the result through BigDecimal
				// keeps exponent notation out of the field; for example, a value printed as 1.0E7
				// is shown as 10000000.
				mNetAmountET.setText(new BigDecimal("" + Calculator.calculateSBExpenseNetAmount(
														mStateET.getText().toString(),
														mOtherET.getText().toString(),
														mFedET.getText().toString(),
														mPriceET.getText().toString(),
														mQuantityET.getText().toString())).toPlainString());
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, including back from Level0, so the item name shows
		// the latest choice in AppCache.selectedExpItem, which must not be null here.
		super.onResume();
		
		AppCache.finish = false;
		
		//Displaying item name
		mItemET.setText(AppCache.selectedExpItem.getCategoryName());
	}	

	/**
	 * Initializing date with current date
	 */
	private void updateDateDisplay() {
		 // Get current date from calender
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DATE);
        
        mDateET = (EditText) findViewById(R.id.be_dateET);
        // Calendar.DATE is the day of the month, and the text reads month-day-year with a trailing
        // space; for example, month index 2 and day 5 give 3-5- followed by the year.
        mDateET.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
                    .append(mMonth + 1).append("-")
                    .append(mDay).append("-")
                    .append(mYear).append(" "));		
	}

	/**
	 * Save business expense transaction 
	 * @param view
	 */
	public void be_saveHandler(View view) {
		// The expense id is left empty and the type fixed at 3. The form values are read back
		// through their views, and isSynchronized 0 goes with the local copy when there is no
		// network.
		final Expense exp = new Expense();
		exp.setExpenseId("");
		exp.setExpenseType(3);
		exp.setExpenseDate(((EditText) findViewById(R.id.be_dateET)).getText().toString());
		exp.setItemId(AppCache.selectedExpItem.categoryId);
		exp.setStateTax(((EditText) findViewById(R.id.be_stateTaxET)).getText().toString());
		exp.setFedTax(((EditText) findViewById(R.id.be_fedTaxET)).getText().toString());
		exp.setOtherTax(((EditText) findViewById(R.id.be_otherTaxET)).getText().toString());
		exp.setPaidWith(((Spinner) findViewById(R.id.be_paidWithSpinner)).getSelectedItem().toString());
		exp.setPrice(((EditText) findViewById(R.id.be_priceET)).getText().toString());
		exp.setQuantity(((EditText) findViewById(R.id.be_quantityET)).getText().toString());
		// The net amount is taken as it stands in the field: the last value Calculator wrote, or
		// whatever the user typed after that.
		exp.setNetAmount(((EditText) findViewById(R.id.be_netAmountET)).getText().toString());
		exp.setComments(((EditText) findViewById(R.id.be_commentsET)).getText().toString());
		exp.setIsSynchronized(0);
		
		if(Utils.isNetworkOn(this))
		{
			// The progress dialog is kept in the field so the worker can dismiss it from the UI
			// thread whichever way the post ends.
			dialog = ProgressDialog.show(this, "Posting expense", "Please wait...");
			new Thread()
			{
				public void run()
				{
					FennenoServer svr = new FennenoServer();
					try {
						//Posting expense to server
						String res = svr.postExpense(exp);
						
						String result = "";
						String mesg = "";
						// A reply that is not JSON, or that lacks status, throws here and ends in
						// the generic error dialog below, as does a failure reply without msg. A
						// status other than failure or success leaves the message empty.
						JSONObject jsonObj = new JSONObject(res);
						result = jsonObj.getString("status");
						
						//Getting result of operation
						if(result.equalsIgnoreCase("failure"))
						{
							mesg = jsonObj.getString("msg");
						}
						else if(result.equalsIgnoreCase("success"))
						{
							mesg = "Operation completed successfully.";
						}
						
						final String resFinal = result;
						final String mesgFinal = mesg;
						// Dialogs must be built on the UI thread, so the worker hands this off
						// through runOnUiThread.
						BusinessExpenseActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {								
								dialog.dismiss();
								
								//Alert the user with the result of operation and clear inputs on OK once saved
								AlertDialog.Builder alert = new AlertDialog.Builder(BusinessExpenseActivity.this);
								alert.setTitle(resFinal);
								alert.setMessage(mesgFinal);
								alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// a failed post keeps the typed values for another try
										if(!resFinal.equalsIgnoreCase("success"))
											return;

										//Clear UI elements
										mItemET.setText("");
										mNetAmountET.setText("");
										mStateET.setText("");
										mFedET.setText("");
										mOtherET.setText("");
										mPriceET.setText("");
										mQuantityET.setText("");
										mCommentET.setText("");
										// Resets the payment choice to its first entry. The item
										// name cleared above is shown again from
										// AppCache.selectedExpItem the next time onResume runs.
										spinner.setSelection(0);	
										
										// This dialog is the listener's parameter, the alert
										// itself, not the progress dialog field it shadows.
										dialog.dismiss();
									}
								});
								AlertDialog alertDig = alert.create();
								alertDig.show();
							}
						});
					} 
					catch (Exception e) 
					{
						// Any exception from the post or the JSON parsing ends here with a generic
						// retry message, and the form keeps its values.
						e.printStackTrace();
						BusinessExpenseActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {								
								dialog.dismiss();
								AlertDialog.Builder alert = new AlertDialog.Builder(BusinessExpenseActivity.this);
								alert.setTitle("Error");
								alert.setMessage("There is some problem. Please try again.");
								alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								AlertDialog alertDig = alert.create();
								alertDig.show();
							}
						});
					}
				}
			}.start();
		}
		else
		{
			// If the local save throws, the activity stays open and says the expense was not saved.
			try
			{
				//Save expense to local database for further synchronization
				GoggagaActivity.db.open();
				// The screen closes only after this save returns.
				GoggagaActivity.db.saveExpense(exp);
				GoggagaActivity.db.close();
				
				Toast.makeText(this, "Business Expense Saved.", Toast.LENGTH_SHORT).show();
				
				finish();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, "Business Expense not saved.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	public void itemClickedHandler(View view)
	{
		// The shared AppCache.parentId is set to root before the query and stays set after Level0
		// starts.
		AppCache.parentId = "root";
		GoggagaActivity.db.open();
		Vector itemList = GoggagaActivity.db.getExpenseCats(AppCache.parentId);	
		GoggagaActivity.db.close();
		
		// With no root categories, the user stays on this screen with a toast instead of going to
		// Level0.
		if(itemList.size() < 1)
		{
			Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent mIntent = new Intent(this, Level0.class);
		startActivity(mIntent);	
	}
	public void dateHandler(View view)
	{
	}
	
}
