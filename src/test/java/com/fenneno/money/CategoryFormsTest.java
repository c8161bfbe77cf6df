/*
 * Drives the money screens end to end under Robolectric. It walks the category picker level by
 * level, fills the three expense forms and the two revenue forms, and checks what each one posts
 * to the server or keeps in the local store. The online tests read dashboard totals before and
 * after a save and compare the change with the typed figures. The offline tests cut the network,
 * save, then sync and check that the stored rows are sent and then cleared. One test runs without
 * a sync so the server refuses every post, and the last test checks the Calculator sums the forms
 * rely on.
 */
package com.fenneno.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.fenneno.BusinessExpenseActivity;
import com.fenneno.FutureExpenseActivity;
import com.fenneno.FutureRevenueActivity;
import com.fenneno.GoggagaActivity;
import com.fenneno.PersonalExpenseActivity;
import com.fenneno.PersonalRevenueActivity;
import com.fenneno.R;
import com.fenneno.levels.Level2;
import com.fenneno.levels.Level7;
import com.fenneno.Objects.Expense;
import com.fenneno.Objects.ExpenseCategory;
import com.fenneno.Objects.RevenueCategory;
import com.fenneno.Objects.TaxCalculationResult;
import com.fenneno.db.MyDBAdapter;
import com.fenneno.util.AppCache;
import com.fenneno.util.Calculator;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3 of issue 5: the category picker, the expense forms and the personal/future revenue forms. */
public class CategoryFormsTest extends ScreenDriver {

	@Test
	public void pickerWalksTheLevelsAndTheLeafShowsInTheForm() throws Exception {
		Activity main = syncedMainMenu();
		main.findViewById(R.id.btn_personalExpenseHandler).performClick();
		Activity form = open(main, PersonalExpenseActivity.class);
		form.findViewById(R.id.pe_itemET).performClick();
		assertSame(form, pick(form, 0, "Office", "Supplies", "Ink"));
		// Each inner list is what one picker level showed, top level first, so this checks that
		// picking Office and then Supplies narrowed the next list to their children.
		assertEquals(Arrays.asList(Arrays.asList("Office", "Travel"), Arrays.asList("Supplies", "Rent"), Arrays.asList("Paper", "Ink")), levels);
		assertEquals("Ink", text(form, R.id.pe_itemET));
		// The picked leaf is also kept in AppCache as the selected expense item, and its category
		// id is checked too, not only the displayed name.
		assertEquals("14", AppCache.selectedExpItem.getCategoryId());

		// revenue forms browse the revenue categories
		main.findViewById(R.id.btn_futureRevenueHandler).performClick();
		form = open(main, FutureRevenueActivity.class);
		form.findViewById(R.id.fr_itemET).performClick();
		assertSame(form, pick(form, 0, "Beverages", "Coffee", "Latte"));
		assertEquals("Latte", text(form, R.id.fr_itemET));
	}

	@Test
	public void pickerGoesDownToLevel7AndReportsEmptyCategories() throws Exception {
		Activity main = launchMain();
		// no categories yet (no sync): the form says so and opens no picker
		main.findViewById(R.id.btn_futureExpenseHandler).performClick();
		Activity form = open(main, FutureExpenseActivity.class);
		form.findViewById(R.id.fe_itemET).performClick();
		// Without a sync the category store is empty, so tapping the item field only toasts and
		// starts no picker screen.
		assertEquals("No item found.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		// a chain eight levels deep: categories c0 .. c6 on Level0 .. Level6, then on Level7 the
		// leaf "Deep leaf" and the category "Deeper" (Level7 opens nothing); c1 also holds "Empty"
		Vector<ExpenseCategory> cats = new Vector<>();
		// add returns the new row's id, so each category becomes the parent of the next one and
		// the loop builds a single chain c0 to c6. Ids are 9000 plus the list size, so c0 gets
		// 9000 and c1 gets 9001.
		String parent = "root";
		for (int i = 0; i < 7; i++)
			parent = add(cats, "c" + i, parent, true);
		add(cats, "Deep leaf", parent, false);
		add(cats, "Deeper", parent, true);
		// Parent 9001 is c1, so "Empty" is listed beside c2 on the Level2 screen, and nothing has
		// it as a parent.
		add(cats, "Empty", "9001", true);
		GoggagaActivity.db.open();
		GoggagaActivity.db.saveExpenseCategories(cats);
		GoggagaActivity.db.close();

		// The same field is tapped again, now that the store holds categories, and this time it
		// opens Level0.
		form.findViewById(R.id.fe_itemET).performClick();
		Activity screen = form;
		for (int level = 0; level < 8; level++) {
			screen = open(screen, Class.forName("com.fenneno.levels.Level" + level).asSubclass(Activity.class));
			ListView list = screen.findViewById(id(screen, "listLevel" + level));
			// Clicking "Empty" opens Level3 with no children. That screen toasts and finishes, and
			// settle lands back on Level2, whose list is fetched again before c2 is clicked.
			if (level == 2) { // Level2 opened on "Empty" says so and closes, back to Level1
				clickRow(list, "Empty");
				ShadowToast.reset();
				screen = open(screen, com.fenneno.levels.Level3.class);
				assertEquals("No item found.", ShadowToast.getTextOfLatestToast());
				screen = settle();
				assertTrue(screen instanceof Level2);
				list = screen.findViewById(R.id.listLevel2);
			}
			// Level7 gets no click in the loop because it has no deeper screen; its rows are
			// checked after the loop.
			if (level < 7)
				clickRow(list, "c" + level);
		}
		assertTrue(screen instanceof Level7);
		ListView list7 = screen.findViewById(R.id.listLevel7);
		clickRow(list7, "Deeper");
		// "Deeper" is a category, but Level7 has no level under it, so the click neither finishes
		// the screen nor starts another one.
		assertTrue(!screen.isFinishing() && shadowOf(screen).getNextStartedActivity() == null);
		clickRow(list7, "Deep leaf");
		// Picking the leaf closes the whole chain of level screens and returns to the form that
		// started it.
		assertSame(form, settle());
		assertEquals("Deep leaf", text(form, R.id.fe_itemET));
	}

	private static String add(List<ExpenseCategory> cats, String name, String parent, boolean isCategory) {
		ExpenseCategory c = new ExpenseCategory();
		// Ids are numbered in insertion order from 9000, which keeps them distinct within one
		// list.
		c.setCategoryId(String.valueOf(9000 + cats.size()));
		c.setCategoryName(name);
		c.setParentId(parent);
		c.setIsCategory(isCategory);
		cats.add(c);
		return c.getCategoryId();
	}

	/** The menu button, form, id prefix and toast word of each expense form (types 1, 2, 3). */
	private static final Object[][] EXPENSE_FORMS = { { R.id.btn_personalExpenseHandler, PersonalExpenseActivity.class, "pe_", "Personal" },
			{ R.id.btn_futureExpenseHandler, FutureExpenseActivity.class, "fe_", "Future" },
			{ R.id.btn_businessExpenseHandler, BusinessExpenseActivity.class, "be_", "Business" } };

	/** Opens a form from the main menu, picks the category path and types the fields (id suffix, text). */
	private Activity fill(Activity main, Object[] form, String[] path, String... fields) throws Exception {
		// Each row of EXPENSE_FORMS or REVENUE_FORMS holds, in order, the menu button id, the form
		// class, the view id prefix and the toast word.
		main.findViewById((Integer) form[0]).performClick();
		@SuppressWarnings("unchecked")
		Activity a = open(main, (Class<? extends Activity>) form[1]);
		String p = (String) form[2];
		// A new form must open with its date field set to today.
		assertEquals(today(), text(a, id(a, p + "dateET")));
		a.findViewById(id(a, p + "itemET")).performClick();
		pick(a, 0, path);
		assertEquals(path[path.length - 1], text(a, id(a, p + "itemET")));
		// fields holds suffix and text pairs, so an odd count would index past the end on fields[i
		// + 1].
		for (int i = 0; i < fields.length; i += 2)
			type(a, id(a, p + fields[i]), fields[i + 1]);
		return a;
	}

	/** Waits for the dialog that reports the post, checks it and presses OK. */
	private static void assertPostedDialog(Activity form) throws Exception {
		assertAlert("success", "Operation completed successfully.");
		// After OK, the loop below drains every queued started intent, including the restart of
		// the personal expense form, so the next form the test opens is read from an empty queue.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK empties the form; the personal expense form does so by starting itself anew
		while (shadowOf(form).getNextStartedActivity() != null)
			;
	}

	/**
	 * Fetches the admin dashboard JSON for the current AppCache user and returns one numeric total
	 * from one named report, so callers can compare it before and after a save.
	 */
	static double dash(String report, String key) throws Exception {
		return json("GetAdminDashboard.aspx?user_id=" + AppCache.userId).getJSONObject(report).getDouble(key);
	}

	@Test
	public void expensesArePostedOnline() throws Exception {
		Activity main = syncedMainMenu();
		for (Object[] f : EXPENSE_FORMS) {
			String comment = unique(f[3] + " expense");
			// Read before the save so that only this post's effect is measured. The report and key
			// names are used exactly as the server spells them.
			double inventoryIn = dash("invertoryreport", "totalinventoryin");
			Activity form = fill(main, f, new String[] { "Office", "Rent" }, "priceET", "10", "quantityET", "4", "stateTaxET", "1",
					"fedTaxET", "2", "otherTaxET", "3", "commentsET", comment);
			// Focus is moved to the net field before it is read. Worked sum: 10 x 4 + 1 + 2 + 3 =
			// 46.
			form.findViewById(id(form, f[2] + "netAmountET")).requestFocus();
			assertEquals("46.0", text(form, id(form, f[2] + "netAmountET")));
			clickText(form, "Save");
			assertPostedDialog(form);
			List<JSONObject> posted = posted(comment);
			assertEquals(1, posted.size());
			JSONObject e = posted.get(0);
			// The server echoes the row as strings, and the net total comes back as "46" without a
			// decimal.
			assertEquals("Expense|Rent|4|10|46", e.getString("TransType") + "|" + e.getString("Product") + "|" + e.getString("Qty") + "|"
					+ e.getString("Price") + "|" + e.getString("Net Total"));
			// only a business expense (type 3) is stock bought
			assertEquals(f[3].equals("Business") ? 46 : 0, dash("invertoryreport", "totalinventoryin") - inventoryIn, 1e-9);
		}
	}

	@Test
	public void expensesAreSavedOfflineAndPostedAtTheNextSync() throws Exception {
		Activity main = syncedMainMenu();
		// The returned NetworkInfo is kept and passed back later to reconnect before the sync.
		NetworkInfo network = setNetwork(null);
		String[] comments = new String[3];
		for (int i = 0; i < 3; i++) {
			comments[i] = unique("offline expense");
			Activity form = fill(main, EXPENSE_FORMS[i], new String[] { "Travel", "Fuel" }, "priceET", "5", "quantityET", "2", "commentsET", comments[i]);
			clickText(form, "Save");
			assertEquals(EXPENSE_FORMS[i][3] + " Expense Saved.", ShadowToast.getTextOfLatestToast());
			assertTrue(form.isFinishing());
			settle();
		}
		assertTrue(posted(comments[0]).isEmpty());
		GoggagaActivity.db.open();
		Vector<?> local = GoggagaActivity.db.getUnSynchronizedExpenses("expense", MyDBAdapter.expenseCols);
		GoggagaActivity.db.close();
		assertEquals(3, local.size());
		// Unsent rows come back in the order they were saved, so the last form's comment is at
		// index 2.
		assertEquals(comments[2], ((Expense) local.get(2)).getComments());

		// Reconnecting and syncing again must send all three stored rows and leave none
		// unsynchronised.
		setNetwork(network);
		syncedMainMenu();
		for (String c : comments)
			assertEquals("Fuel", posted(c).get(0).getString("Product"));
		GoggagaActivity.db.open();
		assertEquals(0, GoggagaActivity.db.getUnSynchronizedExpenses("expense", MyDBAdapter.expenseCols).size());
		GoggagaActivity.db.close();
	}

	/** Personal and future revenue: menu button, form, prefix, toast word. */
	private static final Object[][] REVENUE_FORMS = { { R.id.btn_personalRevenueHandler, PersonalRevenueActivity.class, "pr_", "Personal" },
			{ R.id.btn_futureRevenueHandler, FutureRevenueActivity.class, "fr_", "Future" } };

	@Test
	public void revenuesArePostedOnlineWithTheTypedIncome() throws Exception {
		Activity main = syncedMainMenu();
		for (Object[] f : REVENUE_FORMS) {
			String comment = unique(f[3] + " revenue");
			// This total grows by the typed income, not by the net income.
			double income = dash("simplereport", "totalrevenuebeforediscount");
			Activity form = fill(main, f, new String[] { "Beverages", "Tea" }, "incomeTaxET", "100", "stateTaxET", "5", "fedTaxET", "3",
					"otherTaxET", "2", "commentsET", comment);
			form.findViewById(id(form, f[2] + "netIncomeET")).requestFocus();
			// 100 - (5 + 3 + 2) = 90.
			assertEquals("90.0", text(form, id(form, f[2] + "netIncomeET")));
			clickText(form, "Save");
			assertPostedDialog(form);
			assertEquals("Tea", posted(comment).get(0).getString("Product"));
			assertEquals(100, dash("simplereport", "totalrevenuebeforediscount") - income, 1e-9);
		}
	}

	@Test
	public void revenuesAreSavedOfflineAndPostedAtTheNextSync() throws Exception {
		Activity main = syncedMainMenu();
		NetworkInfo network = setNetwork(null);
		String[] comments = new String[2];
		for (int i = 0; i < 2; i++) {
			comments[i] = unique("offline revenue");
			// Only the income is typed, so after the sync the total should rise by 2 x 40 = 80.
			Activity form = fill(main, REVENUE_FORMS[i], new String[] { "Bakery", "Muffin" }, "incomeTaxET", "40", "commentsET", comments[i]);
			clickText(form, "Save");
			assertEquals(REVENUE_FORMS[i][3] + " Revenue Saved.", ShadowToast.getTextOfLatestToast());
			assertTrue(form.isFinishing());
			settle();
		}
		GoggagaActivity.db.open();
		assertEquals(2, GoggagaActivity.db.getUnSynchronizedRevenues("revenue", MyDBAdapter.revenueCols).size());
		GoggagaActivity.db.close();

		// The baseline is read while the rows are only stored locally, after both saves and before
		// the sync.
		double income = dash("simplereport", "totalrevenuebeforediscount");
		setNetwork(network);
		syncedMainMenu();
		for (String c : comments)
			assertEquals("Muffin", posted(c).get(0).getString("Product"));
		assertEquals(80, dash("simplereport", "totalrevenuebeforediscount") - income, 1e-9);
		GoggagaActivity.db.open();
		assertEquals(0, GoggagaActivity.db.getUnSynchronizedRevenues("revenue", MyDBAdapter.revenueCols).size());
		GoggagaActivity.db.close();
	}

	@Test
	public void formsKeepTheTypedValuesWhenTheServerRefusesThePost() throws Exception {
		// No sync has run, so every post below comes back with a failure dialog saying "Unknown
		// user".
		Activity main = launchMain(); // never synchronised: the replacement knows no such user
		for (Object[] f : new Object[][] { EXPENSE_FORMS[0], EXPENSE_FORMS[1], EXPENSE_FORMS[2], REVENUE_FORMS[0], REVENUE_FORMS[1] }) {
			main.findViewById((Integer) f[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity form = open(main, (Class<? extends Activity>) f[1]);
			// Only the comment is typed; the test checks that this text survives the refused save.
			String comments = f[2] + "commentsET", comment = unique("refused");
			type(form, id(form, comments), comment);
			clickText(form, "Save");
			assertAlert("failure", "Unknown user");
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// After OK on the failure dialog, the form still shows the typed comment and neither
			// finishes nor restarts itself.
			assertEquals(comment, text(form, id(form, comments)));
			assertTrue(!form.isFinishing() && shadowOf(form).getNextStartedActivity() == null);
			// The form is closed by hand so that the main menu is on top again for the next row.
			form.finish();
			settle();
		}
	}

	@Test
	public void calculatorSums() {
		// expense net amount = state + federal + other tax + price x quantity, called as the
		// forms call it (state, other, federal, price, quantity); blanks and non-numbers count 0
		assertEquals(46, Calculator.calculateExpenseNetAmount("1", "3", "2", "10", "4"), 1e-9);
		// Blank, "x" and null all count as 0, so only 10 x 4 = 40 remains.
		assertEquals(40, Calculator.calculateFutureExpenseNetAmount("", "x", null, "10", "4"), 1e-9);
		// With a blank price the product is 0, leaving the taxes 1 + 3 + 2 = 6.
		assertEquals(6, Calculator.calculateSBExpenseNetAmount("1", "3", "2", "", "4"), 1e-9);
		// revenue net income = income - (state + other + federal tax)
		assertEquals(90, Calculator.calculateRevenueNetIncome("5", "2", "3", "100"), 1e-9);
		// A blank income counts as 0, so 0 - (5 + 2 + 3) = -10.
		assertEquals(-10, Calculator.calculateFutureRevenueNetIncome("5", "2", "3", ""), 1e-9);
		// business line = unit price x quantity + state + other + federal tax
		assertEquals(21, Calculator.calculateSBRevenueNetIncome("1", "2", "3", "3", "5"), 1e-9);
		// taxes of a line: the category's percentages of price x quantity
		RevenueCategory cat = new RevenueCategory();
		cat.setFedPert("5");
		cat.setStatePert("7");
		TaxCalculationResult t = new TaxCalculationResult();
		// Price 10 x quantity 3 = 30, so federal 5% gives 1.5 and state 7% gives 2.1, written into
		// t as strings.
		Calculator.calculateSBRevenueTaxes(cat, "10", "3", t);
		assertEquals(1.5, Double.parseDouble(t.getFedTax()), 1e-9);
		assertEquals(2.1, Double.parseDouble(t.getStateTax()), 1e-9);
		// with no price or quantity the result keeps what it held
		Calculator.calculateSBRevenueTaxes(cat, "", "3", t);
		// The call above had a blank price, so t still holds the federal tax of 1.5 from the
		// earlier call.
		assertEquals(1.5, Double.parseDouble(t.getFedTax()), 1e-9);
	}
}
