package com.fenneno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-5 of issue 4: the main menu's font size, dashboard, company details and profile picture. */
public class MainMenuJobsTest extends AppTestBase {

	/** Options menu, Settings, the font size preference, a size from its list. */
	static MyPrefActivity pickFontSize(Activity main, String size) {
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
		MyPrefActivity pref = next(main, MyPrefActivity.class);
		ListPreference lp = (ListPreference) pref.findPreference(pref.getString(R.string.loc_settings));
		ListView rows = pref.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i) == lp)
				clickRow(rows, i);
		ListView sizes = ((AlertDialog) lp.getDialog()).getListView();
		for (int i = 0; i < sizes.getAdapter().getCount(); i++)
			if (sizes.getAdapter().getItem(i).toString().equals(size))
				clickRow(sizes, i);
		return pref;
	}

	@Test
	public void fontSizeRestartsTheMainMenuWithIt() throws Exception {
		Activity main = launchMain();
		int before = MyFontHandler.fontSize;
		try {
			String size = before == 22 ? "23" : "22";
			MyPrefActivity pref = pickFontSize(main, size);
			assertEquals(String.valueOf(Integer.parseInt(size) - 10),
					android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString(main.getString(R.string.loc_settings), ""));
			assertEquals("Font updating....", ShadowToast.getTextOfLatestToast());
			assertTrue(pref.isFinishing());
			assertTrue(main.isFinishing());
			Activity again = next(pref, GoggagaActivity.class);
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size), again.getResources().getDisplayMetrics());
			assertEquals(px, ((Button) again.findViewById(R.id.btn_showDashboard)).getTextSize(), 0.01);
			assertEquals(px, ((TextView) again.findViewById(R.id.txtVersion)).getTextSize(), 0.01);
			// picking the same size again restarts nothing
			MyPrefActivity same = pickFontSize(again, size);
			assertFalse(same.isFinishing());
			assertNull(shadowOf(same).getNextStartedActivity());
		} finally {
			MyFontHandler.fontSize = before;
		}
	}

	static final int[] FIGURES = { R.id.totalrevTV, R.id.totalexpTV, R.id.profitlossTV, R.id.creditgivenTV, R.id.inventoryinTV,
			R.id.inventoryoutTV, R.id.invtryprofitlossTV, R.id.newclientsTV, R.id.newprpctsTV, R.id.totalprpctsvalTV, R.id.totalqntyTV };

	@Test
	public void dashboardShowsTheReportTheReplacementComputed() throws Exception {
		Activity main = sync();
		json("PostExpense.aspx", "date", "1-3-2026", "item", "17", "state_tax", "1", "federal_tax", "0", "other_tax", "0",
				"comments", "dash" + System.nanoTime(), "paid_with", "Cash", "price", "20", "quantity", "2", "expense_type", "3", "user_id", "1");
		DashboardActivity dash = openDashboard(main);
		JSONObject r = json("GetAdminDashboard.aspx?user_id=1");
		String[][] keys = { { "simplereport", "totalrevenuebeforediscount" }, { "simplereport", "totalexpense" },
				{ "simplereport", "netrevenue" }, { "creditgivenreport", "totalcreditgiven" }, { "invertoryreport", "totalinventoryin" },
				{ "invertoryreport", "totalinventoryout" }, { "invertoryreport", "totalprofitloss" }, { "clientsreport", "totalclients" },
				{ "prospectsreport", "totalprospect" }, { "prospectsreport", "netprospectincome" }, { "bussinessrevenuereport", "totalqty" } };
		for (int i = 0; i < FIGURES.length; i++)
			assertEquals(keys[i][1], r.getJSONObject(keys[i][0]).getString(keys[i][1]), text(dash, FIGURES[i]));
		assertFalse(text(dash, R.id.totalexpTV).equals("0"));
		assertFalse(dash.isFinishing());
	}

	@Test
	public void dashboardWithoutReportSaysSoAndOkClosesIt() throws Exception {
		// never synchronised: no user id, so the replacement answers no success
		Activity main = launchMain();
		DashboardActivity dash = openDashboard(main);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No report available!", shadowOf(d).getMessage().toString());
		assertEquals("0", text(dash, R.id.totalrevTV));
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dash.isFinishing());

		// offline: no request, no message, the figures stay as laid out
		setNetwork(null);
		main.findViewById(R.id.btn_showDashboard).performClick();
		DashboardActivity offline = next(main, DashboardActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == d);
		assertEquals("0", text(offline, R.id.totalrevTV));
		assertFalse(offline.isFinishing());
	}

	static CompanyDetailsActivity openCompanyDetails(Activity main) {
		main.findViewById(R.id.btn_companyDetails).performClick();
		return next(main, CompanyDetailsActivity.class);
	}

	static String[] details(CompanyDetailsActivity cd) {
		return new String[] { text(cd, R.id.etName), text(cd, R.id.etAddress), text(cd, R.id.etPhone), text(cd, R.id.etMessage),
				((Spinner) cd.findViewById(R.id.spnPaperSize)).getSelectedItem().toString() };
	}

	@Test
	public void companyDetailsAreSavedShownAgainAndReachTheReceipts() throws Exception {
		Activity main = launchMain();
		CompanyDetailsActivity cd = openCompanyDetails(main);
		// the first opening shows the defaults
		assertArrayEquals(new String[] { "", "", "", "Thank You", "3" }, details(cd));
		((EditText) cd.findViewById(R.id.etName)).setText("Corner Cafe");
		((EditText) cd.findViewById(R.id.etAddress)).setText("1 Main St");
		((EditText) cd.findViewById(R.id.etPhone)).setText("555-0100");
		((EditText) cd.findViewById(R.id.etMessage)).setText("See you soon");
		((Spinner) cd.findViewById(R.id.spnPaperSize)).setSelection(1);
		clickText(cd, "Save");
		assertEquals("Details Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(cd.isFinishing());
		String[] saved = { "Corner Cafe", "1 Main St", "555-0100", "See you soon", "2" };
		assertArrayEquals(saved, details(openCompanyDetails(main)));

		// a checkout's Print hands them to the printer screen with the order
		main.findViewById(R.id.btn_businessRevenueHandler).performClick();
		BusinessRevenueActivity cart = next(main, BusinessRevenueActivity.class);
		cart.findViewById(R.id.btn_viewcartBtn).performClick();
		SaveBusinessRevenueActivity1 checkout = next(cart, SaveBusinessRevenueActivity1.class);
		checkout.findViewById(R.id.btn_print).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent print = shadowOf(checkout).getNextStartedActivity();
		assertEquals(BixolonPrinterActivity.class.getName(), print.getComponent().getClassName());
		String[] extras = { "companyName", "companyAddress", "companyPhone", "companyMessage", "paperSize" };
		for (int i = 0; i < extras.length; i++)
			assertEquals(saved[i], print.getStringExtra(extras[i]));
	}
}
