package com.fenneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.fenneno.Objects.ChatComments;
import com.fenneno.Objects.Client;
import com.fenneno.Objects.Credentials;
import com.fenneno.Objects.Expense;
import com.fenneno.Objects.Prospects;
import com.fenneno.Objects.Revenue;
import com.fenneno.levels.Level0;
import com.fenneno.util.AppCache;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 1 of issue 4: log in and synchronise from the main menu. */
public class SyncTest extends AppTestBase {

	static final List<String> STEPS = Arrays.asList("Logging in...", "Synchronizing expense categories",
			"Synchronizing revenue categories", "Synchronizing expenses", "Synchronizing revenues",
			"Synchronizing friends", "Synchronizing clients", "Synchronizing propects",
			"Synchronizing posted chat comments", "Synchronizing chats", "Synchronizing chat comments",
			"Synchronized successfully");

	/** The first column of the first row of a query on the app's local database. */
	static String query(String sql, String... args) {
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("fenneno.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY); Cursor c = d.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static SynchronizeScreenActivity openSync(Activity main) {
		main.findViewById(R.id.btn_synchronizeHandler).performClick();
		return next(main, SynchronizeScreenActivity.class);
	}

	/**
	 * The status the switcher shows. The handler puts each status in both of its views; Robolectric's
	 * ViewAnimator shadow keeps its own displayed index, so read the view that setText always fills.
	 */
	static String shown(SynchronizeScreenActivity screen) {
		return ((TextView) ((TextSwitcher) screen.findViewById(R.id.textSwitcher1)).getChildAt(1)).getText().toString();
	}

	@Test
	public void syncPostsOfflineWorkAndLoadsServerData() throws Exception {
		String tag = "sync" + System.nanoTime();
		// a friend (Sam, user 2) posts an expense: it is in user 1's feed, and the offline comment is on it
		json("PostExpense.aspx", "date", "1-2-2026", "item", "13", "state_tax", "0", "federal_tax", "0", "other_tax", "0",
				"comments", tag + " sam", "paid_with", "Cash", "price", "3", "quantity", "1", "expense_type", "1", "user_id", "2");
		JSONArray feed = json("GetChat.aspx?user_id=2").getJSONArray("chat");
		String samItem = null;
		for (int i = 0; i < feed.length(); i++)
			if (feed.getJSONObject(i).getString("details").contains(tag))
				samItem = feed.getJSONObject(i).getString("TransID");

		Activity main = launchMain();
		// work saved offline on the screens before: as each screen's offline branch stores it
		Expense e = new Expense();
		e.setItemId("13"); e.setExpenseType(1); e.setExpenseDate("1-2-2026 "); e.setPaidWith("Cash");
		e.setPrice("4"); e.setQuantity("2"); e.setNetAmount("8"); e.setComments(tag + " expense");
		Revenue r = new Revenue();
		r.setRevenueId(""); r.setRevenueType(3); r.setItemId("53"); r.setRevenueDate("1-2-2026 ");
		r.setUnitPrice("2.50"); r.setQuantity("2"); r.setNetIncome("5"); r.setComments(tag + " revenue"); r.setClientId("101");
		Client c = new Client();
		c.setClientId("0"); c.setFirstName(tag); c.setLastName("Client"); c.setCity("Springfield"); c.setState("IL");
		c.setCompany("Co"); c.setPhone("1"); c.setLocalAdded("1"); c.setIsSynchronized("0");
		Prospects p = new Prospects();
		p.setProspectId(""); p.setFirstName(tag); p.setLastName("Prospect"); p.setCity("X"); p.setState("IL");
		p.setCompany("Co"); p.setPhone("2"); p.setSync("0");
		ChatComments cc = new ChatComments();
		cc.setId(samItem); cc.setType("Expense"); cc.setCommenton("2"); cc.setCommentby("1"); cc.setComment(tag + " comment");
		GoggagaActivity.db.open();
		GoggagaActivity.db.saveExpense(e);
		GoggagaActivity.db.saveRevenue(r);
		AppCache.updateClient = 0;
		GoggagaActivity.db.saveClient(c);
		AppCache.updateProspect = 0;
		GoggagaActivity.db.saveProspect(p);
		GoggagaActivity.db.savePostedChatComments(cc);
		GoggagaActivity.db.close();

		ShadowLog.clear();
		SynchronizeScreenActivity screen = openSync(main);
		((EditText) screen.findViewById(R.id.user1)).setText(EMAIL);
		((EditText) screen.findViewById(R.id.pass1)).setText(PASSWORD);
		screen.findViewById(R.id.sync).performClick();
		waitUntil(screen::isFinishing);
		waitUntil(() -> true);
		// the status ran through the steps, in order, and ended on success; the main menu opens again
		assertEquals("Synchronized successfully", shown(screen));
		int last = 0;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GOGA"))
			if (STEPS.contains(l.msg)) {
				assertTrue(l.msg, STEPS.indexOf(l.msg) >= last);
				last = STEPS.indexOf(l.msg);
			}
		next(screen, GoggagaActivity.class);

		// the local database holds the server's data
		assertEquals(json("GetExpenseCategories.aspx").getJSONArray("categories").length() + "", query("select count(*) from expenseCategories"));
		assertEquals(json("GetRevenueSources.aspx?user_id=1").getJSONArray("categories").length() + "", query("select count(*) from revenueCategories"));
		assertEquals("Espresso", query("select categoryname from revenueCategories where categoryid='53'"));
		assertEquals("2,3,4", query("select group_concat(fuserid) from (select fuserid from friends order by fuserid)"));
		assertEquals(json("GetClients.aspx?user_id=1").getJSONArray("clients").length() + "", query("select count(*) from client"));
		assertEquals(json("GetProspects.aspx?user_id=1").getJSONArray("prospects").length() + "", query("select count(*) from prospect"));
		assertEquals("1", query("select count(*) from chat where transid=?", samItem));
		// what was saved offline was posted: the replacement lists it, and the local rows went or were replaced
		JSONArray chat = json("GetChat.aspx?user_id=1").getJSONArray("chat");
		String posted = "";
		for (int i = 0; i < chat.length(); i++)
			if (chat.getJSONObject(i).getString("details").contains(tag) && chat.getJSONObject(i).getString("fruerid").equals("1")) {
				posted += chat.getJSONObject(i).getString("TransType");
				assertEquals("1", query("select count(*) from chat where transid=?", chat.getJSONObject(i).getString("TransID")));
			}
		assertEquals("RevenueExpense", posted);
		assertTrue(json("GetClients.aspx?user_id=1").toString().contains(tag));
		assertTrue(json("GetProspects.aspx?user_id=1").toString().contains(tag));
		assertEquals(tag + " comment", json("getCommentsByItemID.aspx?itemID=" + samItem + "&commentType=Expense")
				.getJSONArray("comments").getJSONObject(0).getString("Comment"));
		assertEquals("0", query("select count(*) from expense"));
		assertEquals("0", query("select count(*) from revenue"));
		assertEquals("0", query("select count(*) from postedchatcomments"));
		assertEquals("1", query("select issynchronized from client where firstname=?", tag));
		assertFalse("0".equals(query("select clientid from client where firstname=?", tag)));
		assertEquals("1", query("select sync from prospect where firstname=?", tag));

		// the preferences hold the user, the picture and the screen name
		JSONObject login = json("Login.aspx?email=" + EMAIL + "&password=" + PASSWORD);
		assertEquals("1", prefs().getString("userid", ""));
		assertEquals(login.getString("ProfilePicture"), prefs().getString("image", ""));
		assertEquals("Olivia Owner", prefs().getString("login_name", ""));
		// the typed credentials are saved and prefilled next time (a new process starts with none in memory)
		AppCache.credentials = new Credentials();
		screen = openSync(launchMain());
		assertEquals(EMAIL, text(screen, R.id.user1));
		assertEquals(PASSWORD, text(screen, R.id.pass1));
	}

	/** Syncs again with the connection to page lost; the status says it failed. */
	private static void syncLosing(Activity main, String page) throws Exception {
		http("Drop.aspx", "page", page, "after", "0");
		try {
			SynchronizeScreenActivity screen = openSync(main);
			screen.findViewById(R.id.sync).performClick();
			waitUntil(() -> "Synchronization failed".equals(shown(screen)));
		} finally {
			http("Drop.aspx", "page", page);
		}
	}

	/** Taps the item field of the form the main menu button opens; returns the picker's top level. */
	private static List<String> topCategories(Activity main, int button, Class<? extends Activity> form, int item) {
		main.findViewById(button).performClick();
		Activity f = next(main, form);
		f.findViewById(item).performClick();
		return rows((ListView) next(f, Level0.class).findViewById(R.id.listLevel0));
	}

	@Test
	public void categoriesStayWhenTheirFetchFails() throws Exception {
		Activity main = syncedMainMenu();
		syncLosing(main, "GetExpenseCategories.aspx");
		assertEquals(List.of("Office", "Travel"), topCategories(main, R.id.btn_personalExpenseHandler, PersonalExpenseActivity.class, R.id.pe_itemET));
		syncLosing(main, "GetRevenueSources.aspx");
		assertTrue(topCategories(main, R.id.btn_futureRevenueHandler, FutureRevenueActivity.class, R.id.fr_itemET).contains("Beverages"));
	}

	@Test
	public void wrongPasswordChangesNothingAndOfflineShowsInternetError() throws Exception {
		Activity main = syncedMainMenu();
		String tables = query("select (select count(*) from expenseCategories)||','||(select count(*) from client)||','||(select count(*) from chat)");
		SynchronizeScreenActivity screen = openSync(main);
		((EditText) screen.findViewById(R.id.pass1)).setText("wrong");
		screen.findViewById(R.id.sync).performClick();
		waitUntil(() -> "Invalid username/password".equals(shown(screen)));
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("1", prefs().getString("userid", ""));
		assertEquals(tables, query("select (select count(*) from expenseCategories)||','||(select count(*) from client)||','||(select count(*) from chat)"));
		assertEquals(PASSWORD, query("select password from credentials"));
		// the user is still the one logged in: the dashboard still gets the user's report
		screen.finish();
		DashboardActivity dash = openDashboard(main);
		assertEquals(json("GetAdminDashboard.aspx?user_id=1").getJSONObject("clientsreport").getString("totalclients"),
				text(dash, R.id.newclientsTV));

		// no network: "Internet Error", and nothing starts
		setNetwork(null);
		SynchronizeScreenActivity offline = openSync(main);
		String before = shown(offline);
		offline.findViewById(R.id.sync).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet Error", shadowOf(d).getTitle().toString());
		assertEquals("Please check your Internet Connection", shadowOf(d).getMessage().toString());
		waitUntil(() -> true);
		assertEquals(before, shown(offline));
		assertFalse(offline.isFinishing());
	}
}
