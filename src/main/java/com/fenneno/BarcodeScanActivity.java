/*
 * Scans a code with the ZXing scanner, treats the scanned text as a revenue id, downloads that
 * order from the server and lists its lines with a grand total. A scan starts as soon as the
 * screen opens and again on each press of scanBT. onActivityResult takes the result and starts
 * DownloadJSON. Its background step rebuilds orderList from the reply, and onPostExecute, on the
 * UI thread, computes the total and binds a fresh MyAdapter over the list. OrderItem holds one
 * line as plain strings, and MyViewHolder1 caches the views of a row.
 */
package com.fenneno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneno.util.FennenoServer;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeScanActivity extends Activity{
    /**
     * Written on the worker thread by DownloadJSON and read there again while parsing.
     */
    private JSONObject jsonobject;
    Button scanBT;
    ListView orderLV;
    /**
     * Replaced with a new list at the start of every download, so each scan shows only that
     * order's lines.
     */
    private ArrayList<OrderItem> orderList;
    private ProgressDialog pDialog;
    /**
     * Set from the scanner's SCAN_RESULT extra and read by DownloadJSON as the order to fetch.
     */
    private String revenueId;
    TextView grandTotalTV;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        orderLV = (ListView) findViewById(R.id.orderLV);
        scanBT = (Button) findViewById(R.id.scanBT);
        grandTotalTV = (TextView) findViewById(R.id.grandTotalTV);
        IntentIntegrator integrator = new IntentIntegrator(BarcodeScanActivity.this);
        // Scanning starts at once, without waiting for a tap; the result comes back through
        // onActivityResult.
        integrator.initiateScan();

        scanBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(BarcodeScanActivity.this);
                integrator.initiateScan();
            }
        });
    }

    /**
     * Sums price times quantity as floats. For "2.50" × "3" plus "1" × "4" the result is "11.5",
     * and an empty list gives "0.0". Fields missing from the response arrive as "" from optString,
     * and a line without a price or quantity adds nothing. The text is shown in grandTotalTV and
     * also returned.
     */
    String calculateTotal() {
        Float grandTotal=0.0f;
        for (OrderItem orderItem:orderList) {
            if (orderItem.getPrice().isEmpty() || orderItem.getQuantity().isEmpty())
                continue;

            // A price or quantity that is not a number throws NumberFormatException, which this
            // method does not catch.
            Float itemTotal=Float.parseFloat(orderItem.getPrice())*Float.parseFloat(orderItem.getQuantity());
            grandTotal=grandTotal+itemTotal;
        }
        grandTotalTV.setText(""+grandTotal);
        return ""+grandTotal;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes and any result other than RESULT_OK are ignored, so the list already
        // shown stays as it is.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The scanned text is used as the revenue id exactly as returned.
                revenueId = intent.getStringExtra("SCAN_RESULT");
                new BarcodeScanActivity.DownloadJSON().execute();
            }
        }
    }




    /**
     * One order line, each value kept as the text the server sent, or "" when its key was missing.
     */
    class OrderItem {
        private String Item;
        private String DateIssued;
        private String Quantity;
        private String Price;
        private String GrandTotal;
        private String Comment;
        private String ClientName;
        private String agent;
        private String ClientPhone;
        private String TimeIssued;

        public String getItem() {
            return Item;
        }

        public void setItem(String item) {
            Item = item;
        }

        public String getDateIssued() {
            return DateIssued;
        }

        public void setDateIssued(String dateIssued) {
            DateIssued = dateIssued;
        }

        public String getQuantity() {
            return Quantity;
        }

        public void setQuantity(String quantity) {
            Quantity = quantity;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String price) {
            Price = price;
        }

        public String getGrandTotal() {
            return GrandTotal;
        }

        public void setGrandTotal(String grandTotal) {
            GrandTotal = grandTotal;
        }

        public String getComment() {
            return Comment;
        }

        public void setComment(String comment) {
            Comment = comment;
        }

        public String getClientName() {
            return ClientName;
        }

        public void setClientName(String clientName) {
            ClientName = clientName;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public String getClientPhone() {
            return ClientPhone;
        }

        public void setClientPhone(String clientPhone) {
            ClientPhone = clientPhone;
        }

        public String getTimeIssued() {
            return TimeIssued;
        }

        public void setTimeIssued(String timeIssued) {
            TimeIssued = timeIssued;
        }
    }

    /**
     * Binds each OrderItem to a list_item_order row and reuses recycled rows through the holder
     * kept in the view's tag. It reads from the same list it gives the base class, so the row
     * count matches the rows drawn.
     */
    class MyAdapter extends ArrayAdapter<OrderItem> {

        private ArrayList<OrderItem> mydata;
        private Context context;

        public MyAdapter(@NonNull BarcodeScanActivity context, @LayoutRes int layoutResource, ArrayList<OrderItem> mydata) {
            super(context, layoutResource,mydata );
            this.context=context;
            this.mydata=mydata;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            MyViewHolder1 mViewHolder = null;
            // A row is inflated only when there is none to recycle. The holder is saved in the tag
            // so later calls skip findViewById.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_order, parent, false);
                mViewHolder = new MyViewHolder1(view);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder1) view.getTag();
            }
            mViewHolder.itemTV.setText(mydata.get(position).getItem());
            mViewHolder.priceTV.setText(mydata.get(position).getPrice());
            mViewHolder.QtyTV.setText(mydata.get(position).getQuantity());
            // Each label sits on its own line above its value, for example "Client\n" followed by
            // the name.
            mViewHolder.dateTV.setText("Date\n"+mydata.get(position).getDateIssued()+"\n"+mydata.get(position).getTimeIssued());
            mViewHolder.clientTV.setText("Client\n"+mydata.get(position).getClientName());
            mViewHolder.agentTV.setText("Agent\n"+mydata.get(position).getAgent());
            mViewHolder.phoneTV.setText("Phone\n"+mydata.get(position).getClientPhone());
            // The row total uses the same price × quantity rule as calculateTotal, and stays blank
            // without a price or quantity.
            mViewHolder.totalTV.setText(mydata.get(position).getPrice().isEmpty() || mydata.get(position).getQuantity().isEmpty() ? ""
                    : ""+ Float.parseFloat(mydata.get(position).getPrice())*Float.parseFloat(mydata.get(position).getQuantity()));

            return view;
        }
    }

    /**
     * Looks up the eight row views once for each inflated row.
     */
    class MyViewHolder1 {
        private TextView itemTV, QtyTV, priceTV, totalTV, dateTV, clientTV, agentTV, phoneTV;
        MyViewHolder1(View v) {
            itemTV = (TextView) v.findViewById(R.id.itemTV);
            QtyTV = (TextView) v.findViewById(R.id.QtyTV);
            priceTV = (TextView) v.findViewById(R.id.priceTV);
            totalTV = (TextView) v.findViewById(R.id.totalTV);
            dateTV = (TextView) v.findViewById(R.id.dateTV);
            clientTV = (TextView) v.findViewById(R.id.clientTV);
            agentTV = (TextView) v.findViewById(R.id.agentTV);
            phoneTV = (TextView) v.findViewById(R.id.phoneTV);
        }
    }



    /**
     * Fetches the order for revenueId. doInBackground builds orderList off the main thread and
     * touches no views. onPostExecute then dismisses the dialog and binds the list, so the total
     * and the adapter both see the finished list.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            pDialog = new ProgressDialog(BarcodeScanActivity.this);
            // Set progressdialog message
            pDialog.setMessage("Fetching Detail.Please wait...");
            pDialog.setCancelable(false);
            // Show progressdialog
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            orderList = new ArrayList<OrderItem>();
            FennenoServer serviceCall = new FennenoServer();
            // jsonobject is a field: cleared, so a failed fetch shows no rows, not the previous order
            jsonobject = null;
            try {
                // A failing call or parse is printed and leaves jsonobject null, so the next block
                // throws at once and orderList stays empty.
                String response = serviceCall.getOrderDetail(revenueId);
                jsonobject = new JSONObject(response);
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //get order details
                // Retrive JSON Objects
                JSONArray jsonarray=jsonobject.getJSONObject("Revenue").getJSONArray("RevenueDetails");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject orderJO = jsonarray.getJSONObject(i);

                    OrderItem orderItem =new OrderItem();

                    // optString turns missing keys into "", which the total and the row display
                    // treat as having no value.
                    orderItem.setItem(orderJO.optString("Item"));
                    orderItem.setQuantity(orderJO.optString("Quantity"));
                    orderItem.setPrice(orderJO.optString("Price"));
                    orderItem.setDateIssued(orderJO.optString("DateIssued"));
                    orderItem.setClientName(orderJO.optString("ClientName"));
                    orderItem.setComment(orderJO.optString("Comment"));
                    orderItem.setAgent(orderJO.optString("AgentName"));
                    orderItem.setClientPhone(orderJO.optString("ClientPhone"));
                    orderItem.setTimeIssued(orderJO.optString("TimeIssued"));
                    orderList.add(orderItem);
                }


            } catch (Exception e) {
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
            // Runs before the adapter is bound; it reads the finished orderList and updates
            // grandTotalTV.
            calculateTotal();

            // A new adapter for every download, over the list that download built.
            MyAdapter adapter = new MyAdapter(BarcodeScanActivity.this,R.layout.list_item_order, orderList);
            orderLV.setAdapter(adapter);

        }


    }
}
