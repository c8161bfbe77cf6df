/*
 * Records a personal expense. onCreate builds the form, applies the shared font size, fills in
 * today's date and the paid-with choices, and recomputes the net amount when its field's focus
 * changes; onResume shows the category held in AppCache.selectedExpItem, which itemClickedHandler
 * lets the user change through Level0. pe_saveHandler packs the form into an Expense and either
 * posts it on a background thread, reporting the JSON status in a dialog, or, with no network,
 * writes it to the local database through GoggagaActivity.db.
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

public class PersonalExpenseActivity extends Activity {

    static final int DATE_DIALOG_ID = 0;
    private ProgressDialog dialog;
    /**
     * Today's date as read in updateDateDisplay; mMonth is Calendar's zero-based month, so January
     * is 0.
     */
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

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The shared AppCache.finish flag is cleared here and again in onResume, so it is false
        // whenever this screen is in front.
        AppCache.finish = false;

        setContentView(R.layout.personal_expense1);
        // Has to follow setContentView, because before the layout is inflated the content view has
        // no children to resize.
        MyFontHandler.setTextSizeForViewGroup((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content));
        updateDateDisplay();

        Spinner paidWithSpinner = (Spinner) findViewById(R.id.pe_paidWithSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.paid_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paidWithSpinner.setAdapter(adapter);

        itemET = (EditText) findViewById(R.id.pe_itemET);
        netAmountET = (EditText) findViewById(R.id.pe_netAmountET);
        stateET = (EditText) findViewById(R.id.pe_stateTaxET);
        fedET = (EditText) findViewById(R.id.pe_fedTaxET);
        otherET = (EditText) findViewById(R.id.pe_otherTaxET);
        priceET = (EditText) findViewById(R.id.pe_priceET);
        quantityET = (EditText) findViewById(R.id.pe_quantityET);

        // Runs on both gaining and losing focus, since hasFocus is ignored, rebuilding the amount
        // from state, other and federal tax, price and quantity each time. Passing the result
        // through BigDecimal and toPlainString keeps exponent notation out of the field: a string
        // such as "1.0E7" is written as 10000000.
        netAmountET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                netAmountET.setText(new BigDecimal("" + Calculator.calculateExpenseNetAmount(stateET.getText().toString(), otherET.getText().toString(), fedET.getText().toString(), priceET.getText().toString(), quantityET.getText().toString())).toPlainString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCache.finish = false;
        // Runs after onCreate and on every return to this screen, so whatever
        // AppCache.selectedExpItem holds at that moment is shown; it must not be null here.
        itemET.setText(AppCache.selectedExpItem.getCategoryName());
    }

    // updates the date in the date field
    private void updateDateDisplay() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        dateET = (EditText) findViewById(R.id.pe_dateET);
        // Written as month-day-year without zero padding and with a trailing space; month index 0
        // with day 9 gives "1-9-" followed by the year.
        dateET.setText(new StringBuilder()
                // Month is 0 based so add 1
                .append(mMonth + 1).append("-")
                .append(mDay).append("-")
                .append(mYear).append(" "));
    }

    public void pe_saveHandler(View v) {
        // Fields are read again by id rather than through the cached EditTexts; the id stays
        // empty, the type is 1 and isSynchronized is 0 on both the posting and the local path.
        final Expense exp = new Expense();
        exp.setExpenseId("");
        exp.setExpenseType(1);
        exp.setExpenseDate(((EditText) findViewById(R.id.pe_dateET)).getText().toString());
        exp.setItemId(AppCache.selectedExpItem.categoryId);
        exp.setStateTax(((EditText) findViewById(R.id.pe_stateTaxET)).getText().toString());
        exp.setFedTax(((EditText) findViewById(R.id.pe_fedTaxET)).getText().toString());
        exp.setOtherTax(((EditText) findViewById(R.id.pe_otherTaxET)).getText().toString());
        exp.setPaidWith(((Spinner) findViewById(R.id.pe_paidWithSpinner)).getSelectedItem().toString());
        exp.setPrice(((EditText) findViewById(R.id.pe_priceET)).getText().toString());
        exp.setQuantity(((EditText) findViewById(R.id.pe_quantityET)).getText().toString());
        exp.setNetAmount(((EditText) findViewById(R.id.pe_netAmountET)).getText().toString());
        exp.setComments(((EditText) findViewById(R.id.pe_commentsET)).getText().toString());
        exp.setIsSynchronized(0);

        // Network availability alone chooses between posting to the server and saving locally.
        boolean isOn = Utils.isNetworkOn(this);

        if (isOn) {
            dialog = ProgressDialog.show(this, "Posting expense",
                    "Please wait...");
            // The post runs off the main thread, where Android forbids network calls; every UI
            // change goes back through runOnUiThread, and both outcomes dismiss the progress
            // dialog.
            new Thread() {
                public void run() {
                    FennenoServer server = new FennenoServer();
                    try {
                        final String result = server.postExpense(exp);
                        String mesg = "";

                        final JSONObject json = new JSONObject(result);
                        // A response without a "status" key throws into the error branch; a status
                        // other than failure or success leaves the message empty and still becomes
                        // the dialog title.
                        final String res = json.getString("status");

                        if (res.equalsIgnoreCase("failure"))
                            mesg = json.getString("msg");
                        else if (res.equalsIgnoreCase("success"))
                            mesg = "Operation completed successfully.";

                        final String msg = mesg;

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalExpenseActivity.this);
                                builder.setTitle(res);
                                builder.setMessage(msg);
                                builder.setNeutralButton("OK", new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // A failed post keeps the typed values for another try.
                                        if (!res.equalsIgnoreCase("success"))
                                            return;
                                        // On success a fresh instance starts and this one
                                        // finishes, leaving a blank form with today's date.
                                        startActivity(new Intent(getApplicationContext(), PersonalExpenseActivity.class));
                                        finish();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
                    } catch (Exception e) {
                        // Any failure above, from the post itself or from reading the JSON, shows
                        // a generic error and keeps the form as typed.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalExpenseActivity.this);
                                builder.setTitle("Error");
                                builder.setMessage("There is some problem. Please try again.");
                                builder.setNeutralButton("OK", new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            try {
                GoggagaActivity.db.open();
                // If opening or saving throws, only the stack trace is printed: no toast appears
                // and the screen stays open.
                GoggagaActivity.db.saveExpense(exp);
                GoggagaActivity.db.close();

                Toast.makeText(PersonalExpenseActivity.this, "Personal Expense Saved.", Toast.LENGTH_SHORT).show();
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dateHandler(View v) {
    }

    public void itemClickedHandler(View v) {

        // parentId is left at "root" in AppCache, and Level0 opens only when at least one expense
        // category exists under it.
        AppCache.parentId = "root";

        GoggagaActivity.db.open();
        Vector categoryVector = GoggagaActivity.db.getExpenseCats(AppCache.parentId);
        GoggagaActivity.db.close();

        if (categoryVector.size() < 1) {
            Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(new Intent(this, Level0.class));
    }
}
