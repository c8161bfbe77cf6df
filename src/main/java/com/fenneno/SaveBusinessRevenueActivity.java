/*
 * Runs the checkout screen for one client's revenue cart: the lines kept in mOrder are shown in a
 * list behind a header row and totalled. The submit, cash and receipt buttons then post the lines
 * to the server one at a time, or save them to the local database when there is no network. After
 * the last line, payment_type picks the ending: a text receipt for PrintDemo, a JSON receipt sent
 * with the amount and then polled until the server reports the payment, or a locked "submitted"
 * screen. The card button skips the posting and goes straight to that amount-and-poll flow. Worker
 * threads pass their replies to Handlers on the main looper, and each Handler starts the next
 * step, so fields such as count, mRevenue, payment_type, sDiscount, sCreditgiven and bill carry
 * the state between steps and are set by the buttons first. Save and Get keep the cart in the
 * "mypref" preferences between visits, while an invoiceId extra makes GetInvoiceLines load an
 * earlier invoice's lines from the server instead.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneno.Objects.CompanyDetailBeans;
import com.fenneno.Objects.Revenue;
import com.fenneno.Objects.RevenueCategory;
import com.fenneno.adapters.SaveBussinessAdapter;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;
import com.fenneno.util.MyInVoice;
import com.fenneno.util.PrintDemo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card and cash buttons reach onClick through this class; the other buttons call the public
 * methods that take a View.
 */
public class SaveBusinessRevenueActivity extends Activity implements View.OnClickListener {
	private TextView mClientname,mClientnameValue, mDate, mDatevalue, mDiscount, mCreditgiven, mComments, mGrandTotal;
	private EditText mDiscountvalue, mCreditvalue,mCommentsvalue , mGrandTotalvalue;
	private Button btnexit,thermalBT, btnCard, btnCash, btnback ,btnsubmit , btnclearcart, btnexitt, btnPrint;

	/**
	 * GetInvoiceLines requests this address as it stands and picks the rows it wants out of the
	 * reply by invoice id and date.
	 */
	private static String url = FennenoServer.SERVER_BASE_URL + "GetChat.aspx?user_id=";
	private ListView listview;
	/**
	 * Set by updateDateDisplay. GetInvoiceLines uses it as each loaded line's revenue date, which
	 * works because onCreate calls updateDateDisplay before that task is started.
	 */
	private StringBuilder datevalue;
	private int mDay;
	private int mMonth;
	private int mYear;
	final String TAG = "SaveBusinessRevenueActivity";
	/**
	 * Name of the preference file that keeps the unsent cart between visits: MyObject (the lines
	 * as Gson JSON), Clientname, Date, Discount, CreditGiven and Comments, plus the Submit flag.
	 */
	public static final String mypreference = "mypref";
	private SharedPreferences sp;
	private SharedPreferences.Editor mEditor;
	private Gson gson;
	private SaveBussinessAdapter adapter;
	/**
	 * The cart lines that are posted, totalled and printed. rev holds the same lines after a
	 * header row at index 0, so list position p is mOrder index p − 1.
	 */
	private ArrayList<Revenue> mOrder = new ArrayList<Revenue>();
	/**
	 * Percentages written onto every line built from an earlier invoice's rows.
	 */
	public String statePert1 = "0.0", fedPert1 = "0.0";
	Boolean submit = false;
	String clientn = "", daten =  "", discount = "", credit = "", comments = "";
	/**
	 * date is written only by updateDateDisplay. The company fields are filled by getDetails from
	 * the local database and stay empty if that fails.
	 */
	String date = "" , clientName = "" ,  companyName = "",  companyMessage = "",  companyAddress = "",  companyPhone="";
	/**
	 * Cursor into mOrder for sendToServer. It points at the next line to post and drops back to 0
	 * after the final step.
	 */
	private int count;
	/**
	 * payment_type picks what sendToServer does after the last line. "3" prints a text receipt,
	 * "1" builds the JSON receipt and starts the terminal flow, and anything else locks the screen
	 * as submitted. It is also sent along with the amount to the server.
	 */
	private String payment_type = "1", sDiscount, sCreditgiven, sAgent, sComment, bill, grandTotal = "";
	/**
	 * Sum of the lines' net income from the last grandtotal() call. The paid amount in every
	 * receipt and in the printer hand-off is computed from it.
	 */
	double  orderTotal = 0;
	private Context context;
	private ProgressDialog dialog;
	private ProgressDialog pDialog;
	Integer invoiceIdNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resets the shared AppCache finish flag each time this screen is built.
		AppCache.finish = false;
		// A non-empty invoiceId extra switches the screen to showing an earlier invoice. Otherwise
		// the cart saved in preferences is restored further down.
		selectedInvoiceId = getIntent().getStringExtra("invoiceId");
		invoiceDate = getIntent().getStringExtra("date");

		// show  Previous invoice values and add   values
		if (selectedInvoiceId != null) {
			if (!selectedInvoiceId.equals("")) {
				if (mOrder.size() > 0) {
					mOrder.clear();
					rev.clear();
				}
				// Fills date and datevalue now, since GetInvoiceLines later stamps each loaded
				// line with datevalue.
				updateDateDisplay();
			}
		}

		// The layout must be set before any findViewById below, which would otherwise return null.
		setContentView(R.layout.activity_saverevenue_new);
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

		ViewGroup parent = null;
		parent = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

		// Applies the app's text size to every view under the content root.
		MyFontHandler.setTextSizeForViewGroup(parent);
		// Get may replace this with the saved client name when it restores a non-empty cart.
		clientName = getIntent().getStringExtra("clientname");

		context = this;
		mClientname = (TextView)findViewById(R.id.txtclientname);
		mClientnameValue = (TextView)findViewById(R.id.txtclientnamevalue);
		mDate = (TextView)findViewById(R.id.txtdate);
		mDatevalue = (TextView)findViewById(R.id.Txtdatevalue);
		mDiscount = (TextView)findViewById(R.id.txtdiscount);
		mCreditgiven = (TextView)findViewById(R.id.txtcredit_given);
		posLL = (LinearLayout) findViewById(R.id.posLL);
		mComments = (TextView)findViewById(R.id.txtcomments);
		
		//List Order Values
		mDiscountvalue = (EditText)findViewById(R.id.et_discount);
		mCreditvalue = (EditText)findViewById(R.id.et_creditgiven);
		mCommentsvalue = (EditText)findViewById(R.id.et_comments);
		mGrandTotal = (TextView)findViewById(R.id.txtgrandtotal);
		mGrandTotalvalue = (EditText)findViewById(R.id.et_grand_total);
		listview = (ListView)findViewById(R.id.ListView1);
		btnsubmit = (Button)findViewById(R.id.btnsubmit);
		btnCard = (Button) findViewById(R.id.btncard);
		btnCash = (Button) findViewById(R.id.btncash);
		thermalBT = (Button) findViewById(R.id.thermalBT);
		btnCard.setOnClickListener(this);
		btnCash.setOnClickListener(this);
		btnback = (Button)findViewById(R.id.btnback);
		 btnexit = (Button)findViewById(R.id.btnexit);
		btnclearcart = (Button)findViewById(R.id.btnclearcart);
		btnPrint = (Button) findViewById(R.id.btn_print);
		mClientnameValue.setText(clientName);
		// date is still empty here for a new cart, because only the invoice branch above called
		// updateDateDisplay.
		mDatevalue.setText(date);

		// Loads the company name, message, address and phone used in the receipts. Any failure is
		// ignored and leaves them empty.
		try {
			getDetails();
		} catch (Exception e) {
		}
		// A new order (no invoice id) restores the saved cart once the views it fills are bound.
		if (selectedInvoiceId == null)
			Get();

		if(mClientnameValue == null){
			Get();
			mClientnameValue.setText(clientn);
		}

		// Lets the list scroll inside its scrolling parent.
		listview.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// While a finger is down, the parent may not take over the gesture; lifting
					// the finger hands control back.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// The list gets the event directly, and returning true stops it from being
				// delivered a second time.
				v.onTouchEvent(event);
				return true;
			}
		});

		try {
			// Header row with column titles. It lives only in rev and never in mOrder, so
			// grandtotal and the receipts never try to parse its text as numbers.
			Revenue revenue = new Revenue();
			revenue.setQuantity("Quantity");
			revenue.setUnitPrice("Price");
			revenue.setNetIncome("Total");
			revenue.setItemName("Items");
			rev.add(revenue);
			// For a new cart, mOrder now holds what Get restored. For an earlier invoice it is
			// still empty, and GetInvoiceLines adds the lines later.
			rev.addAll(mOrder);
			grandtotal();
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new SaveBussinessAdapter(getApplicationContext(), rev);
		listview.setAdapter(adapter);

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Position 0 is the header row, so it cannot be deleted.
				if (position != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SaveBusinessRevenueActivity.this);
					builder.setTitle("Delete?");
					builder.setMessage("Are you sure you want to delete ");
					builder.setNegativeButton("Cancel", null);
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {

									// mOrder has no header, hence the index one lower than in rev.
									// Both lists must shrink together, or list positions stop
									// matching cart lines.
									mOrder.remove(position - 1);
									rev.remove(position);
									// A fresh adapter redraws the list, and grandtotal then
									// recalculates the shown total from mOrder.
									adapter = new SaveBussinessAdapter(
											SaveBusinessRevenueActivity.this, rev);
									listview.setAdapter(adapter);

									grandtotal();
								}
							});
					builder.show();
				}
				return true;
			}
		});
		// The invoice's lines are fetched once the screen, its context and the header row exist,
		// since the fetch fills them from another thread.
		if (selectedInvoiceId != null && !selectedInvoiceId.equals(""))
			new GetInvoiceLines().execute();
	}
	
	//   totalprice add
	private void grandtotal() {
		// Sums net income over mOrder, skipping blank values; a non-numeric value throws
		// NumberFormatException to the caller. Example: net incomes "12.5", "" and "7" give 19.5.
		orderTotal = 0;
		for (Revenue r : mOrder) {
			if (!r.getNetIncome().trim().equals("")) {
				orderTotal = orderTotal + (Double.parseDouble(r.getNetIncome().trim()));
			}
		}
		// A double plus "" gives Java's default text, so a total of 20 is shown and sent as
		// "20.0".
		mGrandTotalvalue.setText(orderTotal + "");
		// grandTotal is the text copy that the receipts and postAmountRunnable use, so it must be
		// refreshed here whenever mOrder changes.
		grandTotal = orderTotal + "";

	}
	
	// show previous Page
	public void btn_back(View v) {

		// An earlier invoice returns to MyInVoice without saving anything. A new cart is first
		// saved to preferences so that Get can restore it when this screen opens again.
		if (selectedInvoiceId != null && !selectedInvoiceId.equals("")) {
			Intent in = new Intent(this, MyInVoice.class);
			startActivity(in);
			finish();
		} else {
			Save();

			// Clears the revenue category chosen on the previous screen.
			AppCache.selectedRevItem = new RevenueCategory();

			Intent intent = new Intent(this, BusinessRevenueActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	boolean isDummy = false;

	public void btn_exit(View v) {

		// Marks this checkout as dummy. postRevenueRunnable then calls getTID instead of
		// postRevenue for every line, and getReceiptNew leaves out the discount, credit, paid and
		// comments rows.
		isDummy = true;
		payment_type = "3";
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sComment = mCommentsvalue.getText().toString().trim();
		sAgent = getAgent();
		// Refreshes date so the receipt carries the current day.
		updateDateDisplay();
		sendToServer("");

	}
	
	/**
	 * Returns the saved login name from the "fenneno_userid" preferences, or a single space if
	 * none is stored.
	 */
	String getAgent() {
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		SharedPreferences sharedPreferences = getSharedPreferences(
				"fenneno_userid", Context.MODE_PRIVATE);
		return sharedPreferences.getString("login_name", " ");
	}
	/**
	 * clear() already empties the saved preferences, mOrder and the total. The remaining steps
	 * blank the input fields and the shared client and category in AppCache.
	 */
	public void btn_clear(View v) {
		clear();
		listview.setAdapter(null);
		mOrder.clear();
		mCommentsvalue.setText("");
		mDiscountvalue.setText("");
		mCreditvalue.setText("");
		mClientnameValue.setText("");
		mDatevalue.setText("");
		AppCache.clearClient();
		AppCache.selectedRevItem = new RevenueCategory();
		adapter.notifyDataSetChanged();

	}

	/**
	 * Posts every line with payment_type "0", so once the last line is handled, sendToServer locks
	 * the screen as submitted instead of printing or paying. The progress dialog is only shown
	 * when online; the dismiss after the last line is wrapped in a try for the case where none was
	 * shown.
	 */
	public void btn_submit(View v) {
		if(Utils.isNetworkOn(this)){
			dialog =  ProgressDialog.show(this, "Posting revenue", "Please wait...");
		}
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		// This path records the agent as the fixed text "Demo Agent", unlike btn_exit and
		// dummyReceipt, which use the login name.
		sAgent = "Demo Agent";
		sComment = mCommentsvalue.getText().toString().trim();
		payment_type = "0";
		sendToServer("");

	}
	/**
	 * Line currently in flight; postRevenueRunnable reads it on its worker thread.
	 */
	Revenue mRevenue;


	/**
	 * Posts one cart line per call, with count as the cursor into mOrder. Online, it starts a
	 * worker thread and returns; revenueHandler then calls back in with the reply, which moves to the
	 * next line, so only one post is in flight at a time. Offline, each line is saved locally and
	 * the method recurses directly. Once count reaches mOrder.size() it resets to 0 and acts on
	 * payment_type.
	 */
	private void sendToServer(String response) {
		try{

			System.err.println("enter inside thee send to server");
			if (count < mOrder.size()) {
				System.err.println("enter inside the if condition");
				// mRevenue is the field the worker thread reads, so it must be set before the
				// thread starts. The next line cannot overwrite it until revenueHandler delivers the
				// reply.
				mRevenue = mOrder.get(count);
				// Discount, credit and comments from the screen are copied onto each line, so
				// every posted row carries the same values.
				mRevenue.setDiscount(sDiscount);
				mRevenue.setCreditGiven(sCreditgiven);
				mRevenue.setComments(sComment);

				if (Utils.isNetworkOn(this)) {
					
					itemid = mRevenue.getItemId();
					itemname = mRevenue.getItemName();
					statepert = mRevenue.getStatePert();
					statetax = mRevenue.getStateTax();
					fedpert = mRevenue.getFedPert();
					fedtax = mRevenue.getFedTax();
					othertax = mRevenue.getOtherTax();
					unitprice = mRevenue.getUnitPrice();
					quantity = mRevenue.getQuantity();
					netincome = mRevenue.getNetIncome();
					type = String.valueOf(mRevenue.getRevenueType());
					revenueid = mRevenue.getRevenueId();
					revenuedate = mRevenue.getRevenueDate();
					clientid = mRevenue.getClientId();
					isSynchronized = String.valueOf(mRevenue.getIsSynchronized());
					
						// count moves on before the thread starts, so when revenueHandler calls
						// back, the next call picks up the following line.
						count++;
						System.err.println("entening into thread : " +count);
						
						new Thread(null, postRevenueRunnable,
								
							"").start();					

				} else {

					System.err.println("entening into database else part : ");
					// Offline, the line goes to the local database and the method calls itself at
					// once for the next line, so N saved lines make N nested calls before the
					// final step runs.
					GoggagaActivity.db.open();
					try{
						long rowId  = GoggagaActivity.db.saveRevenue(mRevenue);
						System.err.println("entening into database : " +rowId);
						count++;
						System.err.println("entening into database thread : " +count);
						sendToServer("come for database");
					}catch (Exception e) {
						e.printStackTrace();
					}
					GoggagaActivity.db.close();

				}

			} else {
				System.err.println("enter inside the else part");
				// Resetting here lets the next button press start again from the first line.
				count = 0;
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}

				if (payment_type.contentEquals("3")) {
					// Text receipt for the print screen; PrintDemo receives it together with the
					// invoice id.
					getReceiptNew(isDummy);
					Intent intent = new Intent(this, PrintDemo.class);
					intent.putExtra("data", bill);
					intent.putExtra("selectedInvoiceId", selectedInvoiceId);
					startActivity(intent);
					
					thermalBT.setVisibility(View.VISIBLE);
				} else if (payment_type.contentEquals("1")) {
					// Cash path: the JSON receipt becomes the bill sent with the amount, and then
					// the terminal flow starts.
					getReceiptJson();
					Log.e("bill", bill);
					btn_submitByCard();
				} else {
					// Any other payment type ends the checkout here. The Submit flag is saved so
					// that Get hides the same buttons if the screen is rebuilt; print and exit are
					// shown, while the payment buttons are hidden and the input fields disabled.
					submit = true;
					mEditor = sp.edit();
					mEditor.putBoolean("Submit", true);
					mEditor.commit();
					btnPrint.setVisibility(View.VISIBLE);
					btnsubmit.setVisibility(View.GONE);
					btnclearcart.setVisibility(View.GONE);
					btnback.setVisibility(View.GONE);
					btnCard.setVisibility(View.GONE);
					btnCash.setVisibility(View.GONE);
					btnexit.setVisibility(View.VISIBLE);
					posLL.setVisibility(View.GONE);
					mDiscountvalue.setEnabled(false);
					mCreditvalue.setEnabled(false);
					mCommentsvalue.setEnabled(false);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
		}

		try{
			// An empty response means the call came from a button; a non-empty one is a server
			// reply passed on by revenueHandler. This block runs after the one above, so the next
			// line is already being posted when the reply for the previous one is shown.
			if(!response.equals("")){
				try {
					// The dialog stays up until the last line's reply has come (count is back at 0).
					if (count == 0)
						dialog.dismiss();
				} catch (Exception e) {
				}
				JSONObject jsonObject = new JSONObject(response);
				// The reply must be JSON with a status of "success" or "failure" in any case.
				// Failure shows the server's msg; any other status shows nothing.
				String msg = jsonObject.getString("status");
				if(msg.equalsIgnoreCase("failure")){
					Toast.makeText(SaveBusinessRevenueActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}else if(msg.equalsIgnoreCase("success")){
					Toast.makeText(SaveBusinessRevenueActivity.this, "Operation completed successfully.", Toast.LENGTH_SHORT).show();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	String isSynchronized;
	String revenueid;
	String revenuedate;
	String clientid;
	
	// passes each server reply back into sendToServer to post the next item
	private Handler revenueHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String response = msg.obj.toString();
			sendToServer(response);
			return false;
		}
	});
	
	/**
	 * Calendar.MONTH is zero-based, hence +1. The result is unpadded month-day-year with a
	 * trailing space, so month index 2 and day 5 give "3-5-<year> ". It is also the date the
	 * receipts, the saved state and the JSON receipt carry.
	 */
	private void updateDateDisplay() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		datevalue = new StringBuilder().append(mMonth+1).append("-")
				.append(mDay).append("-").append(mYear).append(" ");
		date = datevalue.toString();
	}

	/**
	 * Builds the plain-text receipt into bill for PrintDemo. Price, quantity and total are each
	 * padded with spaces to 5 characters and never cut, so "2.5" becomes "2.5  " while "123456"
	 * stays as it is.
	 */
	private void getReceiptNew(boolean isDummy) {
		try {
			String strDate = "Date : "+date ;
			String strTel = "Tel : "+companyPhone ;
			bill = "Receipt"+"\r\n\r\n"+companyName+"\n"+companyAddress+"\n"+strTel+"\n"+strDate+"\nItem       Price    Qty    Total  \n";


			for (int i = 0; i < mOrder.size(); i++) {
				Revenue rev = mOrder.get(i);
				String itemname = rev.getItemName();
				String qty = rev.getQuantity();
				String netIncome = rev.getNetIncome();
				String unitPrice = rev.getUnitPrice();
				int one = 5 - unitPrice.length();
				int two = 5 - qty.length();
				int three = 5 - netIncome.length();
				
				
				// The first word of the item name goes on the row with the numbers; each further
				// word is printed on a line of its own, followed by a blank line. Example: "Green
				// tea" gives a row starting "Green", then "tea" below it.
				String[] items = itemname.split(" ");
	            if(items.length > 0)
	            {
	            	String newItem = "";
	            	for(int k=0;k<items.length;k++)
	            	{
						if(k==0) {
							itemname = items[k];
							for(int j = 0; j < one; j++) {
								unitPrice = unitPrice + " ";
							}
							for(int j = 0; j < two; j++) {
								qty = qty + " ";
							}
							for(int j = 0; j < three; j++) {
								netIncome = netIncome + " ";
							}
							bill = bill + itemname +"    "+unitPrice+"   "+qty+"  "+netIncome+"\n" ;
						}
						else  {
							if(k != items.length) {
								newItem =( items[k]+"\n");
							}
							bill = bill + newItem + "\n";
						}
	            	}
	            	
	            }
	            else
	            {
	            	
	            	bill = bill + itemname +"  "+unitPrice+"    "+qty+" "+netIncome+"\n" ;
	            }
				
			}

			bill = bill + "\n";

			// Each summary label is padded to 20 characters so the values line up. "Grand Total"
			// has 11 characters and gets 9 spaces; "Discount" gets 12, "Credit/Debit" 8 and "PAID
			// CASH" 11.
			int gtl = "Grand Total".length();
			int gtl2 = 20 - gtl;
			String gtlspace = "";
			for (int i = 0; i < gtl2; i++) {
				gtlspace = gtlspace + " ";
			}
			
			int gtl1 = "Discount".length();
			int gtl3 = 20 - gtl1;
			String gtlspace1 = "";
			for (int i = 0; i < gtl3; i++) {
				gtlspace1 = gtlspace1 + " ";
			}
			
			int gtl4 = "Credit/Debit".length();
			int gtl5 = 20 - gtl4;
			String gtlspace2 = "";
			for (int i = 0; i < gtl5; i++) {
				gtlspace2 = gtlspace2 + " ";
			}
			
			int gtl6 = "PAID CASH".length();
			int gtl7 = 20 - gtl6;
			String gtlspace3 = "";
			for (int i = 0; i < gtl7; i++) {
				gtlspace3 = gtlspace3 + " ";
			}
			
			bill = bill + "Grand Total" +gtlspace+ grandTotal + "\n";
			// Dummy receipts print only the grand total among these summary rows; the discount,
			// credit and paid rows and the comments are left out.
			if (!isDummy) {
				bill = bill + "Discount" +gtlspace1+  mDiscountvalue.getText().toString().trim() + "\n";
			}
			if (!isDummy) {
				bill = bill + "Credit/Debit" +gtlspace2+  mCreditvalue.getText().toString().trim() + "\n";
			}
			sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
			gson = new Gson();

			sp.getString("MyObject", "");
			// The printed client name comes from the saved preferences, not from the name field on
			// screen.
			clientn = sp.getString("Clientname", "");
			sp.getString("Date", "");
			sp.getString("Discount", "");
			sp.getString("CreditGiven", "");
			sp.getString("Comments", "");

			// Blank, missing or non-numeric credit and discount count as 0 here, because every
			// parse failure is caught.
			double crGiven = 0, dis = 0;
			try {
				crGiven = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
				crGiven = 0;
			}
			try {
				dis = Double.parseDouble(sDiscount);
			} catch (Exception e) {
				dis = 0;
			}
			// paid = total − (credit + discount). For example, a total of 100, credit "10" and
			// discount "" give 90.0. This relies on orderTotal from the last grandtotal().
			double paids = orderTotal - (crGiven + dis);
			
			if (!isDummy) {
				bill = bill + "PAID CASH" +gtlspace3+  paids + "\n\n";
			}
			bill = bill + "Client : " + clientn + "\n";
			if (!isDummy) {
				bill = bill + "Comments :" +mCommentsvalue.getText().toString().trim() + "\n";
			}
			// For agent
			bill = bill + "Agent : "+sAgent+ "                        \n";
			bill = bill + "Company Message : " + companyMessage + "\n";

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SaveBusinessRevenueActivity.this, e.getMessage(),Toast.LENGTH_SHORT).show();
		}

	}
	
	int hitCount = 0;
	
	/**
	 * Shows the not-connected dialog; only its OK button moves on to printing, through
	 * launchIntent.
	 */
	public void btn_print(View v) {	
		try{
			showBBluetooth(this, "Alert!", "Interface not connected."); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showBuilder(Context context, String title, String msg) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title); 
		builder.setMessage(msg); 
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { 
				dialog.dismiss(); 
			} 
		}); 
		builder.show(); 
	}
	
	/**
	 * OK wipes the saved cart in preferences and the list, then opens the printer screen. clear2
	 * leaves mOrder itself alone, so launchIntent can still hand the lines over. Cancel only
	 * closes the dialog.
	 */
	public void showBBluetooth(Context context, String title, String msg) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title); 
		builder.setMessage(msg); 
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int id) { 
 
						try { 
 
							clear2(); 
							listview.setAdapter(null);
							AppCache.clearClient();
							AppCache.selectedRevItem = new RevenueCategory();
							adapter.notifyDataSetChanged(); 
 
						} catch (Exception e) { 
							e.printStackTrace();
						} 
 
						launchIntent();
					}
		}); 
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
			});
		builder.show(); 
	}

	/**
	 * Hands the finished sale to BixolonPrinterActivity and closes this screen. It removes the
	 * Submit flag first, so reopening this screen no longer shows the submitted state.
	 */
	private void launchIntent() {
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		SharedPreferences sharedPreferences = getSharedPreferences("fenneno_userid", Context.MODE_PRIVATE);
		String loginName = sharedPreferences.getString("login_name", " ");
		mEditor = sp.edit();
		mEditor.remove("Submit");
		mEditor.commit();
		// The date printed is whatever the date field shows.
		String shownDate = mDatevalue.getText().toString();
		// Paid is worked out as in the receipts: orderTotal − (credit + discount), with
		// non-numeric text counted as 0.
		double crGiven = 0, dis = 0;
		try {
			crGiven = Double.parseDouble(sCreditgiven);
		} catch (NumberFormatException e) {
			crGiven = 0;
		}
		try {
			dis = Double.parseDouble(sDiscount);
		} catch (NumberFormatException e) {
			dis = 0;
		}

		double paids = orderTotal - (crGiven + dis);
		String paidsS = paids + "";
		try {
			GoggagaActivity.db.open();
		} catch (Exception e) {}
		// The company details supply the paper size that the printer screen needs.
		CompanyDetailBeans bean = GoggagaActivity.db.getCompanyDetails();
		try {
			GoggagaActivity.db.close();
		} catch (Exception e) {}

		Intent intent = new Intent(this, BixolonPrinterActivity.class);
		String paperSize = bean.getPaperSize();
		// If a BixolonPrinterActivity is already in the task, CLEAR_TOP closes the activities
		// above it instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FLAG_Printer", true);
		intent.putExtra("isPrint", true);
		intent.putExtra("date", shownDate);
		intent.putExtra("sDiscount", sDiscount);
		intent.putExtra("sCreditgiven", sCreditgiven);
		intent.putExtra("clientName", clientName);
		intent.putExtra("sComment", sComment);
		// The agent sent is the login name, not sAgent.
		intent.putExtra("sAgent", loginName);
		intent.putExtra("paids", paidsS);
		intent.putExtra("mOrder", mOrder);
		intent.putExtra("paperSize", paperSize);
		intent.putExtra("grandTotal", grandTotal);
		intent.putExtra("companyName", companyName);
		intent.putExtra("companyMessage", companyMessage);
		intent.putExtra("companyAddress", companyAddress);
		intent.putExtra("companyPhone", companyPhone);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads the company header used by the receipts. A null result is caught as
	 * NullPointerException and leaves the fields as they were.
	 */
	private void getDetails() {

		try {
			GoggagaActivity.db.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CompanyDetailBeans bean = GoggagaActivity.db.getCompanyDetails();
		try{
			companyName = bean.getName();
			companyMessage = bean.getMessage();
			companyAddress = bean.getAddress();
			companyPhone = bean.getPhone();
			
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		try {
			GoggagaActivity.db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is taken to mean the printer did not connect.
		switch (resultCode) {
		case RESULT_CANCELED:
			Toast.makeText(context, "Failed to Connect to printer.",Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Persists the cart and the screen's client name, discount, credit and comments so that Get
	 * can restore them. gson must already exist; it is created by Get and by the receipt builders,
	 * not here.
	 */
	public void Save() {
		mEditor = sp.edit();
		String json = gson.toJson(mOrder);
		mEditor.putString("MyObject", json);
		mEditor.putString("Clientname",mClientnameValue.getText().toString());
		mEditor.putString("Date", date);
		mEditor.putString("Discount", mDiscountvalue.getText().toString());
		mEditor.putString("CreditGiven", mCreditvalue.getText().toString());
		mEditor.putString("Comments", mCommentsvalue.getText().toString());
		mEditor.commit();
	}

	/**
	 * Restores the saved cart into the input fields and into mOrder. It must run after the views
	 * are bound, since it writes straight into them.
	 */
	public void Get() {
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		gson = new Gson();

		String json = sp.getString("MyObject", "");
		clientn = sp.getString("Clientname", "");
		sp.getString("Date", "");
		String discount = sp.getString("Discount", "");
		String credit = sp.getString("CreditGiven", "");
		String comments = sp.getString("Comments", "");
		mDiscountvalue.setText(discount);
		mCreditvalue.setText(credit);
		mCommentsvalue.setText(comments);
		// A saved Submit flag means the cart was already submitted, so the submit, clear and back
		// buttons stay hidden and exit and print are shown.
		submitvalue = sp.getBoolean("Submit", false);
		if(submitvalue == true){
			btnsubmit.setVisibility(View.GONE);
			btnclearcart.setVisibility(View.GONE);
			btnback.setVisibility(View.GONE);
			btnexit.setVisibility(View.VISIBLE);
			btnPrint.setVisibility(View.VISIBLE);
		}
		Type type = new TypeToken<ArrayList<Revenue>>() {
		}.getType();
		try {
			// An empty or missing saved list leaves mOrder and the client name untouched.
			if (json.length() > 0) {
				ArrayList<Revenue> getorder = gson.fromJson(json, type);
				if (getorder.size() > 0) {
					mOrder = new ArrayList<Revenue>();
					mOrder = getorder;
					clientName = clientn;
					mClientnameValue.setText(clientName);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Boolean submitvalue;

	/**
	 * Wipes only the saved preferences. The editor's clear() empties the whole "mypref" file on
	 * commit, so it also covers every key removed by name above.
	 */
	private void clear2() {
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		mEditor = sp.edit();
		mEditor.remove("MyObject");
		mEditor.remove("Clientname");
		mEditor.remove("Date");
		mEditor.remove("Discount");
		mEditor.remove("CreditGiven");
		mEditor.remove("Comments");
		mEditor.remove("Submit");
		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * Wipes the saved preferences like clear2, and also empties mOrder, detaches the list and
	 * blanks the total.
	 */
	private void clear() {
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		mEditor = sp.edit();
		mEditor.remove("MyObject");
		mEditor.remove("Clientname");
		mEditor.remove("Date");
		mEditor.remove("Discount");
		mEditor.remove("CreditGiven");
		mEditor.remove("Comments");
		mEditor.remove("Submit");
		listview.setAdapter(null);
		mOrder.clear();
		mEditor.clear();
		mEditor.commit();
		mGrandTotalvalue.setText("");
	}

	/**
	 * Starts the terminal payment chain: postAmountRunnable sends the amount, postAmountHandler
	 * starts polling, and amountHandler repeats the poll until a result comes or 100 polls have
	 * run. hitCount is reset first so each payment gets the full 100 polls, and grandtotal
	 * refreshes grandTotal before it is sent.
	 */
	public void btn_submitByCard() {
		hitCount = 0;
		if (Utils.isNetworkOn(this)) {
			dialog =  ProgressDialog.show(this, "Payment initializing", "Please wait...");
			grandtotal();
			new Thread(null, postAmountRunnable,"").start();
		}else{
			Toast.makeText(getApplicationContext(), "Netowk connection not available", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * With isEmpty true, pressing Ok also calls empty(), which resets the cart and returns to
	 * GoggagaActivity.
	 */
	public void showAlert(String msg, final boolean isEmpty) { 
		AlertDialog dialog = new AlertDialog.Builder(SaveBusinessRevenueActivity.this).create();
		dialog.setMessage(msg);
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				if(isEmpty){
					empty();
				}
		}});
		dialog.show();	
	}
	
	/**
	 * Discards the whole sale and returns to GoggagaActivity, closing this screen; the
	 * payment-success alert leads here.
	 */
	public void empty(){
		clear(); 
		mOrder.clear(); 
		listview.setAdapter(null);
		AppCache.clearClient();
		AppCache.selectedRevItem = new RevenueCategory();
		adapter.notifyDataSetChanged(); 

		Intent intent = new Intent(this, GoggagaActivity.class);
		startActivity(intent); 
		finish();
	}

	/**
	 * An alternative text receipt with the same item layout as getReceiptNew. Here the header says
	 * UnitPrice, the paid row is labelled "Paid", every summary row is printed, and the agent line
	 * is left blank.
	 */
	public void getReceipt() {
		try {
			String strDate = "Date : "+date ;
			String strTel = "Tel : "+companyPhone ;
			bill = "Receipt"+"\r\n\r\n"+companyName+"\n"+companyAddress+"\n"+strTel+"\n"+strDate+"\nItem       UnitPrice    Qty    Total  \n";

			for (int i = 0; i < mOrder.size(); i++) {
				Revenue rev = mOrder.get(i);
				String itemname = rev.getItemName();
				String qty = rev.getQuantity();
				String netIncome = rev.getNetIncome();
				String unitPrice = rev.getUnitPrice();
				int one = 5 - unitPrice.length();
				int two = 5 - qty.length();
				int three = 5 - netIncome.length();

				String[] items = itemname.split(" ");
				if(items.length > 0)
				{
					String newItem = "";
					for(int k=0;k<items.length;k++)
					{
						if(k==0) {
							itemname = items[k];
							for(int j = 0; j < one; j++) {
								unitPrice = unitPrice + " ";
							}
							for(int j = 0; j < two; j++) {
								qty = qty + " ";
							}
							for(int j = 0; j < three; j++) {
								netIncome = netIncome + " ";
							}
							bill = bill + itemname +"    "+unitPrice+"   "+qty+"  "+netIncome+"\n" ;
						}
						else  {
							if(k != items.length) {
								newItem =( items[k]+"\n");
							}
							bill = bill + newItem + "\n";
						}
					}
				}
				else
				{
					bill = bill + itemname +"  "+unitPrice+"    "+qty+" "+netIncome+"\n" ;
				}
			}

			bill = bill + "\n";

			int gtl2 = 20 - "Grand Total".length();
			int gtl3 = 20 - "Discount".length();
			int gtl5 = 20 - "Credit/Debit".length();
			// "Paid" has 4 characters, so it gets 16 spaces of padding.
			int gtl7 = 20 - "Paid".length();

			String gtlspace = "";
			for (int i = 0; i < gtl2; i++) {
				gtlspace = gtlspace + " ";
			}
			bill = bill + "Grand Total" +gtlspace+ grandTotal + "\n";

			String gtlspace1 = "";
			for (int i = 0; i < gtl3; i++) {
				gtlspace1 = gtlspace1 + " ";
			}
			bill = bill + "Discount" +gtlspace1+ discount + "\n";

			String gtlspace2 = "";
			for (int i = 0; i < gtl5; i++) {
				gtlspace2 = gtlspace2 + " ";
			}
			bill = bill + "Credit/Debit" +gtlspace2+ credit + "\n";

			String gtlspace3 = "";
			for (int i = 0; i < gtl7; i++) {
				gtlspace3 = gtlspace3 + " ";
			}

			sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
			gson = new Gson();

			sp.getString("MyObject", "");
			clientn = sp.getString("Clientname", "");
			sp.getString("Date", "");
			sp.getString("Discount", "");
			sp.getString("CreditGiven", "");
			sp.getString("Comments", "");

			double crGiven = 0, dis = 0;
			try {
				crGiven = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
				crGiven = 0;
			}
			try {
				dis = Double.parseDouble(sDiscount);
			} catch (Exception e) {
				dis = 0;
			}
			double paids = orderTotal - (crGiven + dis);

			bill = bill + "Paid" +gtlspace3+ paids + "\n\n";
			bill = bill + "Client : " + clientn + "\n";
			bill = bill + "Comments :" +mCommentsvalue.getText().toString().trim() + "\n";
			// For agent
			bill = bill + "Agent :                           \n";
			bill = bill + "Company Message : " + companyMessage + "\n";

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SaveBusinessRevenueActivity.this, e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Handles the reply to postAmountTemp on the UI thread. Only a plain-text "success" in any
	 * case starts polling. The dialog title tells the cashier to insert a card, unless
	 * payment_type is "1", the cash path.
	 */
	Handler postAmountHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			if(msg.obj.toString().equalsIgnoreCase("success")){
				String status = "Please insert card for pay";
				if(payment_type.contentEquals("1")){
					status = "Sent to POS for Printing";
				}
				dialog =  ProgressDialog.show(SaveBusinessRevenueActivity.this, status, "Processing...");
				new Thread(null, fetchAmountRunnable,"").start();
				
			}else{
				Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_LONG).show();
			}
			return false;
		}
	});
	
	
	Runnable fetchAmountRunnable =new Runnable() {
		@Override
		public void run() {
			String response = ""; 
			try {
				// Every poll after the first waits 3 seconds, so the 100 polls give the customer
				// time to pay.
				if (hitCount > 0)
					Thread.sleep(3000);
				response = new FennenoServer().getAmountTemp();
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			Message message = new Message(); 
			message.obj = response; 
			amountHandler.sendMessage(message);				
		}
	};
	
	/**
	 * Each reply counts as one poll. Payment is confirmed only when status is "success" and the
	 * first Transaction entry's IsSuccess is "True". Otherwise polling repeats until hitCount
	 * reaches 100, which is 99 waits of 3 seconds, about 297 seconds plus request time; then the
	 * failure alert shows and submit returns.
	 */
	Handler amountHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hitCount = hitCount + 1;
			try {
				String response = msg.obj.toString();
				JSONObject jsonObject = new JSONObject(response);
				String status = jsonObject.getString("status");
				if(status.equalsIgnoreCase("success")){
					JSONArray tickets = jsonObject.getJSONArray("Transaction");
					JSONObject jobj = tickets.getJSONObject(0);
					String isSucess = jobj.getString("IsSuccess");
					if(isSucess.equalsIgnoreCase("True")){
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						// Ok on this alert clears the sale and leaves the screen through empty().
						showAlert("Payment successfull", true);
						btnPrint.setVisibility(View.VISIBLE); 
						btnsubmit.setVisibility(View.GONE);
					}else{
						if(hitCount >= 100){
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							btnPrint.setVisibility(View.GONE); 
							btnsubmit.setVisibility(View.VISIBLE);

							showAlert("Payment failed! Please try again", false);
						}else{
							new Thread(null, fetchAmountRunnable,"").start();
						}
					}
				}else{
					if(hitCount >= 100){
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						btnPrint.setVisibility(View.GONE); 
						btnsubmit.setVisibility(View.VISIBLE);
						showAlert("Payment failed! Please try again", false);
					}else{
						new Thread(null, fetchAmountRunnable,"").start();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace(); 
				// A failed poll (an empty or non-JSON reply) ends the wait as a failed payment.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				showAlert("Payment failed! Please try again", false);
			}
			return false;
		}
	});
	
	
	/**
	 * Runs off the UI thread for one line, reading mRevenue and isDummy as sendToServer set them.
	 * Any exception leaves the reply empty, which revenueHandler still passes on.
	 */
	Runnable postRevenueRunnable = new Runnable() {
		@Override
		public void run() {
			String response = ""; 				
			try {
				FennenoServer server = new FennenoServer();
				if(!isDummy){
					response = server.postRevenue(mRevenue);
				}else{
					response = server.getTID(mRevenue);
				}
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			Message message = new Message(); 
			message.obj = response; 
			revenueHandler.sendMessage(message);				
		}
	};
	
	/**
	 * Sends grandTotal, payment_type and bill; both the card and the cash path build bill with
	 * getReceiptJson just before this. An exception leaves the reply empty, which
	 * postAmountHandler treats as a failure.
	 */
	Runnable postAmountRunnable =new Runnable() {
		@Override
		public void run() {
			String response = ""; 
			try {
				response = new FennenoServer().postAmountTemp(grandTotal,payment_type, bill);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			Message message = new Message(); 
			message.obj = response; 
			postAmountHandler.sendMessage(message);				
		}
	};
	LinearLayout posLL;

	private ArrayList<Revenue> rev = new ArrayList<Revenue>();

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btncard:
			// The card button goes straight to the terminal flow without posting the cart lines.
			// It takes the discount, credit, agent and comments from the screen as cash does.
			payment_type = "0";
			sDiscount = mDiscountvalue.getText().toString().trim();
			sCreditgiven = mCreditvalue.getText().toString().trim();
			sAgent = "Demo Agent";
			sComment = mCommentsvalue.getText().toString().trim();
			getReceiptJson();
			Log.e("bill", bill);
			btn_submitByCard();
			break;
		// Cash posts every line first with payment_type "1"; sendToServer's final step then builds
		// the JSON receipt and starts the terminal flow.
		case R.id.btncash:
			payment_type = "1";
			sDiscount = mDiscountvalue.getText().toString().trim();
			sCreditgiven = mCreditvalue.getText().toString().trim();
			sAgent = "Demo Agent";
			sComment = mCommentsvalue.getText().toString().trim();
			if(Utils.isNetworkOn(this)){
				dialog =  ProgressDialog.show(this, "Posting revenue", "Please wait...");
			}
			sendToServer("");
			break;

		default:
			break;
		}

	}
	
	/**
	 * Scratch values for the invoice row that GetInvoiceLines is reading.
	 */
	private String item,qty,price,ftax,stax,otax,total;
	
	/**
	 * onCreate replaces this with the invoiceId extra, which may be null, so the checks test for
	 * both null and empty.
	 */
	private String selectedInvoiceId = "";
	private double grandTotal1 = 0.0;
	
	/**
	 * Builds the receipt as JSON into bill for the terminal. The invoice is sent as "NA", and each
	 * cart line becomes an itemsDetail entry with name, quantity, netIncome and unitPrice as
	 * stored.
	 */
	public void getReceiptJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("invoice", "NA");
			jsonObject.put("date", date);
			jsonObject.put("phone", companyPhone);
			jsonObject.put("companyName", companyName);
			jsonObject.put("companyAddress", companyAddress);
			jsonObject.put("companyAddress", companyAddress);
			
			JSONArray jsonArray = new JSONArray();

			for (int i = 0; i < mOrder.size(); i++) {
				Revenue rev = mOrder.get(i);
				JSONObject jobj = new JSONObject();
				String itemname = rev.getItemName();
				String qty = rev.getQuantity();
				String netIncome = rev.getNetIncome();
				String unitPrice = rev.getUnitPrice();
				jobj.put("name", itemname);
				jobj.put("quantity", qty);
				jobj.put("netIncome", netIncome);
				jobj.put("unitPrice", unitPrice);
				jsonArray.put(jobj);
			}
			jsonObject.putOpt("itemsDetail", jsonArray);
			jsonObject.put("grandTotal", grandTotal);
			// the discount and credit typed on the screen, as the paid amount below takes them
			jsonObject.put("discount", sDiscount);
			jsonObject.put("credit", sCreditgiven);
			
			sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
			gson = new Gson();
			// Client and comments come from the saved preferences rather than from the screen
			// fields.
			clientn = sp.getString("Clientname", "");
			String comments = sp.getString("Comments", "");

			double crGiven = 0, dis = 0;
			try {
				crGiven = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
				crGiven = 0;
			}
			try {
				dis = Double.parseDouble(sDiscount);
			} catch (Exception e) {
				dis = 0;
			}
			// Same rule as the text receipt: paid = orderTotal − (credit + discount), with null or
			// unparsable values counted as 0.
			double paids = orderTotal - (crGiven + dis);
			jsonObject.put("paid", paids);
			jsonObject.put("client", clientn);
			jsonObject.put("comments", comments);
			// For agent
			jsonObject.put("agent", sAgent);
			jsonObject.put("companyMessage", companyMessage);

			bill = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private String itemid,itemname,statepert,statetax,fedpert,fedtax,othertax,unitprice,quantity,netincome,type;
	ArrayList<HashMap<String, String>> contactList;
	
	private String invoiceDate = "";
	
	/**
	 * Full receipt: posts each line with postRevenue, then getReceiptNew prints every summary row
	 * and the comments, and PrintDemo opens. The agent is "Demo Agent", and date keeps its current
	 * value.
	 */
	public void  finalReceipt(View v) {
		isDummy = false;
		payment_type = "3";
		sAgent = "Demo Agent";
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sComment = mCommentsvalue.getText().toString().trim();
		sendToServer("");
	}
	
	/**
	 * Same steps as btn_exit: a dummy receipt with the login name as agent and today's date.
	 */
	public void  dummyReceipt(View v) {
		isDummy = true;
		payment_type = "3";
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sComment = mCommentsvalue.getText().toString().trim();
		sAgent = getAgent();
		updateDateDisplay();
		sendToServer("");
	}

	/**
	 * Left empty so the back key does nothing; the screen is left only through its buttons or
	 * through the print and payment flows.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Loads the lines of an earlier invoice into mOrder and the list, keeping only rows of that
	 * invoice whose date equals the date passed in the intent.
	 */
	private class GetInvoiceLines extends AsyncTask<Void, Void, Void> {
		/**
		 * Shows a progress dialog that cannot be cancelled; onPostExecute dismisses it after
		 * doInBackground returns.
		 */
		@Override
		protected void onPreExecute() {
			if(invoiceIdNumber != null)
			{
				invoiceIdNumber = (Integer.parseInt(selectedInvoiceId) + Integer.parseInt(selectedInvoiceId));
			}
			super.onPreExecute();
			pDialog = new ProgressDialog(SaveBusinessRevenueActivity.this);
			pDialog.setMessage("Fetching Detail of invoice id no-" + selectedInvoiceId + ". Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			FennenoServer  sh = new FennenoServer();
			// A null reply, or an empty selectedInvoiceId, shows the retry toast instead.
			String jsonStr = sh.makeServiceCall(url);
			if(jsonStr != null && selectedInvoiceId.length() >= 1)
			{
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);     
					JSONArray chat = jsonObj.getJSONArray("chat");

					for(int i = 0; i < chat.length(); i++){
						JSONObject c = chat.getJSONObject(i);
						String invoiceId = c.getString("invoiceId");
						String rowDate = c.getString("date");
						// Rows are matched on the date and on the invoice id, which starts the row
						// text MyInVoice passes (the id, two spaces, ...). invoiceId is stored as
						// the item id.
						if (invoiceDate.equals(rowDate) && selectedInvoiceId.startsWith(invoiceId + "  ")) {
							item = c.getString("Product");
							qty = c.getString("Qty");
							price = c.getString("Price");
							ftax = c.getString("FedTax");
							stax = c.getString("StateTax");
							otax = c.getString("OtherTax");
							total = c.getString("Net Total");
							c.getString("date");

							try {
								grandTotal = grandTotal + Double.parseDouble(c.getString("Net Total"));
							} catch (NumberFormatException e) {
								grandTotal1 = 0;
							}

							Revenue r = new Revenue();
							//set revenue value here
							r.setItemId(invoiceId);
							r.setItemName(item);
							r.setStatePert(statePert1.toString());
							r.setFedPert(fedPert1.toString());
							// An unparsable quantity stays 0.
							double quantity = 0;
							try {
								quantity = Double.parseDouble(qty.toString().trim());
							} catch (NumberFormatException e) {
							}
							r.setFedTax((getFedTax(quantity)) + "");
							r.setStateTax((getStateTax(quantity)) + "");
							r.setOtherTax((getOtherTax(quantity)) + "");
							
							r.setUnitPrice(price.toString());
							r.setQuantity(qty.toString());
							r.setNetIncome(total.toString());
							r.setRevenueType(3);
							r.setRevenueId("");
							// Each loaded line gets the current time in milliseconds as its
							// revenue id, with type 3, not synchronized, and no client id.
							r.setRevenueId(Calendar.getInstance().getTime().getTime() +"");
							r.setRevenueDate(datevalue.toString());
							
							// TextViews may only be touched on the UI thread, so the date is set
							// through runOnUiThread.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									mDatevalue.setText(datevalue.toString());
								}
							});
							
							r.setClientId("");
							r.setIsSynchronized(0);
							mOrder.add(r);
						}
					}

					// rev backs the list on screen, so it is changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								rev.addAll(mOrder);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// rev still holds the header row added in onCreate, so the loaded
							// lines follow it.
							adapter = new SaveBussinessAdapter(context, rev);
							listview.setAdapter(adapter);
							grandtotal();
						}
					});

				} catch (JSONException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Data not get from server.Try again.... ", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			else
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Data not get from server.Try again!!!", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onPreExecute whether or not any rows were found.
			if (pDialog.isShowing())pDialog.dismiss();
		}

		private double getFedTax(double quantity) {
			double d = 0;
			try {
				d = Double.parseDouble("".toString().trim());
			} catch (NumberFormatException e) {
			}
			return (d * quantity);
		}

		private double getStateTax(double quantity) {
			double d = 0;
			try {
				d = Double.parseDouble("".toString().trim());
			} catch (NumberFormatException e) {
			}
			return (d * quantity);
		}

		private double getOtherTax(double quantity) {
			double d = 0;
			try {
				d = Double.parseDouble("".toString().trim());
			} catch (NumberFormatException e) {
			}
			return (d * quantity);
		}
	}
}
