/*
 * Records a personal revenue in the same way as the expense screen. onCreate lays out the form
 * with the shared font size and today's date and recomputes net income when that field's focus
 * changes, onResume shows AppCache.selectedRevItem, and itemClickedHandler opens Level0 for
 * choosing it. pr_saveHandler packs the form and the item's state and federal percentages into a
 * Revenue, then posts it on a background thread and reports the JSON status in a dialog, or with
 * no network saves it through GoggagaActivity.db and closes.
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

public class PersonalRevenueActivity extends Activity {

    static final int DATE_DIALOG_ID = 0;
    private ProgressDialog dialog;
    /**
     * Today's date as read in updateDateDisplay, with mMonth zero-based as Calendar returns it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private EditText dateET = null;
    private EditText itemET = null;
    private EditText netIncomeET = null;
    private EditText stateET = null;
    private EditText fedET = null;
    private EditText otherET = null;
    private EditText incomeET = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // AppCache.finish is cleared on create and on each resume, so it is false while this
        // screen is in front.
        AppCache.finish = false;
        setContentView(R.layout.personal_revenue1);
        // Has to follow setContentView, because before the layout is inflated the content view has
        // no children to resize.
        MyFontHandler.setTextSizeForViewGroup((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content));
        updateDateDisplay();

        itemET = (EditText) findViewById(R.id.pr_itemET);

        netIncomeET = (EditText) findViewById(R.id.pr_netIncomeET);
        stateET = (EditText) findViewById(R.id.pr_stateTaxET);
        fedET = (EditText) findViewById(R.id.pr_fedTaxET);
        otherET = (EditText) findViewById(R.id.pr_otherTaxET);
        incomeET = (EditText) findViewById(R.id.pr_incomeTaxET);

        // hasFocus is ignored, so net income is rebuilt from state, other, federal and income tax
        // on both gaining and losing focus. BigDecimal with toPlainString keeps exponent notation
        // out of the field: "2.5E-4" is written as 0.00025.
        netIncomeET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                netIncomeET.setText("" + new BigDecimal("" + Calculator.calculateRevenueNetIncome(stateET.getText()
                        .toString(), otherET.getText().toString(), fedET.getText()
                        .toString(), incomeET.getText().toString())).toPlainString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCache.finish = false;
        // Runs after onCreate and on every return to this screen, so the item field shows whatever
        // AppCache.selectedRevItem holds then; it must not be null here.
        itemET.setText(AppCache.selectedRevItem.getCategoryName());
    }

    // updates the date in the date field
    private void updateDateDisplay() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        dateET = (EditText) findViewById(R.id.pr_dateET);
        // Month-day-year without zero padding and with a trailing space; month index 0 with day 9
        // gives "1-9-" followed by the year.
        dateET.setText(new StringBuilder()
                // Month is 0 based so add 1
                .append(mMonth + 1).append("-").append(mDay).append("-")
                .append(mYear).append(" "));
    }

    public void pr_saveHandler(View v) {
        final Revenue rev = new Revenue();
        rev.setRevenueId("");
        rev.setRevenueType(1);
        // The category id and both percentages come from the selected item rather than from the
        // form, so AppCache.selectedRevItem must be set before saving.
        rev.setItemId(AppCache.selectedRevItem.categoryId);
        rev.setStatePert(AppCache.selectedRevItem.statePert);
        rev.setFedPert(AppCache.selectedRevItem.fedPert);
        // Fields are read again by id rather than through the cached EditTexts; the id stays
        // empty, the type is 1 and isSynchronized is 0 on both paths.
        rev.setRevenueDate(((EditText) findViewById(R.id.pr_dateET)).getText().toString());
        rev.setStateTax(((EditText) findViewById(R.id.pr_stateTaxET)).getText().toString());
        rev.setFedTax(((EditText) findViewById(R.id.pr_fedTaxET)).getText().toString());
        rev.setOtherTax(((EditText) findViewById(R.id.pr_otherTaxET)).getText().toString());
        rev.setIncomeTax(((EditText) findViewById(R.id.pr_incomeTaxET)).getText().toString());
        rev.setNetIncome(((EditText) findViewById(R.id.pr_netIncomeET)).getText().toString());
        rev.setComments(((EditText) findViewById(R.id.pr_commentsET)).getText().toString());
        rev.setIsSynchronized(0);

        // Network availability alone chooses between posting to the server and saving locally.
        boolean isOn = Utils.isNetworkOn(this);
        if (isOn) {
            dialog = ProgressDialog.show(this, "Posting revenue",
                    "Please wait...");
            // The post runs off the main thread, where Android forbids network calls; every UI
            // change goes back through runOnUiThread, and both outcomes dismiss the progress
            // dialog.
            new Thread() {
                public void run() {
                    FennenoServer server = new FennenoServer();
                    try {
                        final String result = server.postRevenue(rev);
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
                                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalRevenueActivity.this);
                                builder.setTitle(res);
                                builder.setMessage(msg);
                                builder.setNeutralButton("OK", new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A failed post keeps the typed values for another try.
                                        if (!res.equalsIgnoreCase("success"))
                                            return;
                                        // On success the form is cleared in place instead of
                                        // restarting the screen. The date is kept, and
                                        // AppCache.selectedRevItem is untouched, so the next save
                                        // still uses its category and percentages, and onResume
                                        // fills the item field again when the screen returns.
                                        itemET.setText("");
                                        netIncomeET.setText("");
                                        stateET.setText("");
                                        fedET.setText("");
                                        otherET.setText("");
                                        incomeET.setText("");
                                        ((EditText) findViewById(R.id.pr_commentsET)).setText("");
                                        dialog.dismiss();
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
                                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalRevenueActivity.this);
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
                // Unlike a successful post, which leaves this screen open, a local save finishes
                // it.
                GoggagaActivity.db.saveRevenue(rev);
                GoggagaActivity.db.close();

                Toast.makeText(PersonalRevenueActivity.this, "Personal Revenue Saved.", Toast.LENGTH_SHORT).show();
                finish();
            } catch (Exception e) {
                // If opening or saving throws, only the stack trace is printed: no toast appears
                // and the screen stays open.
                e.printStackTrace();
            }
        }
    }

    public void dateHandler(View v) {
    }

    public void itemClickedHandler(View v) {

        // parentId is left at "root" in AppCache, and Level0 opens only when at least one revenue
        // category exists under it.
        AppCache.parentId = "root";

        GoggagaActivity.db.open();
        Vector categoryVector = GoggagaActivity.db.getRevenueCats(AppCache.parentId);
        GoggagaActivity.db.close();

        if (categoryVector.size() < 1) {
            Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(new Intent(this, Level0.class));
    }
}
