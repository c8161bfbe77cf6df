/*
 * Shows a summary report for AppCache.userId fetched from FennenoServer. onCreate binds the eleven
 * TextViews and calls getDashboard, which fetches on a background thread while a progress dialog
 * is shown, then switches to the UI thread to fill the views. The dash field carries the result
 * between the two threads. When dash is still null at that point, an alert reports that no data is
 * available and closes the screen.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.fenneno.util.AppCache;
import com.fenneno.util.DashboardData;
import com.fenneno.util.FennenoServer;

public class DashboardActivity extends Activity {

	private TextView totalrevTV,totalexpTV,profitlossTV,creditgivenTV,inventoryinTV,inventoryoutTV,invtryprofitlossTV,newclientsTV,newprpctsTV,
	totalprpctsvalTV,totalqntyTV;
	private ProgressDialog dialog;
	DashboardData dash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		

		totalrevTV=(TextView) findViewById(R.id.totalrevTV);
		totalexpTV=(TextView) findViewById(R.id.totalexpTV);
		profitlossTV=(TextView) findViewById(R.id.profitlossTV);
		creditgivenTV=(TextView) findViewById(R.id.creditgivenTV);
		inventoryinTV=(TextView) findViewById(R.id.inventoryinTV);
		inventoryoutTV=(TextView) findViewById(R.id.inventoryoutTV);
		invtryprofitlossTV=(TextView) findViewById(R.id.invtryprofitlossTV);
		newclientsTV=(TextView) findViewById(R.id.newclientsTV);
		newprpctsTV=(TextView) findViewById(R.id.newprpctsTV);
		totalprpctsvalTV=(TextView) findViewById(R.id.totalprpctsvalTV);
		totalqntyTV=(TextView) findViewById(R.id.totalqntyTV);
		
		getDashboard();
	}
	public void getDashboard()
	{
		// Without a network nothing is fetched and no dialog appears, so the fields keep their
		// layout text.
		if (Utils.isNetworkOn(this))
		{
			
			dialog = ProgressDialog.show(this, "Importing report", "Please wait...");
			
			new Thread(new Runnable() {
				public void run()
				{
					try
					{
						FennenoServer server=new FennenoServer();
						
						// An exception here is only printed, which leaves dash null so the UI step
						// below shows the no-report alert.
						dash=server.getDashboardData(AppCache.userId);
						Log.e("dash", ""+dash);
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					// Views may only be changed on the UI thread, so the fetched values are
					// applied through runOnUiThread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run()
						{
							if(dash!=null)
							{
								totalrevTV.setText(dash.getTotalrevenue_before_discount());	
								totalexpTV.setText(dash.getTotal_expenses());	
								profitlossTV.setText(dash.getNet_revenue());	
								creditgivenTV.setText(dash.getTotal_credit_given());	
								inventoryinTV.setText(dash.getTotal_inventory_in());	
								inventoryoutTV.setText(dash.getTotal_inventory_out());	
								invtryprofitlossTV.setText(dash.getTotal_profit_loss());	
								newclientsTV.setText(dash.getTotal_clients());	
								newprpctsTV.setText(dash.getTotal_prospcts());	
								totalprpctsvalTV.setText(dash.getNetprospct_income());	
								totalqntyTV.setText(dash.getTotal_qunty());	
							}
							
							// This dismisses the progress dialog field; the local builder declared
							// below with the same name shadows it only inside its own block.
							if(dialog!=null)
							dialog.dismiss();
							
							if(dash==null)
							{
								AlertDialog.Builder dialog = new AlertDialog.Builder(DashboardActivity.this);
								dialog.setTitle("Daily Report");
								dialog.setMessage("No report available!");
								dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										// With nothing to show, OK also closes the activity,
										// returning the user to the previous screen.
										finish();
									}
								});
								
								dialog.create().show();
							}
						}
					});
					
				}
			}).start();
				
			
		
		}
	}
}
