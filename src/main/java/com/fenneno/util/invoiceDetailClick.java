/*
 * Shows the line items of one invoice, chosen by the "invoiceId" intent extra, plus their summed
 * net total. onCreate stores the id, prepares an empty row list and starts GetInvoiceLines. That
 * task shows a blocking progress dialog, fetches JSON from the server off the UI thread, keeps the
 * "chat" entries whose invoiceId matches, and turns each into a row map while adding its Net Total
 * to grandTotal. onPostExecute then shows the sum and binds the rows to the list view.
 */
package com.fenneno.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneno.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class invoiceDetailClick extends Activity
{
    private String TAG = invoiceDetailClick.class.getSimpleName();
    String result1 = "";
    /**
     * Filled in onCreate and compared as a string with each entry's invoiceId, so "007" does not
     * match "7".
     */
    String selectedInvoiceId = "";
    private ProgressDialog pDialog;
    private ListView lv;
    /**
     * The request goes to this URL exactly as written, and the invoice filter is applied to the
     * response on the device.
     */
    private static String url = FennenoServer.SERVER_BASE_URL + "GetChat.aspx?user_id=";
    /**
     * Each map is one row keyed id, item, qty, price, ftax, stax, otax and total. It is filled in
     * the background and read by the adapter in onPostExecute.
     */
    ArrayList<HashMap<String, String>> lineList;
    /**
     * Starts at 0, so an invoice with no matching rows shows "0.0".
     */
    private double grandTotal = 0;
    /**
     * These fields are overwritten for each matching row, so after the loop they hold only the
     * last match's values.
     */
    private String  item , qty,price,ftax,stax,otax,total;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invoice_detail_vw);
        selectedInvoiceId = getIntent().getStringExtra("invoiceId");

        // The list must exist before the task starts, because doInBackground adds to it.
        lineList = new ArrayList<>();

        lv = (ListView) findViewById(R.id.invoice_detail);

        // onCreate runs again when the activity is recreated, which builds a new list and starts a
        // new fetch.
        new GetInvoiceLines().execute();
    }
    Integer s;
    public class GetInvoiceLines extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            // An invoiceId extra that is missing or not an integer leaves s unset.
            try {
                // For an id of "12" this stores 24.
                s = Integer.parseInt(selectedInvoiceId) + Integer.parseInt(selectedInvoiceId);
            } catch (NumberFormatException e) {
            }

            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(invoiceDetailClick.this);
            pDialog.setMessage("Fetching Detail of invoice id no-"+selectedInvoiceId+". Please wait...");
            // The user cannot dismiss the dialog while the fetch runs; onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            FennenoServer sh = new FennenoServer();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            // A response and a non-empty id are both required; otherwise only the toast below
            // appears.
            if (jsonStr != null && selectedInvoiceId.length()>=1)
            {
                try
                {
                    // A malformed response, a missing "chat" array or a missing field in a
                    // matching entry throws JSONException and ends the loop. Rows added before
                    // that remain and are still shown.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    //Getting array nested in Json Object
                    JSONArray chat = jsonObj.getJSONArray("chat");

                    for (int i = 0; i < chat.length(); i++)
                    {
                        JSONObject c = chat.getJSONObject(i);

                        // getString throws when an entry has no invoiceId, even if that entry
                        // would not match.
                        String invoiceId = c.getString("invoiceId");

                        if (selectedInvoiceId.equals(invoiceId))
                        {
                            item = c.getString("Product");
                            qty = c.getString("Qty");
                            price = c.getString("Price");
                            ftax = c.getString("FedTax");
                            stax = c.getString("StateTax");
                            otax = c.getString("OtherTax");
                            total = c.getString("Net Total");

                            // tmp hash map for single line
                            HashMap<String, String> line = new HashMap<>();

                            // adding each child node to HashMap key => value
                            line.put("id", invoiceId);
                            line.put("item", item);
                            line.put("qty", qty);
                            line.put("price", price);
                            line.put("ftax", ftax);
                            line.put("stax", stax);
                            line.put("otax", otax);
                            line.put("total", total);

                            // HashMap equality compares every field, so a row identical in all
                            // values is listed once, and its Net Total added once.
                            if(!lineList.contains(line))
                            {
                                // adding line to line list
                                lineList.add(line);
                                try {
                                    // Net Total values of "10.5" and "4" give a grandTotal of
                                    // 14.5.
                                    grandTotal += Double.parseDouble(c.getString("Net Total"));
                                }catch (java.lang.NumberFormatException e)
                                {
                                    // A non-numeric Net Total adds nothing; the other rows' sum stands.
                                }
                            }
                        }
                    }
                }
                catch (final JSONException e)
                {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // doInBackground runs on a worker thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(getApplicationContext(),
                                    "Data not get from server.Try again.... ", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
            }
            else
            {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getApplicationContext(),
                                "Data not get from server.Try again!!!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // This runs on the UI thread after doInBackground returns, so grandTotal and
            // lineList are complete here.
            final TextView tv = (TextView) findViewById(R.id.rate);
            // The double is printed unrounded, so 0.1 plus 0.2 shows as 0.30000000000000004.
            tv.setText(String.valueOf(grandTotal));

            // The adapter gets the list object itself and the row layout for each item.
            MyAdapter1 adapter = new MyAdapter1(invoiceDetailClick.this, R.layout.my_invoice_detail, lineList);
            lv.setAdapter(adapter);
        }
    }
}
