/*
 * Lists invoices fetched from the server and opens one when its row is tapped. onCreate sets up
 * empty lists and starts GetInvoices, which shows a blocking progress dialog, downloads and parses
 * JSON off the UI thread, and fills invoiceList, transList and dateList together, one entry per
 * distinct invoice id. When the task ends, the dialog is dismissed and MyAdapter shows the three
 * lists. A tap passes the trimmed text of the row's myinvoice_id_txt view as "invoiceId", together
 * with the date at that position, to SaveBusinessRevenueActivity.
 */
package com.fenneno.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneno.R;
import com.fenneno.SaveBusinessRevenueActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInVoice extends Activity  implements AdapterView.OnItemClickListener {

    private String TAG = MyInVoice.class.getSimpleName();

    // Invoice list json url
    private static String url = FennenoServer.SERVER_BASE_URL + "GetChat.aspx?user_id=";
    private ProgressDialog pDialog;
    private ListView lv;
    /**
     * These are parallel lists: entry i of invoiceList, transList and dateList describes the same
     * invoice, and a list position indexes all three.
     */
    ArrayList<HashMap<String, String>> invoiceList;
    public ArrayList<String> transList;
    public ArrayList<String> dateList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invoice_vw);

        // The lists are created before the task starts, because doInBackground appends to them and
        // onPostExecute hands them to the adapter.
        transList = new ArrayList<String>();
        invoiceList = new ArrayList<HashMap<String, String>>();
        dateList  = new ArrayList<String>();
        lv = (ListView) findViewById(R.id.my_invoice_list);
        lv.setOnItemClickListener(this);

        // Calling async task to get json
        new GetInvoices().execute();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Any exception while reading the row is swallowed, and no screen opens.
        try{

            // This view holds the full text MyAdapter wrote for the row, and that text, trimmed,
            // becomes the invoiceId extra.
            TextView invoiceIdText = (TextView)view.findViewById(R.id.myinvoice_id_txt);
            String invoiceID = invoiceIdText.getText().toString().trim();
            // The date matches the row because the adapter reads dateList at the same index.
            String createdAt = dateList.get(i);

            Intent in = new Intent(MyInVoice.this,SaveBusinessRevenueActivity.class);
            in.putExtra("invoiceId",invoiceID);
            in.putExtra("date",createdAt);
            startActivity(in);

        }catch(Exception e){

        }
    }

private class GetInvoices extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(MyInVoice.this);
        pDialog.setMessage("Loading Invoice Detail.Please wait...");
        // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // This runs off the UI thread, so the toasts below are posted with runOnUiThread.
        FennenoServer sh = new FennenoServer();
        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(url);
        Log.e(TAG, "Response from url: " + jsonStr);
        // A null response means the call failed, and the else branch reports it.
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Getting JSON Array node
                JSONArray chat = jsonObj.getJSONArray("chat");
                // looping through all invoices
                for (int i = 0; i < chat.length(); i++) {
                    JSONObject c = chat.getJSONObject(i);
                    // Records with an empty invoiceId are skipped.
                    if (c.getString("invoiceId").length() >= 1) {
                        String id = c.getString("invoiceId");
                        String date = c.getString("date");
                        String TransType = c.getString("TransType");
                        String fname = c.getString("firstName");


                        System.out.println("===>>>"+TransType);
                        // tmp hash map for single invoice
                        HashMap<String, String> invoice = new HashMap<>();

                        // adding each child node to HashMap key => value
                        invoice.put("id", id);

                        // HashMap equality compares contents, so a repeated id (another line of
                        // the same invoice) is stored once, with its first record's text and date,
                        // keeping transList and dateList at the positions of invoiceList.
                        String trans = TransType + "(" + fname + ")";
                        if (invoiceList.contains(invoice)) {

                        } else {
                            invoiceList.add(invoice);
                            transList.add(trans);
                            dateList.add(date);
                        }

                    }
                }
            } catch (final JSONException e) {
                // A parse error ends the loop early, but entries added before it stay in the lists
                // and are still shown.
                Log.e(TAG, "Json parsing error: " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Data not get from server.Try again..... " + e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Check your Internet Connection and try again!!!",
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the UI thread after doInBackground, on success or failure, so the adapter
        // is set even when the lists are empty.
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if (pDialog.isShowing())
            pDialog.dismiss();
        /**
         * Updating parsed JSON data into ListView
         * */
        MyAdapter adapter = new MyAdapter(MyInVoice.this, R.layout.myinvoice_list_item, invoiceList,transList,dateList);
        lv.setAdapter(adapter);
    }

}
}
