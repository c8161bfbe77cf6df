/*
 * Shows a cart of scanned items and totals it. Depending on the button, it posts the lines to the
 * server or saves them locally, prints a receipt, or takes a POS payment. Get turns the Intent's
 * list of item maps into Revenue lines in mOrder, and the list shows them through rev behind a
 * header row, while grandtotal keeps totalAmount and grandTotal in step. Each payment or receipt
 * button copies the form into fields, sets payment_type and calls sendToServer. That method posts
 * one line per round trip through postRevenueRunnable and revenueHandler, with count as its
 * cursor, then picks an ending by payment_type. The card path builds a JSON bill, sends the amount
 * through postAmountRunnable and postAmountHandler, then polls through fetchAmountRunnable and
 * amountHandler up to 100 times; worker threads read fields the UI thread set just before starting
 * them, and every reply comes back on the main looper.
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
import com.fenneno.adapters.BarcodeAdapter;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;
import com.fenneno.util.PrintDemo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences deprecation warnings for APIs used below, such as ProgressDialog.
 */
@SuppressWarnings("deprecation")
public class BarcodeRevenueActivity extends Activity implements View.OnClickListener {

	/**
	 * Cart lines in display order. sendToServer walks it by count, grandtotal and the receipt
	 * builders read every entry, and rev holds the same objects one place later, behind its header
	 * row.
	 */
	private ArrayList<Revenue> mOrder = new ArrayList<>();

	final String TAG = "SaveBusinessRevenueActivity";

	private TextView mClientname, mClientnameValue, mDate, mDatevalue, mDiscount, mCreditgiven, mComments;
	private TextView mGrandTotal, mAgents;
	private Button btnsubmit, btnPrint, btnback, btnexit,btnclearcart;
	private ListView listview;
	private BarcodeAdapter adapter;
	/**
	 * The discount, credit and comments fields are read into sDiscount, sCreditgiven and sComment
	 * only when a payment or receipt button is tapped.
	 */
	private EditText mDiscountvalue, mCreditvalue, mCommentsvalue, mGrandTotalvalue, mAgentvalue;
	/**
	 * Built by updateDateDisplay. Get reads it for every line's revenue date and for the date
	 * label, so it must be set before Get runs.
	 */
	private StringBuilder datevalue;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Becomes true, and is also stored as "Submit" in the preferences, when a chain of posts ends
	 * with a payment type other than "1" or "3".
	 */
	Boolean submit = false;
	/**
	 * Both come from the starting Intent's "date" and "clientname" extras, and getStringExtra
	 * gives null when an extra is absent.
	 */
	String date = "";
	String clientName = "";
	/**
	 * The line currently being posted. sendToServer sets it and postRevenueRunnable reads it on a
	 * worker thread.
	 */
	private Revenue mRevenue;
	private Button btnCard;
	private Button btnCash;

	private static String url = FennenoServer.SERVER_BASE_URL + "GetChat.aspx?user_id=";
	private Button thermalBT;
	/**
	 * Name of the preferences file shared by Save, clear, clear2, launchIntent and the receipt
	 * builders.
	 */
	public static final String mypreference = "mypref";
	private SharedPreferences sp;
	private SharedPreferences.Editor mEditor;
	private Gson gson;
	private ProgressDialog dialog;
	private Context context;

	/**
	 * The four company fields are filled by getDetails from the local database and stay empty if
	 * that fails. grandTotal is the text form of totalAmount written by grandtotal.
	 */
	String companyName = "", companyMessage = "", companyAddress = "", companyPhone = "", grandTotal = "";
	LinearLayout posLL;
	/**
	 * Set false by finalReceipt and true by dummyReceipt. It is read by postRevenueRunnable and
	 * passed to getReceiptNew when the chain ends.
	 */
	private boolean isDummy;

	public BarcodeRevenueActivity() {
		super();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_2);

		AppCache.finish = false;

		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

		// Runs after setContentView, so the content root handed to MyFontHandler already holds the
		// inflated layout.
		MyFontHandler.setTextSizeForViewGroup((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));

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
		// Only the card and cash buttons are routed to onClick below. The other actions are public
		// methods that take a View.
		btnCard.setOnClickListener(this);
		btnCash.setOnClickListener(this);

		btnback = (Button) findViewById(R.id.btnback);
		btnexit = (Button) findViewById(R.id.btnexit);
		btnclearcart = (Button)findViewById(R.id.btnclearcart);
		btnPrint = (Button) findViewById(R.id.btn_print);

		mClientnameValue.setText(clientName);

		mDatevalue.setText(date);

		// Failures are swallowed and the company fields stay empty, so receipts then print a blank
		// company header and a bare "Tel : ".
		try {
			getDetails();
		} catch (Exception e) {
		}
		if (mClientnameValue == null) {
			Get();
			mClientnameValue.setText(clientn);

		}

		// Lets the list scroll inside a scrolling parent. On press the parent is told not to
		// intercept the gesture, and on release it may again. The event is then handed to the list
		// itself and true is returned, so no other listener sees it.
		listview.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}

				v.onTouchEvent(event);
				return true;
			}
		});
		// Must come before Get, which reads datevalue for each line. In the other order Get would
		// fail on a null builder.
		updateDateDisplay();
		Get();

		// Position 0 is the header row from rev and is ignored. Any other row asks for
		// confirmation before its line is removed.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, android.view.View view,
					final int position, long id) {

				if (position == 0) {

				} else {

					final AlertDialog.Builder builder1 = new AlertDialog.Builder(BarcodeRevenueActivity.this);
					builder1.setTitle("Delete?");
					builder1.setMessage("Are you sure you want to delete " + "");
					builder1.setNegativeButton("Cancel", null);
					builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// row 0 of rev is the header row, so mOrder is offset by one
							mOrder.remove(position - 1);
							rev.remove(position);
							// The list is rebuilt from the shortened rev, and grandtotal
							// recomputes from mOrder. Removing a 15.0 line from a 40.0 cart shows
							// 25.0.
							adapter = new BarcodeAdapter(BarcodeRevenueActivity.this, rev);
							listview.setAdapter(adapter);

							grandtotal();
							adapter.notifyDataSetChanged();
						}
					});

					builder1.show();

				}
				return true;
			}
		});

	}

	/**
	 * Sum of the lines' net incomes, set by grandtotal. The receipt builders and launchIntent
	 * subtract credit and discount from it to get the paid amount.
	 */
	double totalAmount = 0.0;

	/**
	 * Blank net incomes are skipped and any other text is parsed as a double, so a non-numeric
	 * value throws. Lines of "10.5" and "4.5" give 15.0, shown as "15.0" and kept in grandTotal.
	 */
	private void grandtotal() {
		totalAmount = 0.0;
		for (Revenue item : mOrder) {
			if (!item.getNetIncome().trim().equals("")) {
				totalAmount = totalAmount + (Double.parseDouble(item.getNetIncome().trim()));
			}
		}
		mGrandTotalvalue.setText(totalAmount + "");
		grandTotal = totalAmount + "";
	}

	/**
	 * Returns to the Barcode screen and closes this one. The stored preferences are left as they
	 * are.
	 */
	public void btn_back(View v) {

		Intent a = new Intent(this, Barcode.class);
		startActivity(a);
		finish();
	}

	/**
	 * clear already empties mOrder, the stored preferences and the list. The client selection in
	 * AppCache is then reset before going back to GoggagaActivity and closing this screen.
	 */
	public void btn_exit(View v) {
		clear();
		mOrder.clear();

		listview.setAdapter(null);

		AppCache.clearClient();
		AppCache.selectedRevItem = new RevenueCategory();
		adapter.notifyDataSetChanged();

		Intent a = new Intent(this, GoggagaActivity.class);
		startActivity(a);
		finish();
	}

	/**
	 * Same reset as btn_exit, but the screen stays open and the form fields and the client and
	 * date labels are also blanked.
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
	 * Copies of the form taken at the last button tap. The receipt builders and launchIntent read
	 * these, not the live fields.
	 */
	private String sDiscount, sCreditgiven, sAgent, sComment;

	/**
	 * The progress dialog is shown only when online, because offline lines are saved locally with
	 * no wait. Payment type "0" makes the end of the chain lock the form and show the print and
	 * exit buttons.
	 */
	public void btn_submit(View v) {

		if (Utils.isNetworkOn(this)) {
			dialog = ProgressDialog.show(this, "Posting revenue", "Please wait...");
		}

		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sAgent = "Alex";
		sComment = mCommentsvalue.getText().toString().trim();
		payment_type = "0";
		sendToServer("");

	}

	/**
	 * Copied from mRevenue just before each online post.
	 */
	private String itemid = "", itemname = "", statepert = "", statetax = "", fedpert = "", fedtax = "",
			othertax = "", unitprice = "", quantity = "", netincome = "", type = "", revenueid = "", revenuedate = "",
			clientid = "", isSynchronized = "";

	/**
	 * Index of the next cart line to post. It is above zero only while a chain is running, and it
	 * is reset to 0 when the chain ends; the two receipt buttons check it.
	 */
	private int count = 0;
	private double grandTotal1 = 0;
	private String selectedInvoiceId = "";

	/**
	 * Posts the item at index count, one per call, and chains. Online, the call starts a worker
	 * thread and returns; revenueHandler calls back in with the response, which posts the next item.
	 * Offline, the item is saved locally and the call recurses straight away. Once count reaches
	 * the cart size, count is reset and the ending is chosen by payment_type. The argument is the
	 * previous response: empty on the first call, and any non-JSON text lands in the last catch
	 * with no toast.
	 */
	private void sendToServer(String string) {
		try {
			System.err.println("enter inside thee send to server");
			if (count < mOrder.size()) {
				System.err.println("enter inside the if condition");

				// postRevenueRunnable reads this field on the worker thread. Only one post is in
				// flight at a time, because the next one starts only from revenueHandler.
				mRevenue = mOrder.get(count);

				// The same discount, credit and comments are written onto every line before it is
				// posted or saved.
				mRevenue.setDiscount(sDiscount);
				mRevenue.setCreditGiven(sCreditgiven);
				mRevenue.setComments(sComment);
				// The network is checked for each line, so one chain can post some lines and save
				// the rest locally.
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

					// Advanced before the thread starts, so when the reply comes back through
					// revenueHandler this method picks up the next line.
					count++;
					System.err.println("entening into thread : " + count);
					Thread t = new Thread(null, postRevenueRunnable, "");
					t.start();

				} else {

					System.err.println("entening into database else part : ");
					// Each offline level opens the database, saves its line and recurses before
					// closing. A cart of 3 lines therefore nests 4 calls, and the last one takes
					// the ending branch.
					GoggagaActivity.db.open();

					try {

						long ss = GoggagaActivity.db.saveRevenue(mRevenue);
						System.err.println("entening into database : " + ss);
						count++;
						System.err.println("entening into database thread : " + count);

						sendToServer("come for database");
					} catch (Exception e) {
						e.printStackTrace();

					}
					GoggagaActivity.db.close();
				}

			} else {

				System.err.println("enter inside the else part");
				count = 0;

				// dialog can be null or already gone, for example offline, since it is shown only
				// when the network is on. The empty catch absorbs that.
				try {
					dialog.dismiss();
				} catch (Exception e) {

				}

				// "3" comes from the receipt buttons and opens PrintDemo with the text receipt as
				// the "data" extra. "1" comes from the cash button and goes on to the POS amount
				// request. Anything else, such as "0" from btn_submit, locks the form.
				if (payment_type.contentEquals("3")) {
					getReceiptNew(isDummy);
					Intent mIntent = new Intent(BarcodeRevenueActivity.this, PrintDemo.class).putExtra("data", bill);
					startActivity(mIntent);
					thermalBT.setVisibility(View.VISIBLE);
				} else if (!payment_type.contentEquals("1")) {
					submit = true;
					// Stored so the submitted state outlives this screen. clear, clear2 and
					// launchIntent remove it.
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

				} else {
					getReceiptJson();
					Log.e("bill", bill);
					btn_submitByCard();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
		}

		// Handles the reply to the previous post, after the next post has already been started
		// above. A "failure" status toasts the server's "msg", "success" toasts a fixed message,
		// and any other status shows nothing.
		try {
			if (!string.equals("")) {

				try {
					dialog.dismiss();
				} catch (Exception e) {

				}

				JSONObject jObj = new JSONObject(string);
				String status = jObj.getString("status");
				if (status.equalsIgnoreCase("failure")) {

					Toast.makeText(this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
				} else if (status.equalsIgnoreCase("success")) {
					Toast.makeText(this, "Operation completed successfully.", Toast.LENGTH_SHORT).show();

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds receipt text from getReceiptNew or getReceipt, or JSON from getReceiptJson. PrintDemo
	 * and postAmountRunnable send whichever was built last.
	 */
	private String bill;

	/**
	 * With dummy true (the dummy receipt), the discount, credit, paid-cash and comments lines
	 * are left out. Price, quantity and total are padded on the right to 5 characters; longer
	 * values are not cut, because the padding loops then run zero times. For example, "2.5"
	 * becomes "2.5  ". Only the first word of an item name goes on the item row, and each later
	 * word is written on its own line followed by a blank line.
	 */
	private void getReceiptNew(boolean dummy) {
		try {
			String date1 = "Date : " + date;
			String phone = "Tel : " + companyPhone;
			bill = "Receipt\r\n\r\n" + companyName + "\n" + companyAddress + "\n" + phone + "\n" + date1
					+ "\nItem       Price    Qty    Total  \n";
			for (int i = 0; i < mOrder.size(); i++) {
				Revenue model = mOrder.get(i);
				String name = model.getItemName();
				String qty = model.getQuantity();
				String total = model.getNetIncome();
				String price = model.getUnitPrice();
				int priceLen = 5 - price.length();
				int qtyLen = 5 - qty.length();
				int totalLen = 5 - total.length();
				// Splits on single spaces. Only a name made of spaces yields no elements, and only
				// then does the else branch print the raw name with different spacing.
				String[] array = name.split(" ");
				if (array.length > 0) {
					String tempName = "";
					for (int j = 0; j < array.length; j++) {
						if (j == 0) {
							try {
								name = array[j];
								for (int p = 0; p < priceLen; p++) {
									price = price + " ";
								}
								for (int p = 0; p < qtyLen; p++) {
									qty = qty + " ";
								}
								for (int p = 0; p < totalLen; p++) {
									total = total + " ";
								}
							} catch (Exception e) {
							}

							bill = bill + name + "    " + price + "   " + qty + "  " + total + "\n";
						} else {
							try {
								if (j != array.length) {
									tempName = array[j] + "\n";
								}
							} catch (Exception e) {
							}
							bill = bill + tempName + "\n";
						}
					}
				} else {
					bill = bill + name + "  " + price + "    " + qty + " " + total + "\n";
				}
			}
			bill = bill + "\n";
			// Each label is padded to 20 characters: "Grand Total" gets 9 spaces, "Discount" 12,
			// "Credit/Debit" 8 and "PAID CASH" 11.
			int lenSpace = 20 - "Grand Total".length();
			int lenD = 20 - "Discount".length();
			int lenC = 20 - "Credit/Debit".length();
			int lenP = 20 - "PAID CASH".length();

			String spaceGrand = "", spaceD = "", spaceC = "", spaceP = "";
			for (int j = 0; j < lenSpace; j++) {
				spaceGrand = spaceGrand + " ";
			}
			bill = bill + "Grand Total" + spaceGrand + grandTotal + "\n";
			for (int j = 0; j < lenD; j++) {
				spaceD = spaceD + " ";
			}
			if (!dummy) {
				bill = bill + "Discount" + spaceD + mDiscountvalue.getText().toString().trim() + "\n";
			}

			for (int j = 0; j < lenC; j++) {
				spaceC = spaceC + " ";
			}

			if (!dummy) {
				bill = bill + "Credit/Debit" + spaceC + mCreditvalue.getText().toString().trim() + "\n";
			}

			for (int j = 0; j < lenP; j++) {
				spaceP = spaceP + " ";
			}

			// The client line uses the "Clientname" preference written by Save, not the clientName
			// extra, and it is empty if nothing was saved.
			sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
			gson = new Gson();
			sp.getString("MyObject", "");
			clientn = sp.getString("Clientname", "");

			sp.getString("Date", "");
			sp.getString("Discount", "");
			sp.getString("CreditGiven", "");
			sp.getString("Comments", "");

			// A blank or non-numeric credit or discount counts as 0. Paid = totalAmount - (credit +
			// discount): a total of 100 with credit 10 and discount 5 gives 85.0.
			double creditAmount = 0.0;
			double discountAmount = 0.0;
			try {
				creditAmount = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
			}

			try {
				discountAmount = Double.parseDouble(sDiscount);
			} catch (Exception e) {
			}

			double paids = totalAmount - (creditAmount + discountAmount);
			if (!dummy) {
				bill = bill + "PAID CASH" + spaceP + paids + "\n\n";
			}
			bill = bill + "Client : " + clientn + "\n";
			if (!dummy) {
				bill = bill + "Comments :" + mCommentsvalue.getText().toString().trim() + "\n";
			}
			// sAgent holds the fixed agent name set by the button that started the chain.
			bill = bill + "Agent : " + sAgent + "                        \n";
			bill = bill + "Company Message : " + companyMessage + "\n";
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs off the main thread. isDummy chooses getTID over postRevenue. On an exception the
	 * response stays empty, but it is still sent to revenueHandler so the chain of posts carries on.
	 */
	Runnable postRevenueRunnable = new Runnable() {
		public void run() {

			String responce = "";
			try {
				FennenoServer server = new FennenoServer();
				if (!isDummy) {
					responce = server.postRevenue(mRevenue);
				} else {
					responce = server.getTID(mRevenue);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.obj = responce;
			// The handler is bound to the main looper, so the reply is handled on the UI thread,
			// where sendToServer can touch views.
			revenueHandler.sendMessage(msg);

		}
	};

	/**
	 * Each message carries one reply and re-enters sendToServer, which posts the next line or ends
	 * the chain.
	 */
	Handler revenueHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String responce = msg.obj.toString();
			sendToServer(responce);
			return false;
		}

	});

	/**
	 * The dialog's OK clears the stored state and opens the printer screen with the current cart.
	 */
	public void btn_print(View v) {
		try {
			showBBluetooth(this, "Alert!", "Interface not connected.");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onDestroy() {
		super.onDestroy();

	}

	public void showBBluetooth(Context c, String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// clear2 wipes the preferences but leaves mOrder alone, so the printer screen
					// still gets the cart lines. Errors here are only printed, so launchIntent
					// runs either way.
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
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.show();

	}

	/**
	 * Builds the printer Intent from the copies taken at the last tap, the company details and the
	 * cart, then closes this screen. FLAG_ACTIVITY_CLEAR_TOP closes any screens above an existing
	 * printer screen in the task.
	 */
	private void launchIntent() {
		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

		SharedPreferences prefer = getSharedPreferences("fenneno_userid", Context.MODE_PRIVATE);
		// This local variable shadows the field, so the printer gets the stored login name, or a
		// single space when none is stored, not the fixed agent.
		String sAgent = prefer.getString("login_name", " ");

		mEditor = sp.edit();
		mEditor.remove("Submit");
		mEditor.commit();

		// Get overwrites this label with today's date when the cart has lines, so it can differ
		// from the date extra printed on the text receipts.
		String date = mDatevalue.getText().toString();

		double creditAmount = 0.0;
		double discountAmount = 0.0;
		try {
			creditAmount = Double.parseDouble(sCreditgiven);
		} catch (NumberFormatException e) {

		}

		try {
			discountAmount = Double.parseDouble(sDiscount);
		} catch (NumberFormatException e) {

		}

		// Only NumberFormatException is caught when parsing. A total of 50 with no credit and
		// discount 2.5 gives "47.5".
		double s = totalAmount - (creditAmount + discountAmount);
		String paids = s + "";
		try {

			GoggagaActivity.db.open();
		} catch (Exception e) {
		}

		CompanyDetailBeans model = GoggagaActivity.db.getCompanyDetails();
		try {
			GoggagaActivity.db.close();
		} catch (Exception e) {
		}

		Intent intent = new Intent(this, BixolonPrinterActivity.class);

		// Paper size comes from the stored company details read just above.
		String paperSize = model.getPaperSize();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FLAG_Printer", true);
		intent.putExtra("isPrint", true);
		intent.putExtra("date", date);
		intent.putExtra("sDiscount", sDiscount);
		intent.putExtra("sCreditgiven", sCreditgiven);
		intent.putExtra("clientName", clientName);
		intent.putExtra("sComment", sComment);
		intent.putExtra("sAgent", sAgent);
		intent.putExtra("paids", paids);
		intent.putExtra("mOrder", mOrder);
		intent.putExtra("paperSize", paperSize);
		intent.putExtra("grandTotal", grandTotal);
		intent.putExtra("companyName", companyName);
		intent.putExtra("companyMessage", companyMessage);
		intent.putExtra("companyAddress", companyAddress);
		intent.putExtra("companyPhone", companyPhone);
		this.startActivity(intent);

		finish();
	} // launchIntent

	/**
	 * Opens the local database, copies the company name, message, address and phone into fields,
	 * and closes it. A missing record is caught as a NullPointerException, and the fields keep
	 * their previous values.
	 */
	private void getDetails() {
		try {
			GoggagaActivity.db.open();

		} catch (Exception e) {
			e.printStackTrace();
		}

		CompanyDetailBeans model = GoggagaActivity.db.getCompanyDetails();
		try {
			companyName = model.getName();
			companyMessage = model.getMessage();
			companyAddress = model.getAddress();
			companyPhone = model.getPhone();

		} catch (NullPointerException e) {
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
		// Only a cancelled result is reported; other results are ignored.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(context, "Failed to Connect to printer.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the cart as Gson JSON under "MyObject", together with the form values. gson is
	 * assigned only in the receipt builders, so one of them must have run before this.
	 */
	public void Save() {
		mEditor = sp.edit();
		String json = gson.toJson(mOrder);
		mEditor.putString("MyObject", json);
		mEditor.putString("Clientname", mClientnameValue.getText().toString());
		mEditor.putString("Date", date);
		mEditor.putString("Discount", mDiscountvalue.getText().toString());
		mEditor.putString("CreditGiven", mCreditvalue.getText().toString());
		mEditor.putString("Comments", mCommentsvalue.getText().toString());
		mEditor.commit();

	}

	public void Get() {

		Intent intent = getIntent();
		// Expects a "BUNDLE" extra holding a list of string maps under "ARRAYLIST". Each map
		// becomes one line with quantity 1.
		Bundle mBundle = intent.getBundleExtra("BUNDLE");

		ArrayList<Map<String, String>> pickedItems = (ArrayList<Map<String, String>>) mBundle.getSerializable("ARRAYLIST");


		sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

		for (int i = 0; i < pickedItems.size(); i++) {
			HashMap<String, String> pickedItem = new HashMap<String, String>(pickedItems.get(i));

			String item_name = pickedItem.get("item_name");
			String unitPrice = pickedItem.get("unitPrice");
			String statePert = pickedItem.get("statePert");
			String fedPert = pickedItem.get("fedPert");
			// Missing or empty rates and prices count as "0", and that same text is stored on the
			// line.
			if (fedPert == null) {
				fedPert = "0";
			} else if (fedPert.isEmpty()) {
				fedPert = "0";
			}
			if (unitPrice == null) {
				unitPrice = "0";
			} else if (unitPrice.isEmpty()) {
				unitPrice = "0";
			}
			if (statePert == null) {
				statePert = "0";
			} else if (statePert.isEmpty()) {
				statePert = "0";
			}

			// The net price adds both rates as a percentage of the unit price: price 10 with state
			// 5 and fed 3 gives t 8, ap 0.8 and net 10.8. Non-numeric text throws here and is not
			// caught.
			double t = Double.parseDouble(statePert) + Double.parseDouble(fedPert);
			double up = Double.parseDouble(unitPrice);
			double ap = up * (t / 100);
			double net = up + ap;

			Revenue model = new Revenue();

			model.setItemName(item_name);
			model.setItemId(pickedItem.get("item_id"));
			model.setStatePert(statePert.toString());
			model.setFedPert(fedPert.toString());
			double qt = Double.parseDouble("1");
			try {
				qt = Double.parseDouble("1".toString().trim());
			} catch (NumberFormatException e) {

			}

			// Tax amounts come from the three helpers below, each called with quantity 1.
			double fedtx = getFedTax(qt);
			double statetx = getStateTax(qt);
			double othertx = getOtherTax(qt);
			model.setFedTax(fedtx + "");
			model.setStateTax(statetx + "");
			model.setOtherTax(othertx + "");
			model.setUnitPrice(unitPrice.toString());
			model.setQuantity("1".toString());
			model.setNetIncome(net + "");

			model.setRevenueType(3);
			model.setRevenueId("");
			// The revenue id is the current time in milliseconds.
			model.setRevenueId(Calendar.getInstance().getTime().getTime() + "");
			model.setRevenueDate(datevalue.toString());
			// Get is called from onCreate on the UI thread, so runOnUiThread runs this at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDatevalue.setText(datevalue.toString());
				}
			});
			model.setClientId("");
			model.setIsSynchronized(0);

			mOrder.add(model);
		}

		// The total is computed from mOrder alone, so the header row's text values never reach
		// grandtotal.
		try {
			grandtotal();

			// header row shown at the top of the list
			Revenue model = new Revenue();
			model.setQuantity("Quantity");
			model.setUnitPrice("Price");
			model.setNetIncome("Total");
			model.setItemName("Items");

			rev.add(model);
			rev.addAll(mOrder);

			adapter = new BarcodeAdapter(getApplicationContext(), rev);
			listview.setAdapter(adapter);

			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Editor.clear wipes every key in the "mypref" file on commit, not just those removed above.
	 * Unlike clear, it leaves the cart, the list and the total field untouched.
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
	 * Empties the stored preferences, the cart and the list, and blanks the total field.
	 * totalAmount and grandTotal keep their values until grandtotal runs again.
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

	ArrayList<HashMap<String, String>> contactList;

	/**
	 * Rows shown by the list: rev[0] is the header, and rev[i + 1] is the same object as
	 * mOrder[i].
	 */
	private ArrayList<Revenue> rev = new ArrayList<>();

	/**
	 * hitCount is reset so each payment gets a fresh 100 polls. The total is recomputed so
	 * postAmountRunnable sends the current grandTotal with the current payment_type and bill.
	 */
	public void btn_submitByCard() {
		hitCount = 0;
		// Offline, only a toast is shown and no request is made.
		if (Utils.isNetworkOn(this)) {
			dialog = ProgressDialog.show(this, "Payment initializing", "Please wait...");
			grandtotal();
			Thread t = new Thread(null, postAmountRunnable, "");
			t.start();
		} else {
			Toast.makeText(getApplicationContext(), "Netowk connection not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Number of poll replies handled since the last btn_submitByCard.
	 */
	private int hitCount = 0;
	Runnable fetchAmountRunnable = new Runnable() {
		public void run() {

			String responce = "";
			try {
				FennenoServer server = new FennenoServer();
				// Every poll after the first waits 3 seconds, so the 100 polls give the customer
				// time to pay.
				if (hitCount > 0)
					Thread.sleep(3000);
				responce = server.getAmountTemp();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.obj = responce;

			// An empty reply after an exception is sent too, and amountHandler treats it as a
			// failed payment.
			amountHandler.sendMessage(msg);

		}
	};
	/**
	 * Filled from the "Clientname" preference by the receipt builders.
	 */
	private String clientn = "";
	private String daten = "";
	/**
	 * discount and credit are printed only by getReceipt.
	 */
	private String discount = "";
	private String credit = "";
	/**
	 * "0" for card and btn_submit, "1" for cash, "3" for the receipt buttons; "1" is the starting
	 * value.
	 */
	private String payment_type = "1";

	/**
	 * Takes the reply to the amount request. A reply of "success", in any case, opens a processing
	 * dialog and starts the first poll with no wait, since hitCount is still 0. Anything else,
	 * including an empty reply, asks the user to try again.
	 */
	Handler postAmountHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (dialog != null) {
				if (dialog.isShowing()) {

					dialog.dismiss();
				}
			}
			if (msg.obj.toString().equalsIgnoreCase("success")) {

				String title;
				// Cash ("1") is sent to the POS for printing; any other type asks for a card.
				if (payment_type.contentEquals("1")) {
					title = "Sent to POS for Printing";
				} else {
					title = "Please insert card for pay";
				}
				dialog = ProgressDialog.show(BarcodeRevenueActivity.this, title, "Processing...");
				Thread t = new Thread(null, fetchAmountRunnable, "");
				t.start();

			} else {
				Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_LONG).show();
			}
			return false;
		}
	});

	// polls the payment status until it succeeds or 100 attempts have been made
	Handler amountHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Counted before parsing, so every response uses up one of the 100 attempts. A failed
			// poll, or a reply that is not JSON, lands in the catch and ends the wait as a failed
			// payment.
			hitCount++;
			try {

				String response = msg.obj.toString();

				JSONObject obj = new JSONObject(response);
				// Success needs a "success" status and an "IsSuccess" of "True" on the first
				// "Transaction" entry. A missing key or an empty array throws a JSONException and
				// ends as a failed payment.
				if (obj.getString("status").equalsIgnoreCase("success")) {
					JSONArray array = obj.getJSONArray("Transaction");
					obj = array.getJSONObject(0);
					String isSuccess = obj.getString("IsSuccess");
					if (isSuccess.equalsIgnoreCase("True")) {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						showAlert("Payment successfull", true);
						btnPrint.setVisibility(View.VISIBLE);
						btnsubmit.setVisibility(View.GONE);
					} else {
						// Every poll but the first waits 3 seconds, so giving up at 100 means at
						// least 297 seconds of waiting plus request time.
						if (hitCount >= 100) {
							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
							btnPrint.setVisibility(View.GONE);
							btnsubmit.setVisibility(View.VISIBLE);
							showAlert("Payment failed! Please try again", false);
						} else {
							// The next poll starts when this response is handled, and waits
							// in fetchAmountRunnable before it asks.
							Thread t = new Thread(null, fetchAmountRunnable, "");
							t.start();
						}
					}
				} else {
					// A status other than "success" is treated like an unpaid transaction and
					// polled again until the limit.
					if (hitCount >= 100) {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						btnPrint.setVisibility(View.GONE);
						btnsubmit.setVisibility(View.VISIBLE);
						showAlert("Payment failed! Please try again", false);
					} else {
						Thread t = new Thread(null, fetchAmountRunnable, "");
						t.start();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				showAlert("Payment failed! Please try again", false);
			}

			return false;
		}

	});

	/**
	 * OK runs empty only when isBtnPrint is true, which is the successful-payment case. After a
	 * failure the screen stays, with the submit button shown.
	 */
	public void showAlert(String message, final boolean isBtnPrint) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (isBtnPrint) {
					empty();
				}

			}
		});
		alertDialog.show();
	}

	/**
	 * Same teardown as btn_exit, reached from the success alert.
	 */
	public void empty() {
		clear();
		mOrder.clear();

		listview.setAdapter(null);

		AppCache.clearClient();
		AppCache.selectedRevItem = new RevenueCategory();
		adapter.notifyDataSetChanged();

		Intent a = new Intent(this, GoggagaActivity.class);
		startActivity(a);
		finish();
	}

	/**
	 * Calendar months count from 0, hence the +1. No zero padding is used and a space is appended:
	 * the fifth day of the third month gives "3-5-", then the four-digit year and " ".
	 */
	private StringBuilder updateDateDisplay() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		datevalue = (new StringBuilder().append(mMonth + 1).append("-").append(mDay).append("-").append(mYear)
				.append(" "));
		return datevalue;
	}

	/**
	 * Text receipt laid out like getReceiptNew, but headed "UnitPrice". It has a "Paid" line
	 * padded with 16 spaces, takes discount and credit from the discount and credit fields rather
	 * than the form, always prints comments, and leaves the agent blank.
	 */
	public void getReceipt() {
		try {
			String date1 = "Date : " + date;
			String phone = "Tel : " + companyPhone;
			bill = "Receipt\r\n\r\n" + companyName + "\n" + companyAddress + "\n" + phone + "\n" + date1
					+ "\nItem       UnitPrice    Qty    Total  \n";
			for (int i = 0; i < mOrder.size(); i++) {
				Revenue model = mOrder.get(i);
				String name = model.getItemName();
				String qty = model.getQuantity();
				String total = model.getNetIncome();
				String price = model.getUnitPrice();
				int priceLen = 5 - price.length();
				int qtyLen = 5 - qty.length();
				int totalLen = 5 - total.length();
				String[] array = name.split(" ");
				if (array.length > 0) {
					String tempName = "";
					for (int j = 0; j < array.length; j++) {
						if (j == 0) {
							try {
								name = array[j];
								for (int p = 0; p < priceLen; p++) {
									price = price + " ";
								}
								for (int p = 0; p < qtyLen; p++) {
									qty = qty + " ";
								}
								for (int p = 0; p < totalLen; p++) {
									total = total + " ";
								}
							} catch (Exception e) {
							}

							bill = bill + name + "    " + price + "   " + qty + "  " + total + "\n";
						} else {
							try {
								if (j != array.length) {
									tempName = array[j] + "\n";
								}
							} catch (Exception e) {
							}
							bill = bill + tempName + "\n";
						}
					}
				} else {
					bill = bill + name + "  " + price + "    " + qty + " " + total + "\n";
				}
			}
			bill = bill + "\n";
			int lenSpace = 20 - "Grand Total".length();
			int lenD = 20 - "Discount".length();
			int lenC = 20 - "Credit/Debit".length();
			int lenP = 20 - "Paid".length();

			String spaceGrand = "", spaceD = "", spaceC = "", spaceP = "";
			for (int j = 0; j < lenSpace; j++) {
				spaceGrand = spaceGrand + " ";
			}
			bill = bill + "Grand Total" + spaceGrand + grandTotal + "\n";
			for (int j = 0; j < lenD; j++) {
				spaceD = spaceD + " ";
			}
			bill = bill + "Discount" + spaceD + discount + "\n";
			for (int j = 0; j < lenC; j++) {
				spaceC = spaceC + " ";
			}
			bill = bill + "Credit/Debit" + spaceC + credit + "\n";

			for (int j = 0; j < lenP; j++) {
				spaceP = spaceP + " ";
			}

			sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
			gson = new Gson();
			sp.getString("MyObject", "");
			clientn = sp.getString("Clientname", "");

			sp.getString("Date", "");
			sp.getString("Discount", "");
			sp.getString("CreditGiven", "");
			sp.getString("Comments", "");

			double creditAmount = 0.0;
			double discountAmount = 0.0;
			try {
				creditAmount = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
			}

			try {
				discountAmount = Double.parseDouble(sDiscount);
			} catch (Exception e) {
			}

			double paids = totalAmount - (creditAmount + discountAmount);
			bill = bill + "Paid" + spaceP + paids + "\n\n";
			bill = bill + "Client : " + clientn + "\n";
			bill = bill + "Comments :" + mCommentsvalue.getText().toString().trim() + "\n";
			bill = bill + "Agent :                           \n";
			bill = bill + "Company Message : " + companyMessage + "\n";
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * grandTotal, payment_type and bill are read here on the worker thread, so they must be set
	 * before the thread starts. The reply, or "" after an exception, goes to postAmountHandler.
	 */
	Runnable postAmountRunnable = new Runnable() {
		public void run() {

			String responce = "";
			try {
				FennenoServer server = new FennenoServer();
				responce = server.postAmountTemp(grandTotal, payment_type, bill);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.obj = responce;
			postAmountHandler.sendMessage(msg);

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A card payment skips posting the lines and sends the amount at once. sAgent is not
		// refreshed here, so the JSON agent comes from an earlier tap, if any.
		case R.id.btncard:
			payment_type = "0";
			sDiscount = mDiscountvalue.getText().toString().trim();
			sCreditgiven = mCreditvalue.getText().toString().trim();
			getReceiptJson();
			Log.e("bill", bill);
			btn_submitByCard();
			break;
		// Cash posts every line first. When the chain ends with "1", sendToServer builds the JSON
		// receipt and calls btn_submitByCard.
		case R.id.btncash:
			payment_type = "1";

			sDiscount = mDiscountvalue.getText().toString().trim();
			sCreditgiven = mCreditvalue.getText().toString().trim();
			sAgent = "Alex";
			sComment = mCommentsvalue.getText().toString().trim();
			if (Utils.isNetworkOn(this)) {
				dialog = ProgressDialog.show(this, "Posting revenue", "Please wait...");
			}
			sendToServer("");
			break;

		}

	}

	/**
	 * Builds the receipt as JSON for the POS request. Client and comments come from the stored
	 * preferences, and paid is totalAmount minus credit and discount. bill is replaced only after
	 * the whole object is built, so a failure leaves the previous bill.
	 */
	public void getReceiptJson() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("invoice", "NA");
			obj.put("date", date);
			obj.put("phone", companyPhone);
			obj.put("companyName", companyName);
			obj.put("companyAddress", companyAddress);
			obj.put("companyAddress", companyAddress);
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < mOrder.size(); i++) {
				Revenue model = mOrder.get(i);

				JSONObject o = new JSONObject();
				String name = model.getItemName();
				String qty = model.getQuantity();
				String total = model.getNetIncome();
				String price = model.getUnitPrice();
				o.put("name", name);
				o.put("quantity", qty);
				o.put("netIncome", total);
				o.put("unitPrice", price);
				jArray.put(o);

			}
			obj.putOpt("itemsDetail", jArray);
			obj.put("grandTotal", grandTotal);
			obj.put("discount", sDiscount);
			obj.put("credit", sCreditgiven);

			sp = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
			gson = new Gson();
			clientn = sp.getString("Clientname", "");

			String comments = sp.getString("Comments", "");

			double creditAmount = 0.0;
			double discountAmount = 0.0;
			try {
				creditAmount = Double.parseDouble(sCreditgiven);
			} catch (Exception e) {
			}

			try {
				discountAmount = Double.parseDouble(sDiscount);
			} catch (Exception e) {
			}

			double paids = totalAmount - (creditAmount + discountAmount);
			obj.put("paid", paids);
			obj.put("client", clientn);
			obj.put("comments", comments);
			obj.put("agent", sAgent);
			obj.put("companyMessage", companyMessage);

			bill = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isDummy false makes postRevenueRunnable call postRevenue and keeps all lines on the printed
	 * receipt.
	 */
	public void finalReceipt(View view) {
		if (count > 0) // the lines of an earlier tap are still being posted
			return;
		isDummy = false;
		// "3" makes the end of the chain build the text receipt and open PrintDemo.
		payment_type = "3";
		sAgent = "Alex";
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sComment = mCommentsvalue.getText().toString().trim();
		sendToServer("");
	}

	/**
	 * isDummy true makes postRevenueRunnable call getTID instead of postRevenue, and shortens the
	 * printed receipt.
	 */
	public void dummyReceipt(View view) {
		if (count > 0) // the lines of an earlier tap are still being posted
			return;
		isDummy = true;
		payment_type = "3";
		sDiscount = mDiscountvalue.getText().toString().trim();
		sCreditgiven = mCreditvalue.getText().toString().trim();
		sComment = mCommentsvalue.getText().toString().trim();
		sAgent = "Alex";
		sendToServer("");
	}

	/**
	 * Returns quantity times the parsed rate. If parsing fails the rate stays 0.0, so the result is 0.0.
	 * getStateTax and getOtherTax follow the same rule.
	 */
	public double getFedTax(double quantity) {
		double taxperc = 0.0;
		try {
			taxperc = Double.parseDouble("".toString().trim());
		} catch (NumberFormatException e) {

		}

		return quantity * taxperc;
	}

	public double getStateTax(double quantity) {
		double taxperc = 0.0;
		try {
			taxperc = Double.parseDouble("".toString().trim());
		} catch (NumberFormatException e) {

		}

		return quantity * taxperc;
	}

	public double getOtherTax(double quantity) {
		double taxperc = 0.0;
		try {
			taxperc = Double.parseDouble("".toString().trim());
		} catch (NumberFormatException e) {

		}

		return quantity * taxperc;
	}

}
