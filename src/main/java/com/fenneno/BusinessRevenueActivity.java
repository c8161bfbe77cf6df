/*
 * Builds a cart of revenue line items for a client and hands it to a save screen. onCreate fills
 * the client spinner from GoggagaActivity.db, then either starts an empty cart or restores one
 * kept as JSON in shared preferences. When AppCache.selectedRevItem is set, onResume copies that
 * item's name, price and Calculator-derived taxes into the form, and text watchers recompute net
 * income on each edit. br_addvalues turns the form into a Revenue, merges it into mOrder by item
 * id and persists the cart; br_saveHandler passes the cart, client name and date on. Static
 * AppCache fields carry the selected item, client and spinner position between these screens.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenneno.Objects.Client;
import com.fenneno.Objects.Revenue;
import com.fenneno.Objects.RevenueCategory;
import com.fenneno.Objects.TaxCalculationResult;
import com.fenneno.levels.Level0;
import com.fenneno.levels.Level1;
import com.fenneno.util.AppCache;
import com.fenneno.util.Calculator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Registered as the TextWatcher for the quantity, unit price, state, federal and other tax fields,
 * so any edit in them recalculates net income.
 */
public class BusinessRevenueActivity extends Activity implements TextWatcher {

    static final int DATE_DIALOG_ID = 0;
    private EditText dateET = null;
    private EditText itemET = null;
    private EditText netIncomeET = null;
    private EditText stateET = null;
    private EditText fedET = null;
    private EditText otherET = null;
    private EditText unitPriceET = null;
    private EditText quantityET = null;
    private Spinner spinner = null;
    private ArrayAdapter<String> adapter = null;
    private String date = "";
    private String clientName = "";
    private String client = "";
    private Button btn_add_to_cart;
    private Button btn_view_cart;
    /**
     * Cart contents with at most one entry per item id, because br_addvalues merges repeats;
     * saveCart serializes the whole list under the "MyObject" preference key.
     */
    private ArrayList<Revenue> mOrder = new ArrayList<Revenue>();
    /**
     * Set during the cart scan in br_addvalues and read right after it to decide whether the new
     * Revenue is appended.
     */
    boolean isAdd = true;
    private int mYear;
    private int mMonth;
    private int mDay;
    private ProgressDialog dialog;
    private StringBuilder datevalue;
    private SharedPreferences sp;
    private Gson gson;
    /**
     * Name of the private preferences file holding the cart JSON ("MyObject") and the last client
     * name ("Clientname").
     */
    public static final String mypreference = "mypref";
    private SharedPreferences.Editor mEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCache.finish = false;
        setContentView(R.layout.business_revenue);
        sp = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        ViewGroup vgroup = (ViewGroup) getWindow().getDecorView().findViewById(
                android.R.id.content);
        MyFontHandler.setTextSizeForViewGroup(vgroup);

        // Puts today's date in the date field before any other view is wired.
        updateDateDisplay();
        spinner = (Spinner) findViewById(R.id.br_clientSpinner);
        GoggagaActivity.db.open();
        Vector v = null;
        try {
            v = GoggagaActivity.db.getClients();

        } catch (Exception e) {
            e.printStackTrace();
        }
        GoggagaActivity.db.close();
        // Slot 0 holds the "--none--" placeholder, so client i of the vector sits at spinner
        // position i + 1; entries read "id-first last", and the save and add handlers split them
        // at the first dash.
        String[] clients = new String[v.size() + 1];
        clients[0] = "--none--";
        for (int i = 0; i < v.size(); i++) {
            Client client = (Client) v.get(i);
            clients[i + 1] = client.getClientId() + "-" + client.getFirstName()
                    + " " + client.getLastName();
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, clients);
        spinner.setAdapter(adapter);
        itemET = (EditText) findViewById(R.id.br_itemET);
        netIncomeET = (EditText) findViewById(R.id.br_netIncomeET);
        stateET = (EditText) findViewById(R.id.br_stateTaxET);
        fedET = (EditText) findViewById(R.id.br_fedTaxET);
        otherET = (EditText) findViewById(R.id.br_otherTaxET);
        unitPriceET = (EditText) findViewById(R.id.br_unitPriceET);
        quantityET = (EditText) findViewById(R.id.br_quantityET);
        btn_add_to_cart = (Button) findViewById(R.id.btn_addcartBtn);
        btn_view_cart = (Button) findViewById(R.id.btn_viewcartBtn);
        Intent intent = getIntent();
        // "isMain" true starts an empty cart; otherwise the saved cart is restored. restoreCart() needs
        // the spinner adapter already set so it can restore the selection.
        boolean isNewForm = intent.getBooleanExtra("isMain", false);
        if (isNewForm) {
            mOrder = new ArrayList<Revenue>();
        } else {
            restoreCart();
        }
        // Reacts only to ACTION_UP and returns false, so the touch still reaches the EditText
        // itself.
        itemET.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AppCache.parentId = "root";
                    
                    GoggagaActivity.db.open();
                    Vector cats = GoggagaActivity.db.getRevenueCats(AppCache.parentId);
                    GoggagaActivity.db.close();
                    if (cats.size() < 1) {
                        Toast.makeText(BusinessRevenueActivity.this, "No item found.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    try {
                        // The last category under "root" becomes AppCache.parentId for Level1; if
                        // the cast or the start throws, Level0 is opened instead.
                        AppCache.parentId = ((RevenueCategory) cats.get(cats.size() - 1)).getCategoryId();
                        Intent intent2 = new Intent(BusinessRevenueActivity.this, Level1.class);
                        startActivity(intent2);
                    } catch (Exception e) {
                        Intent intent2 = new Intent(BusinessRevenueActivity.this, Level0.class);
                        startActivity(intent2);
                    }
                }
                return false;
            }
        });
        otherET.addTextChangedListener(this);
        quantityET.addTextChangedListener(this);
        unitPriceET.addTextChangedListener(this);
        stateET.addTextChangedListener(this);
        fedET.addTextChangedListener(this);
        // The position goes to AppCache so that restoreCart and onResume can reselect the same
        // client after navigating away and back.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppCache.position = spinner.getSelectedItemPosition();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A blank or non-numeric quantity counts as 1; each tax field is a per-unit value multiplied
     * by it, e.g. quantity 3 and state tax 2.5 give 7.5.
     */
    public void updateNetIncome() {
        double quantity = 1;
        try {
            quantity = Double.parseDouble(quantityET.getText().toString().trim());
        } catch (NumberFormatException e) {

        }
        String stateTax = (getStateTax(quantity)) + "";
        String otherTax = (getOtherTax(quantity)) + "";
        String fedTax = (getFedTax(quantity)) + "";

        // The totals and the raw price and quantity text go to Calculator; the result's string
        // form passes through BigDecimal so that toPlainString writes it without exponent
        // notation, e.g. 1.0E7 becomes 10000000.
        String netIncome = new BigDecimal("" + Calculator.calculateSBRevenueNetIncome(stateTax, otherTax, fedTax, unitPriceET.getText().toString(), quantityET.getText().toString())).toPlainString();
        netIncomeET.setText(netIncome);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCache.finish = false;
        // Runs only once an item has been chosen; otherwise the form is left as it is.
        if (AppCache.selectedRevItem != null) {

            String clientId = null;
            String clientName = AppCache.clientName;
            clientId = AppCache.clientId;
            String DropdownClient = ((Spinner) findViewById(R.id.br_clientSpinner)).getSelectedItem().toString();
            int position = AppCache.position;
            // The spinner is reselected from AppCache.position and disabled for any position above
            // 0, so the client cannot be changed once a real client is picked.
            spinner.setSelection(position);
            if (AppCache.position > 0) {
                spinner.setEnabled(false);
            } else {
                spinner.setEnabled(true);
            }
            itemET.setText(AppCache.selectedRevItem.getCategoryName());
            unitPriceET.setText(AppCache.selectedRevItem.getUnitPrice());
            // Calculator fills the result from the selected item, price and quantity. Each setText
            // below also fires the text watcher, and updateNetIncome runs once more after both tax
            // fields are set.
            TaxCalculationResult taxes = new TaxCalculationResult();
            Calculator.calculateSBRevenueTaxes(AppCache.selectedRevItem, unitPriceET.getText().toString(), quantityET.getText().toString(), taxes);
            stateET.setText(taxes.getStateTax());
            fedET.setText(taxes.getFedTax());
            updateNetIncome();
        }
    }

    private void updateDateDisplay() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        dateET = (EditText) findViewById(R.id.br_dateET);
        // Calendar months are zero-based, hence the +1; the text reads month-day-year with a
        // trailing space, e.g. month index 0 is written as 1.
        datevalue = new StringBuilder()
                .append(mMonth + 1).append("-")
                .append(mDay).append("-")
                .append(mYear).append(" ");

        dateET.setText(datevalue);
    }

    // Save button handler
    public void br_saveHandler(View view) {

        // Splits the selected entry at its first dash, e.g. "12-First Last" gives id "12" and name
        // "First Last"; with "--none--" the dash is at index 0, so the name becomes "-none--". Any
        // exception is swallowed and the screen stays open; on success this activity finishes
        // after starting the save screen.
        try {
            String ClientWithId = ((Spinner) findViewById(R.id.br_clientSpinner)).getSelectedItem().toString();
            String clientId = ClientWithId.substring(0, ClientWithId.indexOf("-"));
            String ClientName = ClientWithId.substring(ClientWithId.indexOf("-") + 1, ClientWithId.length());
            System.err.println("Client Name : : " + ClientName);
            Intent intent = new Intent(this, SaveBusinessRevenueActivity1.class);
            intent.putExtra("values", mOrder);
            intent.putExtra("clientname", ClientName);
            intent.putExtra("date", dateET.getText().toString());
            startActivity(intent);

            finish();
        } catch (Exception e) {
        }
    }

    public void dateHandler(View view) {
    }

    public void tax() {
    }

    /**
     * A blank or non-numeric field counts as 0; the result is the per-unit value times quantity.
     */
    private double getFedTax(double quantity) {
        double fedTax = 0;
        try {
            fedTax = Double.parseDouble(fedET.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        return fedTax * quantity;
    }

    /**
     * Same rule as getFedTax: an unparsable field gives 0, otherwise the value times quantity.
     */
    private double getStateTax(double quantity) {
        double stateTax = 0;
        try {
            stateTax = Double.parseDouble(stateET.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        return stateTax * quantity;
    }

    public void updateNetTax() {
    }

    /**
     * Requires AppCache.selectedRevItem to be set. The Revenue takes taxes scaled by quantity
     * (default 1), the net income as currently shown, and an id made from the current time in
     * milliseconds.
     */
    public void br_addvalues(View view) {
        Revenue r = new Revenue();
        r.setItemId(AppCache.selectedRevItem.categoryId);
        r.setItemName(AppCache.selectedRevItem.getCategoryName());
        r.setStatePert(AppCache.selectedRevItem.statePert);
        r.setFedPert(AppCache.selectedRevItem.fedPert);
        double quantity = 1;
        try {
            quantity = Double.parseDouble(quantityET.getText().toString().trim());
        } catch (NumberFormatException e) {

        }
        r.setFedTax(getFedTax(quantity) + "");
        r.setStateTax((getStateTax(quantity)) + "");
        r.setOtherTax(getOtherTax(quantity) + "");
        r.setUnitPrice(((EditText) findViewById(R.id.br_unitPriceET)).getText().toString());
        r.setQuantity(((EditText) findViewById(R.id.br_quantityET)).getText().toString());
        String Net = ((EditText) findViewById(R.id.br_netIncomeET)).getText().toString();
        r.setNetIncome(Net);
        // The placeholder id set next is replaced right after by the time-based id.
        r.setRevenueType(3);
        r.setRevenueId("");
        Date date = Calendar.getInstance().getTime();
        String uniqueId = date.getTime() + "";
        r.setRevenueId("" + uniqueId);
        r.setRevenueDate(((EditText) findViewById(R.id.br_dateET)).getText().toString());
        String ClientWithId = ((Spinner) findViewById(R.id.br_clientSpinner)).getSelectedItem().toString();
        String clientId = ClientWithId.substring(0, ClientWithId.indexOf("-"));
        String ClientName = ClientWithId.substring(ClientWithId.indexOf("-"), ClientWithId.length());
        AppCache.position = spinner.getSelectedItemPosition();
        r.setClientId(clientId);
        r.setIsSynchronized(0);
        AppCache.clientId = clientId;
        AppCache.clientName = ClientName;
        // An empty item field means no item was chosen, and only an alert is shown.
        if (itemET.length() != 0) {
            // An item already in the cart gets its quantity, income and taxes summed instead of a new entry
            for (int i = 0; i < mOrder.size(); i++) {
                Revenue rf = mOrder.get(i);
                if (rf.getItemId().equals(r.getItemId())) {
                    isAdd = false;
                    // Quantities are summed as integers, so text such as "1.5" counts as 0 here,
                    // while income and taxes below are summed as doubles; e.g. cart quantity 2
                    // plus new quantity 3 gives "5".
                    int number = 0;
                    int number1 = 0;
                    try {
                        number = Integer.parseInt(r.getQuantity().trim());
                    } catch (NumberFormatException e) {
                    }
                    try {
                        number1 = Integer.parseInt(rf.getQuantity().trim());
                    } catch (NumberFormatException e) {

                    }
                    int sumofnumbers = number1 + number;
                    mOrder.get(i).setQuantity("" + sumofnumbers);
                    double netAmount = 0;
                    double netAmount1 = 0;
                    try {
                        netAmount = Double.parseDouble(r.getNetIncome().trim());
                    } catch (NumberFormatException e) {
                    }
                    try {
                        netAmount1 = Double.parseDouble(rf.getNetIncome().trim());
                    } catch (NumberFormatException e) {

                    }
                    double sumofnetamount = netAmount1 + netAmount;
                    mOrder.get(i).setNetIncome("" + sumofnetamount);
                    double stateTax = 0, stateTax1 = 0;
                    try {
                        stateTax = Double.parseDouble(r.getStateTax().trim());
                    } catch (NumberFormatException e) {
                    }
                    try {
                        stateTax1 = Double.parseDouble(rf.getStateTax().trim());
                    } catch (NumberFormatException e) {

                    }
                    double sumofstatetax = stateTax1 + stateTax;
                    mOrder.get(i).setStateTax("" + sumofstatetax);
                    double fedTax = 0, fedTax1 = 0;
                    try {
                        fedTax = Double.parseDouble(r.getFedTax().trim());
                    } catch (NumberFormatException e) {
                    }
                    try {
                        fedTax1 = Double.parseDouble(rf.getFedTax().trim());
                    } catch (NumberFormatException e) {

                    }
                    double sumoffedtax = fedTax1 + fedTax;
                    mOrder.get(i).setFedTax("" + sumoffedtax);
                    double otherTax = 0, otherTax1 = 0;
                    try {
                        otherTax = Double.parseDouble(r.getOtherTax().trim());
                    } catch (NumberFormatException e) {
                    }
                    try {
                        otherTax1 = Double.parseDouble(rf.getOtherTax().trim());
                    } catch (NumberFormatException e) {

                    }
                    double sumofothertax = otherTax1 + otherTax;
                    mOrder.get(i).setOtherTax("" + sumofothertax);
                    break;
                } else {
                    // Each non-matching entry sets isAdd to true, and a match sets it to false and
                    // breaks, so after the loop it is false only when a match was found.
                    isAdd = true;
                }
            }
            if (isAdd) {
                mOrder.add(r);
            }
            // The cart is persisted on both the merge and the append path; the fields are then
            // reset with quantity back to 1, and each reset fires the text watcher.
            saveCart();
            showBuilder(this, "Request Status", "The item has been added to the cart.");
            stateET.setText("");
            fedET.setText("");
            unitPriceET.setText("");
            quantityET.setText("1");
            otherET.setText("");
            netIncomeET.setText("");
            itemET.setText("");
        } else {
            showBuilder(this, "ALERT!", "Please Select an Item.");
        }
    }

    public void showBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });
        builder.show();

    }

    /**
     * Reselects and locks the spinner from AppCache.position, as onResume does. An empty stored
     * string or an empty saved list leaves mOrder as it was, and parse errors are only printed.
     */
    private void restoreCart() {
        sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        gson = new Gson();
        String json = sp.getString("MyObject", "");
        String clientId = null;
        String clientName = AppCache.clientName;
        clientId = AppCache.clientId;
        int position = AppCache.position;
        spinner.setSelection(position);
        if (AppCache.position > 0) {
            spinner.setEnabled(false);
        } else {
            spinner.setEnabled(true);
        }
        // The TypeToken keeps the generic element type, so Gson builds Revenue objects rather than
        // generic maps.
        Type type = new TypeToken<ArrayList<Revenue>>() {
        }.getType();
        try {
            if (json.length() > 0) {
                ArrayList<Revenue> savedOrder = (ArrayList<Revenue>) gson.fromJson(json, type);
                if (savedOrder.size() > 0) {
                    mOrder = new ArrayList<Revenue>();
                    mOrder = savedOrder;
                }
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Runs the same category lookup as the item field's touch listener, but returns silently when
     * no categories exist.
     */
    public void itemClickedHandler(View view) {
        AppCache.parentId = "root";
        GoggagaActivity.db.open();
        Vector cats = GoggagaActivity.db.getRevenueCats(AppCache.parentId);
        GoggagaActivity.db.close();
        if (cats.size() < 1) {
            return;
        }
        try {
            AppCache.parentId = ((RevenueCategory) cats.get(cats.size() - 1)).getCategoryId();
            Intent intent = new Intent(BusinessRevenueActivity.this, Level1.class);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(BusinessRevenueActivity.this, Level0.class);
            startActivity(intent);
        }


    }

    @Override
    public void onBackPressed() {
        // Starts GoggagaActivity and finishes this one before the default back handling in super
        // runs.
        Intent intent= new Intent(BusinessRevenueActivity.this, GoggagaActivity.class);
        this.finish();
        startActivity(intent);
        super.onBackPressed();
    }

    private double getOtherTax(double quantity) {
        double oTax = 0;
        try {
            oTax = Double.parseDouble(otherET.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        return oTax * quantity;
    }

    /**
     * Stores the client name (the text after the first dash) and the whole cart as JSON; a failure
     * while reading the spinner skips only the name.
     */
    private void saveCart() {
        gson = new Gson();
        mEditor = sp.edit();
        try {
            String ClientWithId = ((Spinner) findViewById(R.id.br_clientSpinner)).getSelectedItem().toString();

            String ClientName = ClientWithId.substring(ClientWithId.indexOf("-") + 1, ClientWithId.length());

            mEditor.putString("Clientname", ClientName);
        } catch (Exception e) {
        }

        String json = gson.toJson(mOrder);
        mEditor.putString("MyObject", json);
        // commit writes synchronously, so the cart is on disk before br_addvalues shows its
        // confirmation.
        mEditor.commit();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Fires for keystrokes and for programmatic setText alike in every watched field, keeping net
     * income current.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNetIncome();
    }
}
