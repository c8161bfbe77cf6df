/*
 * Drives the barcode screens against a running server: assigning a barcode to a picked item,
 * checking its length, checking out the picked items online and offline, paying by card and by
 * cash, and reading a receipt back by scanning its id. Each test starts from sync(), which returns
 * the main activity. It then taps real views and waits, through waitUntil, on server state or on
 * the UI. Replies overridden with reply() are reset in finally blocks so later tests get the
 * normal answers.
 */
package com.fenneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenneno.Objects.Revenue;
import com.fenneno.db.MyDBAdapter;
import com.fenneno.util.FennenoServer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: assigning barcodes, checking out the picked items, scanning a receipt. */
public class BarcodeTest extends AppTestBase {

	// Spinner picks reach the listener as on Android (after layout), not at once: the item
	// spinner resets itself from its own listener.
	@Before
	public void realSpinner() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** The picked row at position i, as the list shows it. */
	static View row(Barcode screen, int i) {
		// Idling the main looper first lets the pending layout pass run, so the ListView has built
		// its child views. getChildAt counts visible children, so i equals the adapter position
		// only while the list is scrolled to the top.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) screen.findViewById(R.id.barcode_vie2w)).getChildAt(i);
	}

	static int count(String text, String part) {
		// Quoting makes part literal, and the limit of -1 keeps trailing empty pieces, so the
		// piece count minus one is the number of occurrences. For example, "a,b," split on ","
		// gives "a", "b" and "", so the result is 3 − 1 = 2. An empty text gives one piece, so the
		// result is 0.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void assignBarcode() throws Exception {
		Barcode screen = openBarcode(sync());
		pickBarcodeItem(screen, "Latte");
		View row = row(screen, 0);
		assertEquals("54", text(row, R.id.item_id));
		assertEquals("Latte", text(row, R.id.item_name));
		// The leading 7 plus uniqueDigits makes the code new on each run, so it cannot already
		// belong to the item.
		String code = "7" + uniqueDigits();
		((EditText) row.findViewById(R.id.barcode)).setText(code);
		row.findViewById(R.id.submit).performClick();
		// The submit posts without blocking, so the test polls the server's barcode record until
		// it holds the item's fields and the typed code together.
		waitUntil(() -> new FennenoServer().barcodeServiceCall().contains("\"categoryId\":\"54\",\"categoryName\":\"Latte\",\"unitPrice\":\"3.75\",\"fedPert\":\"5\",\"statePert\":\"7\",\"isCategory\":\"False\",\"parentId\":\"52\",\"barcode\":\"" + code + "\""));
	}

	@Test
	public void onlyElevenDigitBarcodesAreSent() throws Exception {
		Barcode screen = openBarcode(sync());
		pickBarcodeItem(screen, "Muffin");
		// Picking the same item twice adds a second row rather than replacing the first, as the
		// count of 2 shows.
		pickBarcodeItem(screen, "Muffin");
		assertEquals(2, ((ListView) screen.findViewById(R.id.barcode_vie2w)).getAdapter().getCount());
		View row = row(screen, 1);
		EditText field = row.findViewById(R.id.barcode);
		// The row opens with the item's current barcode already filled in, which is 11 characters
		// long.
		String own = field.getText().toString();
		assertEquals(11, own.length());
		for (String wrong : new String[] { "", "1234567890", "123456789012" }) {
			// The toast record is cleared on each pass so that the assertion reads the toast from
			// this click, not one left from the previous value.
			ShadowToast.reset();
			field.setText(wrong);
			row.findViewById(R.id.submit).performClick();
			assertEquals("Please enter a 11 Digit Barcode", ShadowToast.getTextOfLatestToast());
		}
		// Sending back the code the item already holds is refused with its own message, separate
		// from the length check.
		field.setText(own);
		row.findViewById(R.id.submit).performClick();
		assertEquals("This is same barcode for this item", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkoutSubmitsEachLine() throws Exception {
		String comment = "checkout " + uniqueDigits();
		BarcodeRevenueActivity cart = barcodeCheckout(sync(), comment);
		// The client label is an id, a hyphen, then a first and a last name.
		assertTrue(text(cart, R.id.txtclientnamevalue).matches("\\d+-\\w+ \\w+"));
		ListView lines = cart.findViewById(R.id.ListView1);
		assertEquals(3, lines.getAdapter().getCount()); // the header row and the two items
		View espresso = lines.getAdapter().getView(1, null, lines);
		// The unit price column is the price with both taxes added: 2.5 × (1 + 0.07 + 0.05) = 2.8.
		assertEquals("Espresso 2.5 7 5 2.8", text(espresso, R.id.txtitemvalue) + " " + text(espresso, R.id.txtpricevalue) + " "
				+ text(espresso, R.id.txtstatevalue) + " " + text(espresso, R.id.txtfedvalue) + " " + text(espresso, R.id.txtunitprice));
		assertEquals("Tea", text(lines.getAdapter().getView(2, null, lines), R.id.txtitemvalue));
		// 5.04 = 2.8 + 2.24, each item taxed at 12 % (Tea: 2 × 1.12 = 2.24).
		assertEquals("5.04", text(cart, R.id.et_grand_total));

		cart.findViewById(R.id.btnsubmit).performClick();
		// The submit finishes off the main thread. The print button turning visible marks its end,
		// and the submit button is gone afterwards.
		waitUntil(() -> cart.findViewById(R.id.btn_print).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cart.findViewById(R.id.btnsubmit).getVisibility());
		String feed = http("GetChat.aspx?user_id=1");
		// Each item is posted to the feed exactly once under this run's comment, so a duplicate
		// post would fail this count.
		assertEquals(1, count(feed, "Revenue: Espresso x 1 @ 2.5, total 2.5 (" + comment + ")"));
		assertEquals(1, count(feed, "Revenue: Tea x 1 @ 2, total 2 (" + comment + ")"));
	}

	@Test
	public void checkoutOfflineKeepsTheLinesOnThePhone() throws Exception {
		String comment = "offline " + uniqueDigits();
		BarcodeRevenueActivity cart = barcodeCheckout(sync(), comment);
		// With no network, the submit stores the lines on the phone instead of posting them.
		setNetwork(null);
		cart.findViewById(R.id.btnsubmit).performClick();
		waitUntil(() -> cart.findViewById(R.id.btn_print).getVisibility() == View.VISIBLE);
		GoggagaActivity.db.open();
		StringBuilder saved = new StringBuilder();
		// Only unsynchronized rows carrying this run's comment are collected, so rows left by
		// other tests do not count.
		for (Object o : GoggagaActivity.db.getUnSynchronizedRevenues(MyDBAdapter.revenue_table, MyDBAdapter.revenueCols)) {
			Revenue r = (Revenue) o;
			if (comment.equals(r.getComments()))
				saved.append(r.getItemId()).append(' ').append(r.getUnitPrice()).append(' ').append(r.getNetIncome()).append(';');
		}
		GoggagaActivity.db.close();
		// Unit prices are kept with two decimals, and net income includes the 12 % tax (2.50 →
		// 2.8, 2.00 → 2.24).
		assertEquals("53 2.50 2.8;55 2.00 2.24;", saved.toString());
		assertEquals(0, count(http("GetChat.aspx?user_id=1"), comment));
	}

	@Test
	public void cardAndCashPayments() throws Exception {
		Activity main = sync();
		String comment = "card " + uniqueDigits();
		BarcodeRevenueActivity cart = barcodeCheckout(main, comment);
		((EditText) cart.findViewById(R.id.et_discount)).setText("1");
		((EditText) cart.findViewById(R.id.et_creditgiven)).setText("0.5");
		cart.findViewById(R.id.btncard).performClick();
		waitForAlert("Payment successfull");
		String order = new FennenoServer().getAmountTemp();
		assertTrue(order, order.contains("\"Amount\":\"5.04\"") && order.contains("\"PaymentType\":\"0\"") && order.contains("\"name\":\"Espresso\""));
		// the bill carries the typed discount and credit, and what is left to pay
		assertTrue(order, order.contains("\"discount\":\"1\",\"credit\":\"0.5\"") && order.contains("\"paid\":3.54"));
		assertEquals(0, count(http("GetChat.aspx?user_id=1"), comment)); // card pays without posting the lines
		// The alert's neutral button closes it and finishes the cart, which returns to
		// GoggagaActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cart.isFinishing());
		next(cart, GoggagaActivity.class);

		comment = "cash " + uniqueDigits();
		// The old card alert is cleared so that waitForAlert can only match the cash payment's
		// alert.
		ShadowAlertDialog.reset();
		cart = barcodeCheckout(main, comment);
		cart.findViewById(R.id.btncash).performClick();
		waitForAlert("Payment successfull");
		order = new FennenoServer().getAmountTemp();
		assertTrue(order, order.contains("\"Amount\":\"5.04\"") && order.contains("\"PaymentType\":\"1\""));
		// A cash payment posts both lines, so the comment appears twice in the feed.
		assertEquals(2, count(http("GetChat.aspx?user_id=1"), "(" + comment + ")"));
	}

	@Test
	public void cardPaymentWaitsForTheCustomer() throws Exception {
		Activity main = sync();
		BarcodeRevenueActivity cart = barcodeCheckout(main, "wait " + uniqueDigits());
		try {
			// the terminal waits for the card: the app keeps asking, seconds apart, until it is paid
			reply("GetTransactionInfo.aspx", "{\"status\":\"success\",\"Transaction\":[{\"IsSuccess\":\"False\"}]}");
			cart.findViewById(R.id.btncard).performClick();
			// During several seconds of polls that keep answering IsSuccess False, the progress
			// dialog stays up.
			letRun(5000);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// An empty reply restores the server's normal answer, which the next poll reads as a
			// completed payment.
			reply("GetTransactionInfo.aspx", "");
			waitForAlert("Payment successfull");

			// a poll answered with an error page ends the wait as a failed payment
			cart = barcodeCheckout(main, "down " + uniqueDigits());
			reply("GetTransactionInfo.aspx", "Service Unavailable");
			cart.findViewById(R.id.btncard).performClick();
			waitForAlert("Payment failed! Please try again");
		} finally {
			// The normal reply is restored even when an assertion fails, so later tests do not
			// poll an error page.
			reply("GetTransactionInfo.aspx", "");
		}
	}

	/** The scanner's answer: the code read. */
	static void scanned(BarcodeScanActivity scan, String code) {
		// Tapping scan starts the capture activity, and the test answers it the way the scanner
		// would, with the code and a format.
		scan.findViewById(R.id.scanBT).performClick();
		shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "CODABAR"));
	}

	@Test
	public void scanReceipt() throws Exception {
		Activity main = sync();
		// a receipt as the business revenue checkout's Receipt makes it: one call, comma-joined lines
		String id = new FennenoServer().postDummyReceipt("53,55", "3-4-2025 ", "7,7", "0.0,0.0", "5,5", "0.0,0.0", "0.0,0.0", "101,101", "scan,scan",
				"2.50,2.00", "5.0,2.0", "2,1", "0,0", "0,0", "3,3", "1,1");
		main.findViewById(R.id.btn_scan).performClick();
		BarcodeScanActivity scan = next(main, BarcodeScanActivity.class);
		// Opening the scan screen starts the camera capture at once; a tap on the scan button
		// starts it again with IntentIntegrator's request code.
		Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
		scan.findViewById(R.id.scanBT).performClick();
		assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(scan).getNextStartedActivityForResult().requestCode);

		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", id).putExtra("SCAN_RESULT_FORMAT", "CODABAR"));
		ListView lines = scan.findViewById(R.id.orderLV);
		// The order is fetched off the main thread, and the adapter is only set when it arrives.
		waitUntil(() -> lines.getAdapter() != null);
		assertEquals(2, lines.getAdapter().getCount());
		View first = lines.getAdapter().getView(0, null, lines);
		assertEquals("Espresso 2 2.50 5.0", text(first, R.id.itemTV) + " " + text(first, R.id.QtyTV) + " " + text(first, R.id.priceTV) + " " + text(first, R.id.totalTV));
		assertEquals("Client\nAlice Archer", text(first, R.id.clientTV));
		// 7.0 is the sum of the two line totals, 5.0 + 2.0.
		assertEquals("7.0", text(scan, R.id.grandTotalTV));

		// a receipt whose second line has no quantity: that line adds nothing
		id = new FennenoServer().postDummyReceipt("53,55", "3-4-2025 ", "7,7", "0.0,0.0", "5,5", "0.0,0.0", "0.0,0.0", "101,101", "scan,scan",
				"2.50,2.00", "5.0,2.0", "2", "0,0", "0,0", "3,3", "1,1");
		scanned(scan, id);
		waitUntil(() -> "5.0".equals(text(scan, R.id.grandTotalTV)));
		assertEquals("", text(lines.getAdapter().getView(1, null, lines), R.id.totalTV));
		// a scan whose fetch fails shows no order, not the one scanned before
		reply("GetRevenueDummyReceipt.aspx", "Service Unavailable");
		try {
			scanned(scan, id);
			// A failed fetch resets the total to 0.0 and empties the list instead of keeping the
			// previous order.
			waitUntil(() -> "0.0".equals(text(scan, R.id.grandTotalTV)));
			assertEquals(0, lines.getAdapter().getCount());
		} finally {
			reply("GetRevenueDummyReceipt.aspx", "");
		}
	}
}
