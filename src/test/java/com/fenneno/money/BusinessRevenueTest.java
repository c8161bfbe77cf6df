/*
 * Drives the business revenue flow in Robolectric against the backend: filling the cart form,
 * checking out, paying, printing, and opening invoices. cartForm opens the form and records the
 * chosen client's spinner text in the client field, so it must run before clientName. add and
 * checkout build a cart on top of cartForm, and submit builds on checkout. The cart lives in the
 * "mypref" preferences, which cart reads back with Gson. The client id lives in AppCache, shared
 * by the form and the checkout screens. Results are checked by reading back what the backend lists
 * through posted, json, the dashboard report and the terminal record.
 */
package com.fenneno.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenneno.BixolonPrinterActivity;
import com.fenneno.BusinessRevenueActivity;
import com.fenneno.GoggagaActivity;
import com.fenneno.Objects.Revenue;
import com.fenneno.R;
import com.fenneno.SaveBusinessRevenueActivity;
import com.fenneno.SaveBusinessRevenueActivity1;
import com.fenneno.invoiceActivity;
import com.fenneno.db.MyDBAdapter;
import com.fenneno.levels.Level1;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;
import com.fenneno.util.MyInVoice;
import com.fenneno.util.invoiceDetailClick;
import com.fenneno.util.PrintDemo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.CodaBarReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-7 of issue 5: the business revenue cart, its checkout, the invoices and one invoice's detail. */
public class BusinessRevenueTest extends ScreenDriver {

	/** The chosen client's spinner text: the seed's "101-Alice Archer" etc. (names may be edited by other tests). */
	private String client;

	/** Main menu -> business revenue, with the client at this spinner position chosen. */
	private BusinessRevenueActivity cartForm(Activity main, int position) {
		// The menu button starts the form, and open is given the main menu so it fetches the form
		// that this click started.
		main.findViewById(R.id.btn_businessRevenueHandler).performClick();
		BusinessRevenueActivity form = open(main, BusinessRevenueActivity.class);
		Spinner clients = form.findViewById(R.id.br_clientSpinner);
		// Spinner selection is delivered through the main looper, so idling it lets the form's
		// listener run before the selected text is read.
		clients.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		client = (String) clients.getSelectedItem();
		return form;
	}

	private String clientName() {
		// Drops the first four characters, the three-digit id and its dash, so "101-" plus a name
		// gives the name alone; this holds only while seed ids have three digits.
		return client.substring(4);
	}

	/** Picks the item through the item field's picker. */
	private void pickItem(BusinessRevenueActivity form, String item) {
		View field = form.findViewById(R.id.br_itemET);
		// The item field responds to touch rather than click, so a down and then an up event at
		// 0,0 are dispatched to open the Level1 picker.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		clickRow(open(form, Level1.class).findViewById(R.id.listLevel1), item);
		// After a row is chosen the picker closes, and the form must be the activity in front
		// again.
		assertSame(form, settle());
	}

	/** Picks the item, types the quantity and adds the line to the cart. */
	private void add(BusinessRevenueActivity form, String item, String quantity) {
		pickItem(form, item);
		type(form, R.id.br_quantityET, quantity);
		form.findViewById(R.id.btn_addcartBtn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The item has been added to the cart.", shadowOf(d).getMessage().toString());
		// Closing the confirmation keeps it from staying over the form when the next line is
		// added.
		d.dismiss();
	}

	/** The cart as kept in the preferences. */
	private static List<Revenue> cart(Activity a) {
		String json = a.getSharedPreferences("mypref", 0).getString("MyObject", "");
		// Gson returns null for the empty string used when nothing is stored, so an empty cart
		// comes back as an empty list.
		List<Revenue> lines = new Gson().fromJson(json, new TypeToken<ArrayList<Revenue>>() {}.getType());
		return lines == null ? new ArrayList<>() : lines;
	}

	private static double num(Activity a, int id) {
		// Throws NumberFormatException if the field is empty, so it only suits fields that hold a
		// number.
		return Double.parseDouble(text(a, id));
	}

	@Test
	public void cartTakesPriceAndTaxesFromTheCategoryAndViewCartOpensTheCheckout() throws Exception {
		Activity main = syncedMainMenu();
		BusinessRevenueActivity form = cartForm(main, 1);
		Spinner clients = form.findViewById(R.id.br_clientSpinner);
		// Position 0 is the "--none--" entry, so the seed clients start at position 1 (101) and
		// position 2 (102).
		assertEquals("--none--", clients.getItemAtPosition(0));
		assertTrue(client.startsWith("101-") && ((String) clients.getItemAtPosition(2)).startsWith("102-"));
		assertEquals(today(), text(form, R.id.br_dateET));

		pickItem(form, "Croissant");
		assertEquals("Croissant", text(form, R.id.br_itemET));
		// The unit price is copied from the category as text. Each tax is computed from it: 1.80 ×
		// 0.06 = 0.108 and 1.80 × 0.05 = 0.09, and net income is 1.80 + 0.108 + 0.09 = 1.998.
		assertEquals("1.80", text(form, R.id.br_unitPriceET));
		// state 6% and federal 5% of 1.80
		assertEquals(0.108, num(form, R.id.br_stateTaxET), 1e-9);
		assertEquals(0.09, num(form, R.id.br_fedTaxET), 1e-9);
		assertEquals(1.998, num(form, R.id.br_netIncomeET), 1e-9);
		type(form, R.id.br_quantityET, "3");
		// The quantity multiplies the whole line: 1.998 × 3 = 5.994.
		assertEquals(5.994, num(form, R.id.br_netIncomeET), 1e-9);
		type(form, R.id.br_otherTaxET, "1");
		// Other tax is added once, not per unit: 5.994 + 1 = 8.994.
		assertEquals(8.994, num(form, R.id.br_netIncomeET), 1e-9);

		form.findViewById(R.id.btn_addcartBtn).performClick();
		assertEquals("The item has been added to the cart.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Adding a line clears the item and net income fields and resets the quantity to 1.
		assertEquals("|1|", text(form, R.id.br_itemET) + "|" + text(form, R.id.br_quantityET) + "|" + text(form, R.id.br_netIncomeET));
		List<Revenue> lines = cart(form);
		assertEquals(1, lines.size());
		// The stored line keeps the unit price as the text "1.80", not a reformatted number.
		assertEquals("Croissant|3|1.80|3", lines.get(0).getItemName() + "|" + lines.get(0).getQuantity() + "|" + lines.get(0).getUnitPrice() + "|"
				+ lines.get(0).getRevenueType());

		form.findViewById(R.id.btn_viewcartBtn).performClick();
		SaveBusinessRevenueActivity1 checkout = open(form, SaveBusinessRevenueActivity1.class);
		// View Cart finishes the form, so Back from the checkout screen has to start the form
		// again.
		assertTrue(form.isFinishing());
		// Row 0 of the checkout list is a header whose item name reads "Items".
		assertEquals(Arrays.asList("Items", "Croissant"), names(checkout.findViewById(R.id.ListView1)));
		// With one line, the grand total equals that line's net income, other tax included.
		assertEquals(8.994, num(checkout, R.id.et_grand_total), 1e-9);
	}

	@Test
	public void cartMergesARepeatedItemAndTakesTheClientIdFromTheSpinnerText() throws Exception {
		Activity main = syncedMainMenu();
		BusinessRevenueActivity form = cartForm(main, 2);
		add(form, "Croissant", "3");
		add(form, "Muffin", "1");
		// the spinner is locked to the chosen client while the cart is filled
		assertFalse(form.findViewById(R.id.br_clientSpinner).isEnabled());
		// A repeated item is merged into its existing line rather than added as a new one:
		// Croissant becomes 3 + 2 = 5, and Muffin stays as the second line.
		add(form, "Croissant", "2");
		List<Revenue> lines = cart(form);
		assertEquals(2, lines.size());
		Revenue croissant = lines.get(0);
		assertEquals("Croissant|5|102", croissant.getItemName() + "|" + croissant.getQuantity() + "|" + croissant.getClientId());
		// 1.80 x 5 plus state 6% and federal 5% of it
		assertEquals(9.99, Double.parseDouble(croissant.getNetIncome()), 1e-9);
		assertEquals(0.54, Double.parseDouble(croissant.getStateTax()), 1e-9);
		assertEquals(0.45, Double.parseDouble(croissant.getFedTax()), 1e-9);
		// The client id is the digits before the dash in "102-…", and it is kept in AppCache for
		// the checkout.
		assertEquals("102", AppCache.clientId);

		// no client ("--none--"): the line is posted with client id 0
		form = cartForm(main, 0);
		add(form, "Muffin", "1");
		// The first line read back from the new form carries client id "0".
		assertEquals("0", cart(form).get(0).getClientId());
	}

	/** A cart for the first seed client, with these lines (item, quantity) and date, opened at the checkout. */
	private SaveBusinessRevenueActivity1 checkout(Activity main, String date, String... lines) {
		BusinessRevenueActivity form = cartForm(main, 1);
		type(form, R.id.br_dateET, date);
		// The lines are read in pairs of item and quantity, so an odd count would overrun the
		// array on lines[i + 1].
		for (int i = 0; i < lines.length; i += 2)
			add(form, lines[i], lines[i + 1]);
		form.findViewById(R.id.btn_viewcartBtn).performClick();
		return open(form, SaveBusinessRevenueActivity1.class);
	}

	/**
	 * Line totals are 1.80 × 2 + 0.216 + 0.18 = 3.996 and 2.20 × 1 + 0.132 + 0.11 = 2.442, so the
	 * grand total is 6.438.
	 */
	private static final String[] CART = { "Croissant", "2", "Muffin", "1" };

	/** Typed order-wide values of the checkout screens: discount, credit given, comments. */
	private static void order(Activity checkout, String discount, String credit, String comments) {
		type(checkout, R.id.et_discount, discount);
		type(checkout, R.id.et_creditgiven, credit);
		type(checkout, R.id.et_comments, comments);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks the positive (or neutral) button of the dialog showing this message. */
	private static void answer(String message) throws Exception {
		AlertDialog d = waitForAlert(message);
		View b = d.getButton(AlertDialog.BUTTON_POSITIVE);
		(b != null && b.getVisibility() == View.VISIBLE ? b : d.getButton(AlertDialog.BUTTON_NEUTRAL)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The progress dialog shown last. */
	private static Dialog progress() {
		// Keeps the last ProgressDialog among those shown. It returns null if none was shown, and
		// callers then fail on isShowing.
		Dialog p = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				p = d;
		return p;
	}

	/** Total credit given and total discount the backend has from the user. */
	private static double[] creditAndDiscount() throws Exception {
		JSONObject d = json("GetAdminDashboard.aspx?user_id=" + AppCache.userId);
		JSONObject simple = d.getJSONObject("simplereport");
		// The second value is revenue before discount minus net revenue minus expenses. Expenses
		// do not change during a checkout, so the difference between a before and an after reading
		// is the discount added.
		return new double[] { d.getJSONObject("creditgivenreport").getDouble("totalcreditgiven"),
				simple.getDouble("totalrevenuebeforediscount") - simple.getDouble("netrevenue") - simple.getDouble("totalexpense") };
	}

	@Test
	public void checkoutSubmitsEachLineOnlineAndPrintOpensThePrinterScreen() throws Exception {
		Activity main = syncedMainMenu();
		SaveBusinessRevenueActivity1 checkout = checkout(main, today(), CART);
		ListView list = checkout.findViewById(R.id.ListView1);
		assertEquals(Arrays.asList("Items", "Croissant", "Muffin"), names(list));
		assertEquals(clientName(), text(checkout, R.id.txtclientnamevalue));
		assertEquals(today(), text(checkout, R.id.Txtdatevalue));
		// 1.80 x 2 and 2.20 x 1, each with state 6% and federal 5%
		assertEquals(3.996 + 2.442, num(checkout, R.id.et_grand_total), 1e-9);
		// Print and Exit stay hidden until the order is submitted.
		assertFalse(shown(checkout, R.id.btn_print) || shown(checkout, R.id.btnexit));

		String comment = unique("checkout");
		double[] before = creditAndDiscount();
		order(checkout, "1", "2.5", comment);
		checkout.findViewById(R.id.btnsubmit).performClick();
		// the progress dialog stays up while the second line still posts
		Dialog posting = progress();
		// Polls the backend up to 400 times, 25 ms apart, until the first line shows up. The extra
		// sleep and idle then deliver that first reply on the main thread.
		for (int i = 0; i < 400 && posted(comment).isEmpty(); i++)
			Thread.sleep(25);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle(); // the first line's reply
		// A dialog still showing after the first reply shows that the progress covers every line,
		// not just the first.
		assertTrue(posting.isShowing());
		waitUntil(() -> shown(checkout, R.id.btn_print));
		assertFalse(posting.isShowing());
		// Once submitted, Submit and the posLL layout are hidden, so the order cannot be sent
		// twice from this screen.
		assertTrue(shown(checkout, R.id.btnexit) && !shown(checkout, R.id.btnsubmit) && !shown(checkout, R.id.posLL));
		assertEquals("Operation completed successfully.", ShadowToast.getTextOfLatestToast());
		List<JSONObject> posted = posted(comment);
		assertEquals(2, posted.size());
		assertTrue(posted.get(0).getString("details").startsWith("Revenue: Croissant x 2 @ 1.8,"));
		assertTrue(posted.get(1).getString("details").startsWith("Revenue: Muffin x 1 @ 2.2,"));
		// both lines carry the same date, client, discount, credit and comments: one invoice
		assertEquals(posted.get(0).getString("invoiceId"), posted.get(1).getString("invoiceId"));
		double[] after = creditAndDiscount();
		// The typed credit of 2.5 and discount of 1 reach the dashboard totals as sent.
		assertEquals(2.5, after[0] - before[0], 1e-9);
		assertEquals(1, after[1] - before[1], 1e-9);

		checkout.findViewById(R.id.btn_print).performClick();
		// The printer alert has to be acknowledged; after that, the printer screen is the activity
		// started.
		answer("Interface not connected.");
		Activity printer = open(checkout, BixolonPrinterActivity.class);
		// The printer screen gets both lines in mOrder, the grand total as text, and the discount
		// exactly as typed.
		assertEquals(2, ((List<?>) printer.getIntent().getSerializableExtra("mOrder")).size());
		assertEquals(3.996 + 2.442, Double.parseDouble(printer.getIntent().getStringExtra("grandTotal")), 1e-9);
		assertEquals("1", printer.getIntent().getStringExtra("sDiscount"));
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((Revenue) list.getAdapter().getItem(i)).getItemName());
		return out;
	}

	@Test
	public void checkoutSavesLinesOfflineForTheNextSyncAndExitGoesHome() throws Exception {
		Activity main = syncedMainMenu();
		SaveBusinessRevenueActivity1 checkout = checkout(main, today(), CART);
		String comment = unique("offline checkout");
		order(checkout, "", "", comment);
		// setNetwork(null) returns the previous NetworkInfo, which is kept so the connection can
		// be restored later.
		NetworkInfo network = setNetwork(null);
		checkout.findViewById(R.id.btnsubmit).performClick();
		// Offline, Print and Exit appear right away because there are no replies to wait for.
		assertTrue(shown(checkout, R.id.btn_print) && shown(checkout, R.id.btnexit));
		GoggagaActivity.db.open();
		Vector<?> local = GoggagaActivity.db.getUnSynchronizedRevenues("revenue", MyDBAdapter.revenueCols);
		GoggagaActivity.db.close();
		// Both lines are stored unsynchronised in the revenue table, and the second one carries
		// the order comment.
		assertEquals(comment, ((Revenue) local.get(1)).getComments());
		assertEquals(2, local.size());

		checkout.findViewById(R.id.btnexit).performClick();
		assertTrue(checkout.isFinishing());
		// Exit finishes the checkout and starts the main menu. It also empties the cart preference
		// and AppCache.clientId.
		assertEquals(GoggagaActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cart(checkout).isEmpty());
		assertEquals("", AppCache.clientId);

		// Nothing reached the backend while offline. Syncing after the network is back posts both
		// stored lines.
		assertTrue(posted(comment).isEmpty());
		setNetwork(network);
		syncedMainMenu();
		assertEquals(2, posted(comment).size());
	}

	@Test
	public void receiptGetsARevenueIdPostsTheLinesAndOpensPrintDemoWithTheBarcode() throws Exception {
		Activity main = syncedMainMenu();
		SaveBusinessRevenueActivity1 checkout = checkout(main, today(), CART);
		String comment = unique("receipt");
		order(checkout, "", "", comment);
		clickText(checkout, "Receipt");
		waitForStart(checkout, PrintDemo.class);
		Activity demo = open(checkout, PrintDemo.class);
		String data = demo.getIntent().getStringExtra("data");
		// The revenue id is the digits after "INVOICE : " in the receipt text; (?s) lets the
		// pattern span the text's line breaks.
		String revenueId = data.replaceAll("(?s).*INVOICE : (\\d+).*", "$1");
		assertTrue(data, data.contains("Croissant") && data.contains("Muffin") && data.contains("Client : " + clientName()));
		// the backend keeps the receipt under that id, and the lines are posted as revenue
		JSONArray receipt = json("GetRevenueDummyReceipt.aspx?revenueid=" + revenueId).getJSONObject("Revenue").getJSONArray("RevenueDetails");
		assertEquals("Croissant,Muffin", receipt.getJSONObject(0).getString("Item") + "," + receipt.getJSONObject(1).getString("Item"));
		assertEquals(2, posted(comment).size());
		// the picture is the Codabar barcode of the id
		BufferedImage image = ImageIO.read(new File(demo.getIntent().getStringExtra("path")));
		// Reads the barcode picture from the path extra as ARGB pixels and decodes it as Codabar.
		// The A–D start and stop characters are stripped so that only the id is compared.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
		assertEquals(revenueId, new CodaBarReader().decode(bits).getText().replaceAll("[A-D]", ""));
		// The thermal print button is shown once a receipt has been made.
		assertTrue(shown(checkout, R.id.thermalBT));

		// a second receipt on the screen carries its own two lines only
		clickText(checkout, "Receipt");
		waitForStart(checkout, PrintDemo.class);
		String again = open(checkout, PrintDemo.class).getIntent().getStringExtra("data").replaceAll("(?s).*INVOICE : (\\d+).*", "$1");
		// The second receipt gets its own id, with two details and not four, so receipt lines do
		// not pile up on the screen.
		assertEquals(2, json("GetRevenueDummyReceipt.aspx?revenueid=" + again).getJSONObject("Revenue").getJSONArray("RevenueDetails").length());
		// a receipt request that fails ends there: nothing posted, nothing printed
		reply("PostRevenueDummyReceipt.aspx", "Service Unavailable");
		try {
			clickText(checkout, "Receipt");
			waitUntil(() -> "Please try again!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			reply("PostRevenueDummyReceipt.aspx", "");
		}
		assertFalse(progress().isShowing());
		assertNull(shadowOf(checkout).getNextStartedActivity());
		// Four is two lines from each of the two receipts that succeeded; the failed request
		// posted nothing.
		assertEquals(4, posted(comment).size());
	}

	@Test
	public void cashAndCardSendTheOrderToTheTerminalAndReportThePayment() throws Exception {
		Activity main = syncedMainMenu();
		SaveBusinessRevenueActivity1 checkout = checkout(main, today(), CART);
		String comment = unique("cash");
		order(checkout, "1", "0.5", comment);
		checkout.findViewById(R.id.btncash).performClick();
		// Cash posts the lines first and then reports the payment to the terminal.
		answer("Payment successfull");
		assertEquals(2, posted(comment).size());
		JSONObject sent = terminal();
		// Cash is sent as PaymentType "1", while the card below is sent as "0".
		assertEquals("1", sent.getString("PaymentType"));
		// The amount is the full grand total of 6.438; discount and credit travel separately as
		// text in OrderDetail.
		assertEquals(3.996 + 2.442, sent.getDouble("Amount"), 1e-9);
		JSONArray items = sent.getJSONObject("OrderDetail").getJSONArray("itemsDetail");
		assertEquals("Croissant,Muffin", items.getJSONObject(0).getString("name") + "," + items.getJSONObject(1).getString("name"));
		assertEquals("1|0.5", sent.getJSONObject("OrderDetail").getString("discount") + "|" + sent.getJSONObject("OrderDetail").getString("credit"));
		// Ok empties the cart and goes to the main menu
		assertTrue(checkout.isFinishing() && cart(checkout).isEmpty());
		assertEquals(GoggagaActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());

		// the card goes to the terminal without posting the lines
		checkout = checkout(main, today(), CART);
		comment = unique("card");
		order(checkout, "1", "0.5", comment);
		checkout.findViewById(R.id.btncard).performClick();
		answer("Payment successfull");
		assertEquals("0", terminal().getString("PaymentType"));
		assertTrue(posted(comment).isEmpty());
		// the card takes what was typed too: paid is the total less discount and credit
		JSONObject detail = terminal().getJSONObject("OrderDetail");
		assertEquals("1|0.5|Olivia Owner", detail.getString("discount") + "|" + detail.getString("credit") + "|" + detail.getString("agent"));
		// Paid is 6.438 − (1 + 0.5) = 4.938.
		assertEquals(3.996 + 2.442 - 1.5, detail.getDouble("paid"), 1e-9);
	}

	@Test
	public void cardPaymentWaitsForTheCustomerAndAFailedPollEndsIt() throws Exception {
		Activity main = syncedMainMenu();
		SaveBusinessRevenueActivity1 checkout = checkout(main, today(), CART);
		try {
			// the terminal waits for the card: the app keeps asking, seconds apart, until it is paid
			reply("GetTransactionInfo.aspx", "{\"status\":\"success\",\"Transaction\":[{\"IsSuccess\":\"False\"}]}");
			checkout.findViewById(R.id.btncard).performClick();
			letRun(5000);
			assertTrue(progress().isShowing());
			// Restoring the normal answer lets the next poll succeed, which brings up the success
			// alert.
			reply("GetTransactionInfo.aspx", "");
			answer("Payment successfull");

			// a poll answered with an error page ends the wait as a failed payment
			checkout = checkout(main, today(), CART);
			// A poll answered with a non-JSON error page ends the wait instead of being retried.
			reply("GetTransactionInfo.aspx", "Service Unavailable");
			checkout.findViewById(R.id.btncard).performClick();
			answer("Payment failed! Please try again");
			assertFalse(progress().isShowing());
		} finally {
			reply("GetTransactionInfo.aspx", "");
		}
	}

	/** What the terminal stand-in last got, read back as the app reads it. */
	private static JSONObject terminal() throws Exception {
		// Parses the stored JSON text and takes the first entry of its Transaction array.
		return new JSONObject(new FennenoServer().getAmountTemp()).getJSONArray("Transaction").getJSONObject(0);
	}

	@Test
	public void longPressDeletesALineBackKeepsTheCartAndClearEmptiesIt() throws Exception {
		Activity main = syncedMainMenu();
		SaveBusinessRevenueActivity1 checkout = checkout(main, today(), CART);
		ListView list = checkout.findViewById(R.id.ListView1);
		// Calls the long-click listener directly on position 2, the Muffin line, since position 0
		// is the header.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		answer("Are you sure you want to delete ");
		// The list view is looked up again after the delete, before its adapter is read.
		list = checkout.findViewById(R.id.ListView1);
		assertEquals(Arrays.asList("Items", "Croissant"), names(list));
		// Only the Croissant line's 3.996 remains in the grand total.
		assertEquals(3.996, num(checkout, R.id.et_grand_total), 1e-9);

		checkout.findViewById(R.id.btnback).performClick();
		// Back starts the form again with the cart kept, so new lines join the remaining one.
		BusinessRevenueActivity form = open(checkout, BusinessRevenueActivity.class);
		// a line whose unit price was cleared is listed at 0.0
		pickItem(form, "Muffin");
		type(form, R.id.br_unitPriceET, "");
		type(form, R.id.br_quantityET, "2");
		form.findViewById(R.id.btn_addcartBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		form.findViewById(R.id.btn_viewcartBtn).performClick();
		checkout = open(form, SaveBusinessRevenueActivity1.class);
		list = checkout.findViewById(R.id.ListView1);
		assertEquals(Arrays.asList("Items", "Croissant", "Muffin"), names(list));
		// Clearing the unit price still adds the line, and the checkout lists its price as "0.0".
		assertEquals("0.0", text(list.getAdapter().getView(2, null, list), R.id.txtpricevalue));
		// The client is still the one chosen before Back, because the cart keeps AppCache's client
		// id.
		assertEquals(clientName(), text(checkout, R.id.txtclientnamevalue));

		checkout.findViewById(R.id.btnclearcart).performClick();
		// Clear Cart removes the list's adapter, blanks the client and date, and empties the
		// stored cart.
		assertNull(((ListView) checkout.findViewById(R.id.ListView1)).getAdapter());
		assertEquals("|", text(checkout, R.id.txtclientnamevalue) + "|" + text(checkout, R.id.Txtdatevalue));
		assertTrue(cart(checkout).isEmpty());
		// Receipt has no receipt to make of the emptied cart
		clickText(checkout, "Receipt");
		// With the cart empty, Receipt starts nothing.
		assertNull(shadowOf(checkout).getNextStartedActivity());
	}

	/** Checks out and submits these lines with this date and comment; returns the posted lines. */
	private List<JSONObject> submit(Activity main, String date, String comment, String... lines) throws Exception {
		SaveBusinessRevenueActivity1 checkout = checkout(main, date, lines);
		order(checkout, "", "", comment);
		checkout.findViewById(R.id.btnsubmit).performClick();
		// Waits for Print to appear, which happens only after every line has been answered, so
		// posted sees all of them.
		waitUntil(() -> shown(checkout, R.id.btn_print));
		return posted(comment);
	}

	@Test
	public void invoicesAreListedAndOneOpensWithItsLinesAndCheckout() throws Exception {
		Activity main = syncedMainMenu();
		// an invoice dated in the past, then a newer one of two lines
		String old = "2-3-2001 ";
		// Keeps the invoiceId of the first posted line, which every line of that order shares.
		String oldInvoice = submit(main, old, unique("old invoice"), "Muffin", "3").get(0).getString("invoiceId");
		submit(main, old, unique("same day"), "Croissant", "1"); // another invoice of that day
		submit(main, today(), unique("new invoice"), CART);

		main.findViewById(R.id.btn_Invoice).performClick();
		MyInVoice invoices = open(main, MyInVoice.class);
		ListView list = invoices.findViewById(R.id.my_invoice_list);
		waitUntil(() -> list.getAdapter() != null);
		// Invoice rows are matched by their "{id=…}" text; a missing invoice gives −1, and getView
		// then fails.
		int row = rows(list).indexOf("{id=" + oldInvoice + "}");
		String shown = text(list.getAdapter().getView(row, null, list), R.id.myinvoice_id_txt);
		// The row text begins with the id, two spaces and "Revenue(", and ends with the invoice
		// date.
		assertTrue(shown, shown.startsWith(oldInvoice + "  Revenue(") && shown.endsWith(old));

		clickRow(list, row);
		SaveBusinessRevenueActivity invoice = open(invoices, SaveBusinessRevenueActivity.class);
		ListView lines = invoice.findViewById(R.id.ListView1);
		// The lines load after the screen opens, so this waits for more than the header row.
		waitUntil(() -> lines.getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("Items", "Muffin"), names(lines));
		// Net Total of 2.20 x 3 with its taxes, as the backend keeps it
		assertEquals(7.33, num(invoice, R.id.et_grand_total), 1e-9);

		String comment = unique("invoice again");
		order(invoice, "", "", comment);
		invoice.findViewById(R.id.btnsubmit).performClick();
		waitUntil(() -> shown(invoice, R.id.btn_print));
		// Submitting again from the invoice posts its single line once more, under the new
		// comment.
		assertEquals(1, posted(comment).size());
		invoice.findViewById(R.id.btn_print).performClick();
		answer("Interface not connected.");
		Activity printer = open(invoice, BixolonPrinterActivity.class);
		assertEquals(1, ((List<?>) printer.getIntent().getSerializableExtra("mOrder")).size());

		// Cash sends the invoice to the terminal
		SaveBusinessRevenueActivity again = reopen(invoices, list, row);
		order(again, "1", "0.5", unique("invoice cash"));
		again.findViewById(R.id.btncash).performClick();
		answer("Payment successfull");
		// The terminal gets the invoice total itself; discount and credit are not subtracted from
		// Amount.
		assertEquals(7.33, terminal().getDouble("Amount"), 1e-9);
		// the receipt sent carries the typed discount and credit and the date shown
		JSONObject detail = terminal().getJSONObject("OrderDetail");
		// The date sent is today's, the date the checkout shows, and not the invoice's own 2001
		// date.
		assertEquals("1|0.5|" + today(), detail.getString("discount") + "|" + detail.getString("credit") + "|" + detail.getString("date"));
		assertEquals(GoggagaActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// Receipt opens PrintDemo with the receipt text and the invoice; Back returns to the list
		SaveBusinessRevenueActivity third = reopen(invoices, list, row);
		// a card payment whose poll gets an error page ends as failed
		reply("GetTransactionInfo.aspx", "Service Unavailable");
		try {
			third.findViewById(R.id.btncard).performClick();
			answer("Payment failed! Please try again");
		} finally {
			reply("GetTransactionInfo.aspx", "");
		}
		assertFalse(progress().isShowing());
		clickText(third, "Receipt");
		waitForStart(third, PrintDemo.class);
		Intent receipt = shadowOf(third).getNextStartedActivity();
		assertEquals(PrintDemo.class.getName(), receipt.getComponent().getClassName());
		// The receipt text names the item and carries today's date on its own line.
		assertTrue(receipt.getStringExtra("data").contains("Muffin") && receipt.getStringExtra("data").contains("Date : " + today() + "\n"));
		// The invoice id is passed along with the receipt as the prefix of selectedInvoiceId.
		assertTrue(receipt.getStringExtra("selectedInvoiceId").startsWith(oldInvoice));
		third.findViewById(R.id.btnback).performClick();
		assertTrue(third.isFinishing());
		// Back from an invoice returns to the invoice list rather than to the main menu.
		assertEquals(MyInVoice.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}

	private SaveBusinessRevenueActivity reopen(MyInVoice invoices, ListView list, int row) throws Exception {
		clickRow(list, row);
		SaveBusinessRevenueActivity invoice = open(invoices, SaveBusinessRevenueActivity.class);
		// Reopening waits until the invoice's lines are loaded past the header row.
		waitUntil(() -> ((ListView) invoice.findViewById(R.id.ListView1)).getAdapter().getCount() > 1);
		return invoice;
	}

	@Test
	public void invoiceRowsWithoutAQuantityOrANumericIdOpen() throws Exception {
		Activity main = syncedMainMenu();
		// Replaces the feed with one row that has an empty Qty and a non-numeric invoice id, until
		// the finally block restores it.
		reply("GetChat.aspx", "{\"chat\":[{\"invoiceId\":\"A-17\",\"date\":\"4-5-2020 \",\"TransType\":\"Revenue\",\"firstName\":\"Olivia\",\"Product\":\"Tea\","
				+ "\"Qty\":\"\",\"Price\":\"2\",\"FedTax\":\"0\",\"StateTax\":\"0\",\"OtherTax\":\"0\",\"Net Total\":\"2\"}]}");
		try {
			main.findViewById(R.id.btn_Invoice).performClick();
			MyInVoice invoices = open(main, MyInVoice.class);
			ListView list = invoices.findViewById(R.id.my_invoice_list);
			waitUntil(() -> list.getAdapter() != null);
			// The odd row still opens, and its Tea line is listed.
			assertEquals(Arrays.asList("Items", "Tea"), names(reopen(invoices, list, 0).findViewById(R.id.ListView1)));

			main.findViewById(R.id.btn_invoiceHandler).performClick();
			invoiceActivity all = open(main, invoiceActivity.class);
			ListView allList = all.findViewById(R.id.my_invoice_list);
			waitUntil(() -> allList.getAdapter() != null);
			clickRow(allList, 0);
			invoiceDetailClick detail = open(all, invoiceDetailClick.class);
			waitUntil(() -> ((ListView) detail.findViewById(R.id.invoice_detail)).getAdapter() != null);
			// The detail total reads 2.0, the row's Net Total of "2" parsed as a number.
			assertEquals("2.0", text(detail, R.id.rate));
		} finally {
			reply("GetChat.aspx", "");
		}
	}

	@Test
	public void invoiceDetailShowsItsLinesAndTotal() throws Exception {
		Activity main = syncedMainMenu();
		List<JSONObject> posted = submit(main, today(), unique("detail"), CART);
		// main menu -> Invoice lists the invoices; tapping one opens its lines and grand total
		main.findViewById(R.id.btn_invoiceHandler).performClick();
		invoiceActivity invoices = open(main, invoiceActivity.class);
		ListView invoiceList = invoices.findViewById(R.id.my_invoice_list);
		waitUntil(() -> invoiceList.getAdapter() != null);
		clickRow(invoiceList, "{id=" + posted.get(0).getString("invoiceId") + "}");
		invoiceDetailClick detail = open(invoices, invoiceDetailClick.class);
		ListView list = detail.findViewById(R.id.invoice_detail);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The detail list is the feed's order reversed against posting, so its first row is the
		// second line posted.
		JSONObject line = posted.get(1); // the feed, and so the list, has the newest line first
		for (String[] f : new String[][] { { "Product", "item" }, { "Qty", "qty" }, { "Price", "price" }, { "Net Total", "total" } })
			assertEquals(line.getString(f[0]), text(first, id(detail, f[1])));
		// The total shown is the sum of both lines' Net Total.
		assertEquals(posted.get(0).getDouble("Net Total") + posted.get(1).getDouble("Net Total"), num(detail, R.id.rate), 1e-9);
	}
}
