/*
 * Checkout screen for a cart of revenue lines. It restores the cart and the discount, credit and
 * comment fields from the "mypref" preferences and shows the lines under a header row with a
 * running total; Back saves them again. Submitting walks mOrder one line per sendToServer call:
 * each line is posted on a worker thread whose reply comes back through a main-looper Handler that
 * calls sendToServer again, or is saved to the local database when offline. What happens after the
 * last line depends on payment_type: "0" locks the screen for printing, "1" posts a JSON receipt
 * with postAmountTemp and polls getAmountTemp for the payment, and "3" builds a text receipt with
 * a Codabar image for PrintDemo. The dummy receipt path first posts the whole cart as one request
 * to get RevId, then runs the "3" flow. State passes between these callbacks through fields such
 * as count, hitCount, payment_type, bill and RevId, so the order in which each flow sets them
 * matters.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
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
import com.fenneno.util.PrintDemo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the card and cash buttons get this class as their click listener. The other buttons are
 * served by the public btn_* methods, which take a View, the signature an XML onClick attribute
 * needs.
 */
public class SaveBusinessRevenueActivity1 extends Activity implements View.OnClickListener {
	final String TAG = "SaveBusinessRevenueActivity";
	private Button btnsubmit, btnback, btnexit, btnclearcart, btnPrint, btnCard, btnCash, btnexitt;
	private TextView mClientname, mDate, mDiscount, mCreditgiven,mComments, mGrandTotal;
	private TextView mDatevalue, mClientnameValue;
	private EditText mDiscountvalue, mCreditvalue, mCommentsvalue, mGrandTotalvalue;
	private ListView listview;
	private Context context;
	private ProgressDialog dialog;
	/**
	 * Set in sendToServer's "0" branch. On a rebuilt screen, Get reads the persisted "Submit"
	 * preference, not this field.
	 */
	Boolean submit = false;

	/**
	 * Name of the preferences file that holds the saved cart under the keys MyObject, Clientname,
	 * Date, Discount, CreditGiven, Comments and Submit.
	 */
	public static final String mypreference = "mypref";

	private SharedPreferences sp;
	private SharedPreferences.Editor mEditor;

	private TextView mAgents;
	private EditText mAgentvalue;

	private SaveBussinessAdapter adapter;

	/**
	 * date and clientName come from the intent extras. The company fields are filled by getDetails
	 * and stay "" when no company record is found.
	 */
	String date = "", clientName = "", companyName = "", companyMessage = "",
			companyAddress = "", companyPhone = "";
	private String sDiscount, sCreditgiven, sComment, sAgent;
	private Revenue mRevenue;
	/**
	 * Index of the next mOrder line that sendToServer handles. It goes back to 0 once every line
	 * is done, so the next submit starts again at the first line.
	 */
	private int count;
	private Gson gson;
	String grandTotal = "";
	/**
	 * Sum of the lines' net incomes, set by grandtotal. The paid amounts in getReceiptNew,
	 * getReceiptJson and launchIntent subtract discount and credit from it.
	 */
	double total = 0;
	/**
	 * What the list shows: a header Revenue at index 0, then the mOrder lines. List position p is
	 * therefore mOrder index p-1.
	 */
	private ArrayList<Revenue> rev = new ArrayList<Revenue>();

	/**
	 * Chooses in postRevenueRunnable between postRevenue and getTID. finalReceipt sets it to false
	 * before posting.
	 */
	private boolean isDummy;
	private Button thermalBT;

	/**
	 * Number of getAmountTemp replies handled so far. btn_submitByCard resets it, and
	 * amountHandler stops polling at 100.
	 */
	private int hitCount=0;

	private String clientn="";
	private String daten="";
	private String discount="";
	private String credit="";
	
	/**
	 * The receipt sent onward: plain text from getReceiptNew for PrintDemo, or JSON from
	 * getReceiptJson for postAmountTemp. Whichever of the two ran last decides the content.
	 */
	private String bill;
	
	/**
	 * Reply of postDummyReceipt. It is used as the invoice number in getReceiptNew and as the
	 * barcode content in genBarcode.
	 */
	private String RevId;
	LinearLayout posLL;
	/**
	 * "0" is the plain submit that locks the screen, "1" is the cash flow through the POS, and "3"
	 * is the printed receipt after a dummy receipt. The initial value is "1".
	 */
	private String payment_type="1";
	
	private String transactionId;

	/**
	 * The cart lines that are posted and printed. Get may replace this list with the one decoded
	 * from preferences; that happens in onCreate before rev copies its elements.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Revenue> mOrder = new ArrayList<Revenue>();
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCache.finish = false;
		setContentView(R.layout.activity_main_2);
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		
		MyFontHandler.setTextSizeForViewGroup((ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content));
		Intent intent = getIntent();

		clientName = intent.getStringExtra("clientname");
		date = intent.getStringExtra("date");

		context = this;

		mClientname = (TextView) findViewById(R.id.txtclientname);
		mClientnameValue = (TextView) findViewById(R.id.txtclientnamevalue);

		mDate = (TextView) findViewById(R.id.txtdate);
		mDatevalue = (TextView) findViewById(R.id.Txtdatevalue);

		mDiscount = (TextView) findViewById(R.id.txtdiscount);
		mCreditgiven = (TextView) findViewById(R.id.txtcredit_given);
		
		posLL = (LinearLayout) findViewById(R.id.posLL);
		
		mComments = (TextView) findViewById(R.id.txtcomments);
		mDiscountvalue = (EditText) findViewById(R.id.et_discount);
		mCreditvalue = (EditText) findViewById(R.id.et_creditgiven);
		mCommentsvalue = (EditText) findViewById(R.id.et_comments);

		mGrandTotal = (TextView) findViewById(R.id.txtgrandtotal);
		mGrandTotalvalue = (EditText) findViewById(R.id.et_grand_total);

		listview = (ListView) findViewById(R.id.ListView1);

		btnsubmit = (Button) findViewById(R.id.btnsubmit);
		
		btnCard = (Button) findViewById(R.id.btncard);
		btnCash = (Button) findViewById(R.id.btncash);
		thermalBT = (Button) findViewById(R.id.thermalBT);
		
		btnCard.setOnClickListener(this);
		btnCash.setOnClickListener(this);
		
		btnback = (Button) findViewById(R.id.btnback);
		btnexit = (Button) findViewById(R.id.btnexit);
		btnclearcart = (Button) findViewById(R.id.btnclearcart);
		btnPrint = (Button) findViewById(R.id.btn_print);

		mClientnameValue.setText(clientName);
		mDatevalue.setText(date);
		
		try {
			// Fills the company fields used on receipts. Any failure leaves them as empty strings.
			getDetails();
		} catch (Exception e) {}
		// Get must run before rev is built below, because it may replace mOrder with the saved
		// cart. It also restores the field texts and the Submit state.
		Get();
		if(mClientnameValue == null){
			Get();
			mClientnameValue.setText(clientn);
		}
	
		// The list sits inside a scrolling parent. The listener lets the list handle every event
		// itself and then returns true, so the event is consumed.
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle ListView touch events.
				v.onTouchEvent(event);
				return true;
			}
		});
	
		try {
			// Header row of the list
			Revenue header = new Revenue();
			header.setQuantity("Quantity");
			header.setUnitPrice("Price");
			header.setNetIncome("Total");
			header.setItemName("Items");
			rev.add(header);
			rev.addAll(mOrder);
			grandtotal();
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new SaveBussinessAdapter(getApplicationContext(), rev);
		listview.setAdapter(adapter);

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
				// Position 0 is the header row and cannot be deleted.
				if(pos!=0){
					AlertDialog.Builder builder = new AlertDialog.Builder(SaveBusinessRevenueActivity1.this);
					builder.setTitle("Delete?");
					builder.setMessage("Are you sure you want to delete ");
					builder.setNegativeButton("Cancel", null);
					builder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The line is removed from both lists: mOrder at pos-1 and rev at pos,
							// because rev has the header in front. Example: long-pressing position
							// 2 removes mOrder[1] and rev[2]. Preferences keep the old cart until
							// Save runs.
							mOrder.remove(pos-1);
							rev.remove(pos);
							adapter = new SaveBussinessAdapter(SaveBusinessRevenueActivity1.this, rev);
							listview.setAdapter(adapter);
							grandtotal();
						}
					});
					builder.show();
				}
				return true;
			}
		});
	
		Log.e("Date", date);
	}
	
	/**
	 * Recomputes total from scratch on each call by parsing each line's net income, and writes the
	 * result both to the grand-total field and to grandTotal as text. Example: net incomes "10.5"
	 * and " 4 " give 14.5, shown as "14.5". A net income that is not a number throws
	 * NumberFormatException to the caller.
	 */
	private void grandtotal() { 
		total = 0;
		for (Revenue r : mOrder) {
			total = total+ Double.parseDouble(r.getNetIncome().trim()) ;
			}
		mGrandTotalvalue.setText(""+total);
		this.grandTotal= (""+total);
	}
	/**
	 * Saves the cart to preferences first, so Get restores it the next time this screen is
	 * created. It then clears the selected category and opens BusinessRevenueActivity.
	 */
	public void btn_back(View view) { 
		Save();
		AppCache.selectedRevItem = new RevenueCategory();
		Intent i = new Intent(this, BusinessRevenueActivity.class);
		startActivity(i);
		finish();
	}
	/**
	 * Drops both the saved cart and the in-memory one, clears the client in AppCache and returns
	 * to GoggagaActivity. Unlike btn_back, it saves nothing.
	 */
	public void btn_exit(View view) {
		clear();
		mOrder.clear();
		listview.setAdapter(null);
		AppCache.clearClient();
		AppCache.selectedRevItem = new RevenueCategory();
		adapter.notifyDataSetChanged();
		Intent i = new Intent(this, GoggagaActivity.class);
		startActivity(i);
		finish();
	}
	
		
	/**
	 * Empties the cart and every input field but stays on this screen. The preferences file is
	 * emptied as well, through clear.
	 */
	public void btn_clear(View view) {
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
	 * Posts each line with payment_type "0". The end branch of sendToServer then locks the screen
	 * and shows Print and Exit. The progress dialog appears only when online, because offline
	 * lines are saved locally without waiting.
	 */
	public void btn_submit(View view) {	
		if(Utils.isNetworkOn(this)){
			dialog = ProgressDialog.show(this, "Posting revenue", "Please wait...");
		}
		
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sAgent = getAgent();
		sComment = mCommentsvalue.getText().toString().trim();

		payment_type = "0";
		sendToServer("");
	}

	/**
	 * Turns the whole cart into one request. Each field of every line is joined with commas in
	 * mOrder order, so the i-th entry of every list belongs to the same line. Example: two lines
	 * with item ids 5 and 7, quantities "2" and "1" and prices "3.5" and "4" give itemId "5,7",
	 * quantitys "2,1" and income "7.0,4.0".
	 */
	void sendDummyToServer() {
		dialog = ProgressDialog.show(this, "Please wait", "Generating receipt...");
		// The lists are built afresh for each receipt.
		itemId = state_pert = fed_pert = fedral_tax = other_tax = client_id = stateTax = commentss
				= unitPrice = income = quantitys = discounts = creditGiven = rev_type = user_id = "";

		for (Revenue r : mOrder) {
			// For this request, income is recomputed as quantity times price rather than taken
			// from getNetIncome. A quantity or price that is not a number throws here.
			Double qty = Double.parseDouble(r.getQuantity());
			Double price = Double.parseDouble(r.getUnitPrice());
			Double sum = qty*price;
			String data = String.valueOf(sum);
			
			itemId = itemId + r.getItemId()+",";
			dates = r.getRevenueDate();

			state_pert = state_pert + r.getStatePert() + ",";
			fed_pert = fed_pert + r.getFedPert() + ",";
			stateTax = stateTax + r.getStateTax() + ",";
			fedral_tax = fedral_tax + r.getFedTax() + ",";
			other_tax = other_tax + r.getOtherTax() + ",";
			commentss = commentss + r.getComments() + ",";
			unitPrice = unitPrice + r.getUnitPrice() + ",";
			income = income + data + ",";
			quantitys = quantitys + r.getQuantity() + ",";
			discounts = discounts + r.getDiscount() + ",";
			creditGiven = creditGiven + r.getCreditGiven() + ",";
			rev_type =  rev_type + r.getRevenueType() + ",";
			user_id = user_id + AppCache.userId + ",";
			client_id = client_id + r.getClientId()+",";
		}
		
		// Cutting at the last comma drops the trailing one. With an empty mOrder, lastIndexOf
		// returns -1 and substring throws, which is why dummyReceipt refuses an empty cart.
		// replace removes every "null" substring, so a line whose getter returned null leaves an
		// empty slot between commas.
		itemId = itemId.substring(0,itemId.lastIndexOf(",")).replace("null", "");

		state_pert = state_pert.substring(0,state_pert.lastIndexOf(",")).replace("null", "");
		fed_pert = fed_pert.substring(0,fed_pert.lastIndexOf(",")).replace("null", "");
		fedral_tax = fedral_tax.substring(0,fedral_tax.lastIndexOf(",")).replace("null", "");
		other_tax = other_tax.substring(0,other_tax.lastIndexOf(",")).replace("null", "");
		stateTax = stateTax.substring(0,stateTax.lastIndexOf(",")).replace("null", "");
		commentss = commentss.substring(0,commentss.lastIndexOf(",")).replace("null", "");
		unitPrice = unitPrice.substring(0,unitPrice.lastIndexOf(",")).replace("null", "");
		income = income.substring(0,income.lastIndexOf(",")).replace("null", "");
		quantitys = quantitys.substring(0,quantitys.lastIndexOf(",")).replace("null", "");
		discounts = discounts.substring(0,discounts.lastIndexOf(",")).replace("null", "");
		creditGiven = creditGiven.substring(0,creditGiven.lastIndexOf(",")).replace("null", "");
		rev_type = rev_type.substring(0,rev_type.lastIndexOf(",")).replace("null", "");
		user_id = user_id.substring(0,user_id.lastIndexOf(",")).replace("null", "");
		client_id = client_id.substring(0,client_id.lastIndexOf(",")).replace("null", "");
	
		// The thread reads these fields, so they are completed before it starts. The logging below
		// runs alongside the request.
		new Thread(null, postDummyReceiptRunnable, "").start();
		
		try {
			System.err.println("itemId values "+itemId);
			System.err.println("state_pert values "+state_pert);
			System.err.println("fed_pert values "+fed_pert);
			System.err.println("fedral_tax values "+fedral_tax);
			System.err.println("other_tax values "+other_tax);
			System.err.println("stateTax values "+stateTax);
			System.err.println("commentss values "+commentss);
			System.err.println("unitPrice values "+unitPrice);
			System.err.println("income values "+income);
			System.err.println("quantitys values "+quantitys);
			System.err.println("discounts values "+discounts);
			System.err.println("creditGiven values "+creditGiven);
			System.err.println("rev_type values "+rev_type);
			System.err.println("user_id values "+user_id);
			System.err.println("client_id values "+client_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	   /**
	    * Copies of the line being posted. sendToServer's online branch refreshes them before each
	    * request.
	    */
	   private String itemid = "";
	    private String itemname ="";
	    private String statepert ="";
	    private String statetax ="";
	    private String fedpert ="";
	    private String fedtax ="";
	    private String othertax ="";
	    private String unitprice ="";
	    private String quantity ="";
	    private String netincome ="";
	    private String type ="";
	    private String revenueid ="";
	    private String revenuedate ="";
	    private String clientid ="";
	    private String isSynchronized ="";

	private void sendToServer(final String result) {
		try {
			System.err.println("enter inside thee send to server");
			if (count < mOrder.size()) {
				System.err.println("enter inside the if condition");
				mRevenue = mOrder.get(count);
				// The discount, credit and comment from the screen are written onto each line
				// before it leaves, so every posted line carries the same values.
				mRevenue.setDiscount(sDiscount);
				mRevenue.setCreditGiven(sCreditgiven);
				mRevenue.setComments(sComment);

				// Check if device is online or not
				if (Utils.isNetworkOn(this)) {
					
					itemid = mRevenue.getItemId();
				    itemname = mRevenue.getItemName();
				    statepert = mRevenue.getStatePert();
				    statetax= mRevenue.getStateTax();
				    fedpert = mRevenue.getFedPert();
				    fedtax = mRevenue.getFedTax();
				    othertax = mRevenue.getOtherTax() ;
				    unitprice = mRevenue.getUnitPrice();
				    quantity= mRevenue.getQuantity() ;
				    netincome = mRevenue.getNetIncome();
				    type = String.valueOf(mRevenue.getRevenueType()) ;
				    revenueid = mRevenue.getRevenueId();
				    revenuedate= mRevenue.getRevenueDate() ;
				    clientid = mRevenue.getClientId();
				    isSynchronized = String.valueOf(mRevenue.getIsSynchronized()) ;
				     
					// count moves on before the thread starts, so the reply's call handles the
					// next line. A failed post returns "", and the walk still continues, just
					// without a toast.
					count++;
					System.err.println("entening into thread : "+count);
					new Thread(null, postRevenueRunnable, "").start();

				} else {
					// Insert in database if no internet
					System.err.println("entening into database else part : ");
					// Offline lines go to GoggagaActivity.db. If saveRevenue throws, count does
					// not move and this pass stops at that line.
					GoggagaActivity.db.open();
					try {
						long id = GoggagaActivity.db.saveRevenue(mRevenue);
						System.err.println("entening into database : "+id);
						count++;
						System.err.println("entening into database thread : "+count);
						sendToServer("come for database");
					} catch (Exception e) {
						e.printStackTrace();
					}
					GoggagaActivity.db.close();
				}
			} else {
				System.err.println("enter inside the else part");
				// Reset before the end branch so that the next submit starts at the first line,
				// and so that the count == 0 check below dismisses the dialog.
				count = 0;
				// For loading dialog
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				// payment_type "3": the text receipt and the path of the barcode image are handed
				// to PrintDemo.
				if(payment_type.contentEquals("3")){
					getReceiptNew(false);
					String path = genBarcode();
					Intent intent = new Intent(this, PrintDemo.class).putExtra("data", bill).putExtra("path", path);
					startActivity(intent);
					thermalBT.setVisibility(View.VISIBLE);
				}else if (payment_type.contentEquals("1")){
					getReceiptJson();
					Log.e("bill", bill);
					btn_submitByCard();
				}else{
					// Any other type, such as "0" from btn_submit: the submit is recorded in
					// preferences, so Get hides the editing buttons if the screen is rebuilt, and
					// the inputs are disabled.
					submit=true;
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
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
		}
		try {
			if (!result.equals("")) {				
				try {
					// The dialog stays up until the last line's reply has come (count is back at 0).
					if (count == 0)
						dialog.dismiss();
				} catch (Exception e) {
				}
				// The reply must be JSON with a status key. For "failure", the server's msg text
				// is shown. Other statuses show nothing, and parse errors are only logged.
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("failure")) {
					Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} else if (status.equalsIgnoreCase("success")) {
					Toast.makeText(this, "Operation completed successfully.",Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs off the main thread and reads mRevenue, which sendToServer set just before starting it.
	 * The result, "" on any exception, is passed to revenueHandler, so the walk goes on.
	 */
	Runnable postRevenueRunnable = new Runnable() {

		@Override
		public void run() {
			String result = "";
			try {
				FennenoServer service = new FennenoServer();
				if(!isDummy)
					result = service.postRevenue(mRevenue);
				else{
					result = service.getTID(mRevenue);
					transactionId = result;
				}					
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = result;
			revenueHandler.sendMessage(msg);
		}
	};

	/**
	 * Bound to the main looper, so sendToServer, which touches views and dialogs, runs on the UI
	 * thread.
	 */
	Handler revenueHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					String result = msg.obj.toString();
					sendToServer(result);
					return false;
				}
			});

	
	
	// *******************printer***********************
	String itemId = "", dates = "", state_pert = "", fed_pert = "",
			fedral_tax = "", other_tax = "", client_id = "", stateTax = "",
			commentss = "", unitPrice = "", income = "", quantitys = "",
			discounts = "", creditGiven = "", rev_type = "", user_id = "";


	/**
	 * Sends the comma-joined fields built by sendDummyToServer together with the screen date. It
	 * keeps the reply as RevId and passes it to receiptHandler, where "" means the request failed.
	 */
	Runnable postDummyReceiptRunnable = new Runnable() {

		@Override
		public void run() {
			String result = "";
			try {
				FennenoServer service = new FennenoServer();
				result = service.postDummyReceipt(itemId, date, state_pert,stateTax, fed_pert, fedral_tax, other_tax, client_id,commentss, unitPrice, income, quantitys, discounts,creditGiven, rev_type, user_id);	
				RevId = result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = result;
			receiptHandler.sendMessage(msg);
		}
	};

	/**
	 * After the dummy receipt reply, finalReceipt posts every line and, with payment_type "3",
	 * ends in the printed receipt. A failed request (no revenue id) ends there.
	 */
	Handler receiptHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.obj.toString().equals("")) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_LONG).show();
						return false;
					}
					finalReceipt();
					return false;
				}
			});
	/**
	 * Builds the plain-text receipt in bill for PrintDemo. When isDummy is true, the discount, credit,
	 * paid and comments lines are left out.
	 */
	private void getReceiptNew(boolean isDummy) {

		try {

			// RevId from the dummy receipt becomes the invoice number.
			String invoice = "INVOICE : " + RevId;
			String dates = "Date : " + date;
			String phone = "Tel : " + companyPhone;
			bill = "Receipt" + "\r\n\r\n" + invoice + "\n" + companyName
					+ "\n" + companyAddress + "\n" + phone + "\n" + dates
					+ "\nItem       Price    Qty    Total  \n";

			for (int i = 0; i < mOrder.size(); i++) {
				
				String itemName, unitPrice, quantity, netIncome;
				Revenue rev = mOrder.get(i);
				itemName = rev.getItemName();
				quantity = rev.getQuantity();
				netIncome = rev.getNetIncome();
				unitPrice = rev.getUnitPrice();

				// Price, quantity and total are padded with trailing spaces to five characters. A
				// value of five or more characters gets no padding, because a negative count skips
				// the loop. Example: price "12.5" gets one space, "100.00" none.
				int spaceCount1 = 5 - unitPrice.length();
				int spaceCount2 = 5 - quantity.length();
				int spaceCount3 = 5 - netIncome.length();

				// Only the first word of the item name shares the row with the numbers. Each later
				// word goes on its own line, followed by a blank line. Example: "Green Tea" prints
				// "Green" on the price row and then "Tea" below it.
				String result[] = itemName.split(" ");
				if (result.length > 0) {
					String nameStr = "";
					for (int j = 0; j < result.length; j++) {
						if (j == 0) {
							itemName = result[j];
							for (int k = 0; k < spaceCount1; k++)
								unitPrice = unitPrice + " ";
							for (int k = 0; k < spaceCount2; k++)
								quantity = quantity + " ";
							for (int k = 0; k < spaceCount3; k++)
								netIncome = netIncome + " ";
							bill = bill + itemName + "    " + unitPrice
									+ "   " + quantity + "  " + netIncome + "\n";
						} else {
							try {
								if (j != result.length)
									nameStr = result[j] + "\n";
							} catch (Exception e) {
							}

							bill = bill + nameStr + "\n";
						}
					}
				} else {
					bill = bill + itemName + "  " + unitPrice + "    " + quantity
							+ " " + netIncome + "\n";
				}
			}

			bill = bill + "\n";

			// Each label is padded to a 20-character column before its value. Example: "Grand
			// Total" has 11 characters and gets 9 spaces; "PAID CASH" has 9 and gets 11.
			int spaceCount1 = 20 - "Grand Total".length();
			int spaceCount2 = 20 - "Discount".length();
			int spaceCount3 = 20 - "Credit/Debit".length();
			int spaceCount4 = 20 - "PAID CASH".length();

			String totalSpace = "";
			for (int j = 0; j < spaceCount1; j++)
				totalSpace = totalSpace + " ";

			bill = bill + "Grand Total" + totalSpace + grandTotal + "\n";

			String discountSpace = "";

			for (int j = 0; j < spaceCount2; j++)
				discountSpace = discountSpace + " ";

			if(!isDummy)
				bill = bill + "Discount" + discountSpace + mDiscountvalue.getText().toString().trim() + "\n";

			String creditSpace = "";

			for (int j = 0; j < spaceCount3; j++)
				creditSpace = creditSpace + " ";

			if(!isDummy)
				bill = bill + "Credit/Debit" + creditSpace + mCreditvalue.getText().toString().trim() + "\n";

			String paidSpace = "";

			for (int j = 0; j < spaceCount4; j++)
				paidSpace = paidSpace + " ";
				sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		        gson = new Gson();
		        sp.getString("MyObject", "");
		        // The client printed on the receipt is the saved Clientname preference, not the
		        // text in mClientnameValue.
		        clientn = sp.getString("Clientname", "");
		        sp.getString("Date", "");

		        sp.getString("Discount", "");
		        sp.getString("CreditGiven", "");
    	
		        sp.getString("Comments", "");
			// A blank or non-numeric discount or credit counts as 0. Example: total 100, discount
			// "10" and credit "" give a paid amount of 90.0.
			double credits=0;
			try {
				credits = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
			}
			double disc=0;
			try {
				disc = Double.parseDouble(sDiscount);
			} catch (Exception e) {
			}

			double paid = total - (credits + disc);

			if(!isDummy)
				bill = bill + "PAID CASH" + paidSpace + paid + "\n\n";
			bill = bill + "Client : " + clientn + "\n";
			if(!isDummy)
			bill = bill + "Comments :"+ mCommentsvalue.getText().toString().trim() + "\n";
			// sAgent is set by finalReceipt before the lines are posted that lead here.
			bill = bill	+ "Agent : "+ sAgent +"                        " + "\n";
			bill = bill + "Company Message : " + companyMessage + "\n";
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Asks for confirmation before printing. OK goes on to the printer screen through
	 * launchIntent; Cancel leaves everything as it is.
	 */
	public void btn_print(View view) {
		try {
			showBBluetooth(this,"Alert!", "Interface not connected.");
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

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void showBBluetooth(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// clear2 empties the preferences but leaves mOrder in memory, and launchIntent
					// still puts mOrder into the printer intent. clear would empty it.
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
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
		
		builder.show();
	}

	/**
	 * The agent is the login name stored in the "fenneno_userid" preferences, or a single space
	 * when none is stored. The method also points sp at the mypref file again.
	 */
	String getAgent(){	
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		SharedPreferences userPrefs = getSharedPreferences("fenneno_userid", Context.MODE_PRIVATE);
		return userPrefs.getString("login_name", " ");
	}
	
	/**
	 * Hands the whole sale to BixolonPrinterActivity as extras, including the mOrder list, the
	 * paper size from the company details and the paid amount, then finishes this screen. Before
	 * any submit, sDiscount and sCreditgiven are null, both parses fall back to 0, and paid is
	 * simply total.
	 */
	private void launchIntent() {

		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		SharedPreferences userPrefs = getSharedPreferences("fenneno_userid", Context.MODE_PRIVATE);
		String u_name = userPrefs.getString("login_name", " ");
		mEditor = sp.edit();
		// With Submit removed, a rebuilt screen shows the editing buttons again.
		mEditor.remove("Submit");
		mEditor.commit();
	
			String dates = mDatevalue.getText().toString();

			double credits=0;
			try {
				credits = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
			}
			double disc=0;
			try {
				disc = Double.parseDouble(sDiscount);
			} catch (Exception e) {
			}
			double paid1 = total - (credits + disc);
			String paid = paid1+"";
			CompanyDetailBeans beans = null;
			try {
				GoggagaActivity.db.open();
			} catch (Exception e) {
			}
			beans =	GoggagaActivity.db.getCompanyDetails();
			try {
				GoggagaActivity.db.close();
			} catch (Exception e) {
			}
			Intent intent = new Intent(this,BixolonPrinterActivity.class);
			String paperSize=beans.getPaperSize();
	
			// If a printer activity already runs in the task, CLEAR_TOP closes the activities
			// above it instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
			intent.putExtra("FLAG_Printer", true);
			intent.putExtra("isPrint", true);
			intent.putExtra("date", dates);
			intent.putExtra("sDiscount", sDiscount);
			intent.putExtra("sCreditgiven", sCreditgiven);
			intent.putExtra("clientName", clientName);
			intent.putExtra("sComment", sComment);
			intent.putExtra("sAgent", u_name);
			intent.putExtra("paids", paid);
	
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
	 * Reads the company record once per creation. A missing record throws NullPointerException,
	 * which is caught, so the fields stay "". Failures to open or close the database are only
	 * logged.
	 */
	private void getDetails() {
		try {
			GoggagaActivity.db.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CompanyDetailBeans beans = null;
		beans =	GoggagaActivity.db.getCompanyDetails();
		try {
			companyName = beans.getName();
			companyMessage = beans.getMessage();
			companyAddress = beans.getAddress();
			companyPhone = beans.getPhone();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			GoggagaActivity.db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a cancelled result is acted on, with a printer-connection toast; any other result is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(context, "Failed to Connect to printer.",
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Back only saves the cart. super is not called, so the screen stays open and the user leaves
	 * through btn_back or btn_exit.
	 */
	@Override
	public void onBackPressed() {
		this.Save();
	}
	/**
	 * Writes the cart as Gson JSON under MyObject, together with the screen fields. gson is
	 * created in Get, so Save depends on Get having run in onCreate. Date stores the intent extra,
	 * not the text in mDatevalue.
	 */
	public void Save() {
		
		mEditor = sp.edit();
		String json = gson.toJson(mOrder);
		mEditor.putString("MyObject", json);
		mEditor.putString("Clientname", mClientnameValue.getText().toString());
		mEditor.putString("Date", date);

		mEditor.putString("Discount",mDiscountvalue.getText().toString());
		
		mEditor.putString("CreditGiven",mCreditvalue.getText().toString());

		mEditor.putString("Comments", mCommentsvalue.getText().toString());

		mEditor.commit();
	
}
	
	/**
	 * Reads back what Save wrote. The field texts and the Submit state are applied at once. mOrder
	 * and the client name are replaced only when MyObject decodes to a non-empty list, so an empty
	 * saved cart leaves the current one in place.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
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

        submitvalue = sp.getBoolean("Submit", false);
        if(submitvalue){
        	btnsubmit.setVisibility(View.GONE);
    		btnclearcart.setVisibility(View.GONE);
    		btnback.setVisibility(View.GONE);
    		btnexit.setVisibility(View.VISIBLE);
    		btnPrint.setVisibility(View.VISIBLE);
    		
        }
        
        // The anonymous subclass keeps the generic type ArrayList<Revenue> available at runtime,
        // which Gson needs to build Revenue objects.
        TypeToken<ArrayList<Revenue>> token = new TypeToken<ArrayList<Revenue>>() {
		};
		
		
		try {
			if((json.length())>0){
				ArrayList<Revenue> revenueList = gson.fromJson(json,token.getType());
				if(revenueList.size()>0){
					mOrder = new ArrayList<Revenue>();
					mOrder = revenueList;
					clientName = clientn;
					mClientnameValue.setText(clientName);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	Boolean submitvalue;
	/**
	 * Removes the same keys as clear but leaves the list and mOrder alone. Editor.clear empties
	 * every key of mypref on commit, not only the ones removed here.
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
	 * Empties the saved preferences and the in-memory cart and detaches the list adapter. Callers
	 * reset AppCache and the input fields themselves.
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
		
	}
	
	
	
	/**
	 * Starts the payment exchange. hitCount restarts at 0, grandtotal refreshes grandTotal from
	 * mOrder, and postAmountTemp sends it together with payment_type and bill. bill must already
	 * hold the JSON from getReceiptJson; both callers build it first.
	 */
	public void btn_submitByCard() {
		
		hitCount=0;
		if(Utils.isNetworkOn(SaveBusinessRevenueActivity1.this)){
			dialog = ProgressDialog.show(this, "Payment initializing",	"Please wait...");
			grandtotal();
			Thread thread = new Thread(null, postAmountRunnable, "");
			thread.start();
		}else{
			Toast.makeText(getApplicationContext(), "Netowk connection not available", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reads grandTotal, payment_type and bill on a worker thread and passes the reply, "" on
	 * failure, to postAmountHandler.
	 */
	Runnable postAmountRunnable = new Runnable() {

		@Override
		public void run() {
			String result = "";
			try {
				FennenoServer service = new FennenoServer();
				result = service.postAmountTemp(grandTotal, payment_type, bill);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = result;
			postAmountHandler.sendMessage(msg);
		}

	};

	
	/**
	 * Only the literal reply "success" starts polling. Anything else, including "" from a failed
	 * request, ends with a retry toast. The dialog title depends on payment_type: "1" says the
	 * receipt went to the POS, any other value asks for the card.
	 */
	Handler postAmountHandler = new Handler(Looper.getMainLooper(),
	new android.os.Handler.Callback() {
			@Override
		public boolean handleMessage(Message msg) {
					if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					if(msg.obj.toString().equalsIgnoreCase("success")){
						String title = payment_type.contentEquals("1")? "Sent to POS for Printing": "Please insert card for pay";
						dialog = ProgressDialog.show(SaveBusinessRevenueActivity1.this, title,	"Processing...");
						Thread thread = new Thread(null, fetchAmountRunnable, "");
						thread.start();	
					}else{
						Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_LONG).show();
					}
					return false;
		        }
	     });
	
	/**
	 * One poll per thread: amountHandler starts a new thread for each further poll. hitCount,
	 * raised on the main thread, decides whether this poll waits first.
	 */
	Runnable fetchAmountRunnable = new Runnable() {

		@Override
		public void run() {

			String result = "";
			try {
				// Every poll after the first waits 3 seconds, so the 100 polls give the customer
				// time to pay.
				if (hitCount > 0)
					Thread.sleep(3000);
				FennenoServer service = new FennenoServer();
				result = service.getAmountTemp();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.obj = result;
			amountHandler.sendMessage(msg);
		}

	};

	/**
	 * With empty set to true, OK also wipes the cart and returns to GoggagaActivity through empty.
	 * amountHandler passes true after a successful payment.
	 */
	public void showAlert(final String message,final boolean empty) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setMessage(message);

		alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
	
		new DialogInterface.OnClickListener() {
	
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if(empty) empty();
			
		}
		});

		alert.show();

	}
	
	/**
	 * The same reset as btn_exit, but callable without a View.
	 */
	public void empty(){
		clear();
		mOrder.clear();
		listview.setAdapter(null);
		AppCache.clearClient();
		AppCache.selectedRevItem = new RevenueCategory();
		adapter.notifyDataSetChanged();
		Intent i = new Intent(this, GoggagaActivity.class);
		startActivity(i);
		finish();
	}

	//*********************** Status update********************* 
	Handler amountHandler = new Handler(Looper.getMainLooper(),
			new android.os.Handler.Callback() {

				// Polls getAmountTemp until the first Transaction entry reports IsSuccess "True".
				// Each poll starts the next one, 3 seconds later, and polling gives up after 100
				// replies. A reply that is not JSON, or lacks these keys, throws JSONException and
				// ends the wait as a failed payment.
				@Override
				public boolean handleMessage(Message msg) {
					hitCount++;
					try {

						String result = msg.obj.toString();
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						if (status.equalsIgnoreCase("success")) {

							JSONArray jArray = jsonObject
									.getJSONArray("Transaction");
							JSONObject transaction = jArray.getJSONObject(0);
							String isSucess = transaction.getString("IsSuccess");

							if (isSucess.equalsIgnoreCase("True")) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								// The alert's OK resets the cart and leaves this screen.
								showAlert("Payment successfull",true);
								btnPrint.setVisibility(View.VISIBLE);
								btnsubmit.setVisibility(View.GONE);
							} else {
								if (hitCount < 100) {
									Thread thread = new Thread(null,
											fetchAmountRunnable, "");
									thread.start();
								} else {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									btnPrint.setVisibility(View.GONE);
									btnsubmit.setVisibility(View.VISIBLE);
									showAlert("Payment failed! Please try again",false);

								}
							}

						} else {
							// A reply whose status is not success counts as one more poll, the
							// same as an unpaid transaction.
							if (hitCount < 100) {
								Thread thread = new Thread(null,
										fetchAmountRunnable, "");
								thread.start();
							} else {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								btnPrint.setVisibility(View.GONE);
								btnsubmit.setVisibility(View.VISIBLE);
								showAlert("Payment failed! Please try again",false);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						showAlert("Payment failed! Please try again",false);
					}
					return false;
				}
	});

	@Override
	public void onClick(View view) {
			// btncard sets payment_type "0" and goes straight to the POS flow without posting
			// lines. btncash sets "1" and posts every line first; sendToServer starts the POS flow
			// once the queue is done. Both take the discount, credit, agent and comments from the
			// screen.
			switch (view.getId()) {
					case R.id.btncard:
							payment_type="0";
							sDiscount = mDiscountvalue.getText().toString().trim();
							sCreditgiven = mCreditvalue.getText().toString().trim();
							sAgent = getAgent();
							sComment = mCommentsvalue.getText().toString().trim();
							getReceiptJson();
							Log.e("bill", bill);
							btn_submitByCard();
							break;
					case R.id.btncash:
							payment_type="1";
							sDiscount = mDiscountvalue.getText().toString().trim();
							sCreditgiven = mCreditvalue.getText().toString().trim();
							sAgent = getAgent();
							sComment = mCommentsvalue.getText().toString().trim();
							if(Utils.isNetworkOn(this)){
								dialog = ProgressDialog.show(this, "Posting revenue", "Please wait...");
							}
							sendToServer("");
							break;
			}
	
	}
	
	/**
	 * Builds the receipt as JSON in bill for postAmountTemp. invoice is "NA" because no revenue id
	 * is known on this path. Each line carries name, quantity, netIncome and unitPrice, and paid
	 * is total minus credit and discount, each counted as 0 if it is not a number.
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
			
			JSONArray jArray = new JSONArray();
			
			for (int i = 0; i < mOrder.size(); i++) {
				
				JSONObject itemJson= new JSONObject();
				String itemName, unitPrice, quantity, netIncome;
				Revenue rev = mOrder.get(i);
				itemName = rev.getItemName();
				quantity = rev.getQuantity();
				netIncome = rev.getNetIncome();
				unitPrice = rev.getUnitPrice();
				itemJson.put("name", itemName);
				itemJson.put("quantity", quantity);
				itemJson.put("netIncome", netIncome);
				itemJson.put("unitPrice", unitPrice);
				jArray.put(itemJson);
			}
			
			jsonObject.putOpt("itemsDetail", jArray);
			jsonObject.put("grandTotal", grandTotal);
			
			// the discount and credit typed on the screen, as the paid amount below takes them
			jsonObject.put("discount", sDiscount);
			jsonObject.put("credit", sCreditgiven);

			sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
			gson = new Gson();
			clientn = sp.getString("Clientname", "");	
			// Comments come from the saved preferences, so text typed since the last Save is not
			// included, unlike the discount and credit above.
			String commentss = sp.getString("Comments", "");
			double credits=0;
			try {
				credits = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
			}
			double disc=0;
			try {
				disc= Double.parseDouble(sDiscount);
			} catch (Exception e) {
			}
			double paid = total - (credits + disc);
			jsonObject.put("paid", paid);
			jsonObject.put("client",clientn);
			jsonObject.put("comments", commentss);
			jsonObject.put("agent", sAgent);
			jsonObject.put("companyMessage", companyMessage);
			bill = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * receiptHandler calls this once RevId is known. It posts every line through sendToServer with
	 * isDummy false and payment_type "3", so the end branch prints the text receipt with the
	 * barcode.
	 */
	public void finalReceipt(){
		isDummy = false;
		payment_type="3";
		sAgent = getAgent();
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sComment = mCommentsvalue.getText().toString().trim();
		sendToServer("");
	}
	public void dummyReceipt(View view) {
		// An empty cart has no receipt to make.
		if (mOrder.isEmpty())
			return;
		payment_type = "3";
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sComment = mCommentsvalue.getText().toString().trim();
		sAgent = getAgent();
		// Starts the chain: sendDummyToServer posts the whole cart as one request, and
		// receiptHandler keeps the returned id in RevId. finalReceipt then posts each line and
		// prints a receipt that carries that id as its invoice number and barcode.
		sendDummyToServer();

	}

	/**
	 * Encodes RevId as a 200 by 50 Codabar image and stores it. The returned path is "" if
	 * encoding throws WriterException or the file cannot be created, and PrintDemo receives that
	 * path as it is.
	 */
	String genBarcode(){
		String imageFileName = "";
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		 try {
		     BitMatrix bitMatrix = multiFormatWriter.encode(RevId, BarcodeFormat.CODABAR,200, 50);
		     BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
		     Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
		     
		      imageFileName = storeImage(bitmap);
		 } catch (WriterException e) {
		     e.printStackTrace();
		 }

		return imageFileName;
	}
	   /**
	    * Writes the bitmap as PNG; the quality value 90 has no effect on the lossless PNG format.
	    * An IOException is ignored and the path is still returned.
	    */
	   private String storeImage(Bitmap image) {
			File pictureFile = getOutputMediaFile();
			if (pictureFile == null) {
				return "";
			}
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				image.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
			} catch (IOException e) {
			}
			
			return pictureFile.getAbsolutePath();
		}

		private File getOutputMediaFile() {
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/" + getApplicationContext().getPackageName()
					+ "/Files");

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return null;
				}
			}
			// Create a media file name
			String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
			File mediaFile;
			String mImageName = "MI_" + timeStamp + ".jpg";
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ mImageName);

			return mediaFile;
		}
}
