/*
 * Records a future expense (expense type 2) from a form. onCreate fills the date with today and
 * the paid-with choices, and recalculates the net amount whenever that field's focus changes.
 * onResume copies the chosen item's category name from AppCache.selectedExpItem. fe_saveHandler
 * posts the expense to FennenoServer on a background thread when a network is present, otherwise
 * it saves the expense in GoggagaActivity.db. itemClickedHandler opens Level0 for choosing the
 * item.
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

public class FutureExpenseActivity extends Activity {

	private ProgressDialog dialog;
	static final int DATE_DIALOG_ID = 0;

	private int mYear;
	private int mMonth;
	private int mDay;

	private EditText dateET = null;
	private EditText itemET = null;
	private EditText netAmountET = null;
	private EditText stateET = null;
	private EditText fedET = null;
	private EditText otherET = null;
	private EditText priceET = null;
	private EditText quantityET = null;
	private EditText commentET = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// AppCache.finish is cleared here and again in onResume, each time this screen starts or
		// returns to the front.
		AppCache.finish=false;
		setContentView(R.layout.future_expense);
		
		MyFontHandler.setTextSizeForViewGroup((ViewGroup)this.getWindow().getDecorView().findViewById(android.R.id.content));
		
		updateDateDisplay();
		Spinner paidWithSpinner = (Spinner) findViewById(R.id.fe_paidWithSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.paid_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paidWithSpinner.setAdapter(adapter);

		itemET = (EditText) findViewById(R.id.fe_itemET);
		netAmountET = (EditText) findViewById(R.id.fe_netAmountET);
		stateET = (EditText) findViewById(R.id.fe_stateTaxET);
		fedET = (EditText) findViewById(R.id.fe_fedTaxET);
		otherET = (EditText) findViewById(R.id.fe_otherTaxET);
		priceET = (EditText) findViewById(R.id.fe_priceET);
		quantityET = (EditText) findViewById(R.id.fe_quantityET);
		commentET = (EditText) findViewById(R.id.fe_commentsET);

		netAmountET.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Runs both on gaining and on losing focus. Passing the result's string form
				// through BigDecimal and toPlainString avoids exponent notation, so a value
				// printed as 1.0E7 shows as 10000000.
				netAmountET.setText(new BigDecimal(""
						+ Calculator.calculateFutureExpenseNetAmount(
								stateET.getText().toString(), otherET.getText().toString(),
								fedET.getText().toString(), priceET.getText().toString(), quantityET.getText().toString()))
								.toPlainString());

			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AppCache.finish=false;
		// AppCache.selectedExpItem must be set before this screen first shows, since onResume runs
		// right after onCreate and dereferences it.
		itemET.setText(AppCache.selectedExpItem.getCategoryName());
	}

	private void updateDateDisplay()
	{
		// Get current date by calendar
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// display the current date
		dateET = (EditText) findViewById(R.id.fe_dateET);
		// Calendar months start at 0, so one is added: month index 0 and day 5 show as 1-5-
		// followed by the year and a trailing space.
		dateET.setText(new StringBuilder().append(mMonth + 1).append("-").append(mDay)
				.append("-").append(mYear).append(" "));
	}

	public void fe_saveHandler(View v)
	{
		final Expense exp = new Expense();
		// Every new expense gets an empty id and isSynchronized 0; the same object is either
		// posted or stored locally below.
		exp.setExpenseId("");
		exp.setExpenseType(2);
		exp.setExpenseDate(((EditText) findViewById(R.id.fe_dateET)).getText().toString());
		exp.setItemId(AppCache.selectedExpItem.categoryId);
		exp.setStateTax(((EditText) findViewById(R.id.fe_stateTaxET)).getText().toString());
		exp.setFedTax(((EditText) findViewById(R.id.fe_fedTaxET)).getText().toString());
		exp.setOtherTax(((EditText) findViewById(R.id.fe_otherTaxET)).getText().toString());
		exp.setPaidWith(((Spinner) findViewById(R.id.fe_paidWithSpinner)).getSelectedItem()
				.toString());
		exp.setPrice(((EditText) findViewById(R.id.fe_priceET)).getText().toString());
		exp.setQuantity(((EditText) findViewById(R.id.fe_quantityET)).getText().toString());
		exp.setNetAmount(((EditText) findViewById(R.id.fe_netAmountET)).getText().toString());
		exp.setComments(((EditText) findViewById(R.id.fe_commentsET)).getText().toString());
		exp.setIsSynchronized(0);

		// Online, the expense goes only to the server; offline, it goes only to the local
		// database.
		if (Utils.isNetworkOn(this))
		{

			dialog = ProgressDialog.show(this, "Posting expense", "Please wait...");

			Thread thread = new Thread()
			{
				public void run()
				{
					FennenoServer server = new FennenoServer();

					try
					{
						String result = server.postExpense(exp);
						String mesg = "";

						JSONObject jObj = new JSONObject(result);
						result = jObj.getString("status");
						// A status other than failure or success leaves the message empty but
						// still shows the alert, titled with that status.
						if (result.equalsIgnoreCase("failure"))
						{
							mesg = jObj.getString("msg");
						}
						else if (result.equalsIgnoreCase("success"))
						{
							mesg = "Operation completed successfully.";
						}

						final String status = result;
						final String message = mesg;

						FutureExpenseActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Dismisses the progress dialog field; the builder declared next
								// with the same name shadows it only after this line.
								dialog.dismiss();

								AlertDialog.Builder dialog = new AlertDialog.Builder(
										FutureExpenseActivity.this);
								dialog.setTitle(status);
								dialog.setMessage(message);
								dialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// A failed post keeps the typed values for another try.
										if (!status.equalsIgnoreCase("success"))
											return;
										// On success the form is cleared, but the date and the
										// paid-with choice are kept and the screen stays open for
										// another entry.
										itemET.setText("");
										netAmountET.setText("");
										stateET.setText("");
										fedET.setText("");
										otherET.setText("");
										priceET.setText("");
										quantityET.setText("");
										commentET.setText("");
										
										dialog.dismiss();
									}
								});

								dialog.create().show();

							}
						});

					}
					catch (Exception e)
					{
						// Any failure in the post or in JSON parsing, including a missing status
						// key, ends here with a generic error alert and keeps the form.
						e.printStackTrace();

						FutureExpenseActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								dialog.dismiss();

								AlertDialog.Builder dialog = new AlertDialog.Builder(
										FutureExpenseActivity.this);
								dialog.setTitle("Error");
								dialog.setMessage("There is some problem. Please try again.");
								dialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});

								dialog.create().show();
							}
						});
					}

				}
			};

			thread.start();
		}

		else
		{
			try
			{
				// close is repeated in the catch so the connection is released when saveExpense
				// throws.
				GoggagaActivity.db.open();

				GoggagaActivity.db.saveExpense(exp);

				GoggagaActivity.db.close();

				Toast.makeText(this, "Future Expense Saved.", Toast.LENGTH_SHORT).show();

				// Unlike the online path, a local save closes the screen.
				this.finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				GoggagaActivity.db.close();
				Toast.makeText(this, "Future Expense not saved.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// set the item field handler
	public void itemClickedHandler(View view)
	{
		// Categories under parent root are loaded only to check that some exist. With none, a
		// toast is shown and Level0 is not opened. AppCache.parentId stays set to root afterwards.
		AppCache.parentId = "root";
		GoggagaActivity.db.open();
		Vector list = GoggagaActivity.db.getExpenseCats(AppCache.parentId);
		GoggagaActivity.db.close();

		if (list.size() < 1)
		{
			Toast.makeText(FutureExpenseActivity.this, "No item found.", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(this, Level0.class);
		startActivity(intent);
	}

	public void dateHandler(View v)
	{
	}

}
