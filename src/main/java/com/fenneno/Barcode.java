/*
 * Lets the user build an order by picking products one at a time from a spinner, then sends the
 * picked list, a chosen client and today's date to BarcodeRevenueActivity. onCreate starts
 * DownloadJSON, which fetches the catalogue on a background thread into products and productNames,
 * and meanwhile fills the client spinner from the local database. When the download ends,
 * onPostExecute wires the product spinner. Each real selection copies that product into
 * pickedItems, redraws the list and resets the spinner to its placeholder. The check button
 * serialises pickedItems into a bundle and saves the client's name in shared preferences before
 * starting the next screen.
 */
package com.fenneno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenneno.Objects.Client;
import com.fenneno.util.FennenoServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Barcode extends Activity {

    /**
     * Reused as a cursor: it holds the whole response first, then each array element in turn while
     * parsing.
     */
    JSONObject jsonobject;
     JSONArray jsonarray;
    /**
     * Cleared by the first selection callback; while it is true, a callback adds nothing to the
     * picked list.
     */
    private boolean isFirstTime= true;
    /**
     * One map per pick, keyed by barcode, item_id, item_name and the other product fields. Repeats
     * are kept, so picking the same product twice adds two rows. It is passed whole to MyAdapter2
     * and, serialised, to the next activity.
     */
    public ArrayList<HashMap<String, String>> pickedItems;
    private ListView lv;
    /**
     * Receives the same products as pickedItems, held as objects rather than maps.
     */
    ArrayList<WorldPopulation> selectedProducts;
    ProgressDialog mProgressDialog;
    private ProgressDialog pDialog;
    /**
     * Parsed non-category items in response order; product n is shown at productNames entry n+1.
     */
    public ArrayList<WorldPopulation> products;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_view);
        pickedItems = new ArrayList<HashMap<String, String>>();
        lv = (ListView) findViewById(R.id.barcode_vie2w);
        // The download runs while setupClientlist reads the database on the main thread. The
        // product spinner gets no adapter until onPostExecute.
        new DownloadJSON().execute();


        setupClientlist();
    }

    ArrayList<String> productNames;

    private Spinner spinnerClientList;
    private ArrayAdapter<String> adapter;
    /**
     * Fills the client spinner with a placeholder followed by one "id-first last" entry per
     * client. For clients with ids 7 and 9 the array has three slots: the placeholder at 0, then
     * "7-…" and "9-…".
     */
    private void setupClientlist() {
        spinnerClientList = (Spinner) findViewById(R.id.br_clientSpinner);
        Vector clients = null;
        // Opened only for this read and closed again afterwards, because an exception from
        // getClients is caught in between.
        GoggagaActivity.db.open();
        try {
            clients = GoggagaActivity.db.getClients();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GoggagaActivity.db.close();

        // One extra slot for the placeholder. index is incremented before each store, so clients
        // fill positions 1 to size.
        String[] temp = new String[clients.size() + 1];
        temp[0]="--Select Client--";
        int index = 0;
        for (Object item : clients) {
            Client client = (Client) item;
            index++;
            temp[index] = client.getClientId() + "-" + client.getFirstName() + " " + client.getLastName();
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, temp);
        spinnerClientList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }




    /**
     * Fetches the product catalogue. doInBackground fills products and productNames off the main
     * thread. onPostExecute, on the UI thread, binds them to the product spinner and sets up the
     * pick and check handlers, so nothing can be picked or checked out before the download ends.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            pDialog = new ProgressDialog(Barcode.this);
            // Set progressdialog message
            pDialog.setMessage("Fetching Detail.Please wait...");
            // Not cancellable, so the screen is blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            // Show progressdialog
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Index 0 of productNames is the "Category" placeholder, so spinner position n
            // corresponds to product n-1.
            products = new ArrayList<WorldPopulation>();
            // Create an ArrayList to retreive the item names
            productNames = new ArrayList<String>();
            selectedProducts=new ArrayList<WorldPopulation>();
            FennenoServer serviceCall = new FennenoServer();
            // Blocking call on the worker thread. If the reply does not parse, jsonobject keeps
            // its earlier value (null on the first run), getJSONArray below throws, and
            // productNames ends up holding only the placeholder.
            String response = serviceCall.barcodeServiceCall();
            try {
                jsonobject = new JSONObject(response);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }

            try {
                // Retrive JSON Objects
                jsonarray =  jsonobject.getJSONArray("categories");

                // Placeholder entry in the first position of the spinner list
                productNames.add("Category");
                // Category ids already taken. A later element with the same categoryId is skipped,
                // so the first occurrence wins.
                ArrayList<String> dup_item_arrayList = new ArrayList<>();

                // Keep each non-category item once
                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);

                    WorldPopulation worldpopulation =new WorldPopulation();
                    // The value is cast to String, so a non-string isCategory throws and ends
                    // parsing in the catch below. Only the exact text "False" is kept as a
                    // product.
                    String is_category=(String) jsonobject.opt("isCategory");
                    String item_id = jsonobject.optString("categoryId");
                        if (is_category.equals("False") && !dup_item_arrayList.contains(item_id)){
                            worldpopulation.setBarcode(jsonobject.optString("barcode"));
                            worldpopulation.setCategoryId(jsonobject.optString("categoryId"));
                            worldpopulation.setCategoryName(jsonobject.optString("categoryName"));
                            worldpopulation.setParentId(jsonobject.optString("parentId"));
                            worldpopulation.setUnitPrice(jsonobject.optString("unitPrice"));
                            worldpopulation.setStatePert(jsonobject.optString("statePert"));
                            worldpopulation.setFedPert(jsonobject.optString("fedPert"));
                            worldpopulation.setIsCategory(jsonobject.optString("isCategory"));
                            worldpopulation.setProductImg(jsonobject.optString("productImg"));
                            worldpopulation.setStock(jsonobject.optString("stock"));


                            // Set the JSON Objects into the array
                            products.add(worldpopulation);
                            // Add the item name for the spinner
                            productNames.add(jsonobject.optString("categoryName"));
                            dup_item_arrayList.add(jsonobject.optString("categoryId"));
                        }

                    }



            } catch (Exception e) {
                // A failure ends the loop at the failing element; products and names added before
                // it stay in the lists.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Close the progressdialog
            super.onPostExecute(args);
            if(pDialog.isShowing())
            {
                pDialog.dismiss();
            }

            // Locate the spinner
            Spinner mySpinner = (Spinner) findViewById(R.id.my_spinner);

            // Spinner adapter
            mySpinner.setAdapter(new ArrayAdapter<String>(Barcode.this,
                    android.R.layout.simple_spinner_dropdown_item,
                    productNames));

            // A one-element array so the anonymous listener can change it. It is true only between
            // reading a non-zero position and the end of that same callback.
            final boolean[] isNeedToDraw = {false};

            // Spinner on item click listener
            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                    // This converts the spinner position to a product index by skipping the
                    // placeholder. Position 0 leaves the flag false, so nothing is drawn.
                    if (position>0){
                        position--;
                        isNeedToDraw[0] = true;
                    }

                    // After the first callback, choosing spinner position 3 reaches the else
                    // branch with position 2 and copies products.get(2).
                    if (isFirstTime || !isNeedToDraw[0]) {
                        isFirstTime = false;
                    } else  {
                        String barcode = products.get(position).getBarcode();
                        String categoryId = products.get(position).getCategoryId();
                        String categoryName = products.get(position).getCategoryName();
                        String parentId = products.get(position).getParentId();
                        String unitPrice = products.get(position).getUnitPrice();
                        String statePert = products.get(position).getStatePert();
                        String fedPert = products.get(position).getFedPert();
                        String is_category = products.get(position).getIsCategory();
                        String productImg = products.get(position).getProductImg();
                        String stock = products.get(position).getStock();

                        selectedProducts.add(products.get(position));


                        HashMap<String, String> pickedItem = new HashMap<>();

                        pickedItem.put("barcode", barcode);
                        pickedItem.put("item_id", categoryId);
                        pickedItem.put("item_name", categoryName);
                        pickedItem.put("parentId", parentId);
                        pickedItem.put("unitPrice", unitPrice);
                        pickedItem.put("statePert", statePert);
                        pickedItem.put("fedPert", fedPert);
                        pickedItem.put("isCategory", is_category);
                        pickedItem.put("stock", stock);
                        pickedItem.put("productImg", productImg);

                        if (! isFirstTime) {
                            pickedItems.add(pickedItem);
                        }

                        // A new adapter is built over all of pickedItems on every pick.
                        MyAdapter2 adapter=new MyAdapter2(Barcode.this,R.layout.barcode,pickedItems,products);

                        lv.setAdapter(adapter);
                    }
                    isNeedToDraw[0] = false;
                    // Resetting to the placeholder lets the same product be picked again, since
                    // the spinner only reports a change of position. The reset itself fires
                    // another callback with position 0, which adds nothing.
                    mySpinner.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


            // Wired only after the download, so until then the button has no listener.
            Button check_btn = (Button) findViewById(R.id.check);
            check_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try{

                        Intent i = new Intent(Barcode.this,BarcodeRevenueActivity.class);

                        Bundle bundleObject = new Bundle();
                            // An ArrayList of HashMaps of Strings is Serializable, so the whole
                            // pick list travels in this one extra.
                            bundleObject.putSerializable("ARRAYLIST", pickedItems);
                        i.putExtra("BUNDLE", bundleObject);
                        // The display text, such as "7-first last", or the placeholder if no
                        // client was chosen.
                        String selectedClient=(String)spinnerClientList.getSelectedItem();
                        i.putExtra("clientname",selectedClient);
                        // as BusinessRevenueActivity does: today's date and the client's name
                        Calendar c = Calendar.getInstance();
                        // Calendar months start at 0, hence the +1. The result is month-day-year
                        // without zero padding and with a trailing space.
                        i.putExtra("date", (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + " ");
                        // Keeps the text after the first hyphen, so "7-first last" saves "first
                        // last", while the placeholder saves "-Select Client--". commit writes
                        // before the next activity starts.
                        getSharedPreferences("mypref", MODE_PRIVATE).edit().putString("Clientname", selectedClient.substring(selectedClient.indexOf("-") + 1)).commit();
                        startActivity(i);
                    }catch (Exception e){
                        Toast.makeText(Barcode.this,"something wrong",Toast.LENGTH_SHORT).show();
                    }


                }

            });

        }


    }

}
