/*
 * Exercises the clients and prospects screens: adding and editing online, which reaches the
 * server, and offline, which is kept in the phone's database with sync flags until the next sync.
 * It also covers the prospect dialog's update, convert and comment actions. Helpers read the
 * server (serverClient, serverProspect) and the phone database (localProspect) so both sides can
 * be compared. Where a list must reload after a form closes, the test holds an ActivityController
 * and pauses and restarts the list around the form.
 */
package com.fenneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.fenneno.Objects.Client;
import com.fenneno.Objects.Prospects;
import com.fenneno.util.FennenoServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clients, prospects, converting a prospect, prospect comments. */
public class ClientsProspectsTest extends AppTestBase {

	private final String u = Long.toString(System.nanoTime(), 36);
	/**
	 * fill writes into the last ids of these arrays, so their order decides which fields a shorter
	 * value list edits.
	 */
	private static final int[] CLIENT_FIELDS = { R.id.fnameET, R.id.lnameET, R.id.cityET, R.id.stateET, R.id.companyET, R.id.phoneET };
	/**
	 * Same as the client fields but with the prospect number first, which fill never reaches
	 * unless given all seven values.
	 */
	private static final int[] PROSPECT_FIELDS = { R.id.prospectNoET, R.id.fnameET, R.id.lnameET, R.id.cityET, R.id.stateET, R.id.companyET, R.id.phoneET };

	/**
	 * Reads each field's text in the order of the given ids, so the result can be compared to a
	 * List.of in the same order.
	 */
	private static List<String> fields(Activity a, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids)
			out.add(text(a, id));
		return out;
	}

	private static void fill(Activity a, int[] ids, String... values) {
		// Values go to the trailing ids: with six ids, fill(form, CLIENT_FIELDS, "555-0501") sets
		// only ids[5], the phone, and four values set city, state, company and phone.
		for (int i = 0; i < values.length; i++)
			((EditText) a.findViewById(ids[ids.length - values.length + i])).setText(values[i]);
	}

	private static void tapInDialog(int buttonId) {
		// The latest dialog is the one opened by the last row tap, so this must follow clickRow.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	private static Client serverClient(String firstName) throws Exception {
		Client found = null;
		for (Object o : new FennenoServer().getClients("1"))
			if (((Client) o).firstName.equals(firstName)) {
				// More than one match fails the test, which is how a duplicate server copy is
				// caught; no match returns null.
				assertNull("one client named " + firstName, found);
				found = (Client) o;
			}
		return found;
	}

	private static Prospects serverProspect(String firstName) throws Exception {
		// Returns the first prospect with that first name, or null if there is none.
		for (Object o : new FennenoServer().getProspects("1"))
			if (((Prospects) o).firstName.equals(firstName))
				return (Prospects) o;
		return null;
	}

	/** Posts a prospect as the logged-in user through the app's own client; the list shows it after a sync. */
	private static void postProspect(String firstName) throws Exception {
		Prospects p = new Prospects();
		p.firstName = firstName;
		p.lastName = "Quinn";
		p.city = "Ames";
		p.state = "IA";
		p.company = "Quinn Co";
		p.phone = "555-0300";
		assertTrue(new FennenoServer().postProspect(p).contains("success"));
	}

	private static Prospects localProspect(String firstName) throws Exception {
		// The database is closed in finally, including when a match returns from inside the loop.
		GoggagaActivity.db.open();
		try {
			for (Object o : GoggagaActivity.db.getProspects())
				if (((Prospects) o).firstName.equals(firstName))
					return (Prospects) o;
			return null;
		} finally {
			GoggagaActivity.db.close();
		}
	}

	private static ActivityController<ProspectsActivity> openProspects(Activity main) {
		main.findViewById(R.id.btn_prospectsHandler).performClick();
		// Returns the controller so that callers can pause and restart the list around a form.
		return nextController(main, ProspectsActivity.class);
	}

	@Test
	public void clientAddedAndEditedOnlineIsOnTheServer() throws Exception {
		Activity main = sync();
		main.findViewById(R.id.btn_clientsHandler).performClick();
		ClientsActivity clients = next(main, ClientsActivity.class);
		assertTrue(rows((ListView) clients.findViewById(R.id.clientList)).contains("101-Alice Archer"));
		clickText(clients, "Add client");
		ClientDetailActivity form = next(clients, ClientDetailActivity.class);
		// A form opened from "Add client" starts empty.
		assertEquals(List.of("", "", "", "", "", ""), fields(form, CLIENT_FIELDS));
		fill(form, CLIENT_FIELDS, "Cleo" + u, "Lee-Ray", "Ogden", "UT", "Ray Co", "555-0400");
		clickText(form, "Save");
		assertAlert("success", "Operation completed successfully.");
		Client posted = serverClient("Cleo" + u);
		assertEquals("Lee-Ray", posted.lastName);
		assertEquals("555-0400", posted.phone);

		// after the next sync the list shows it; tapped, it opens filled in and Save updates it
		main = sync();
		main.findViewById(R.id.btn_clientsHandler).performClick();
		clients = next(main, ClientsActivity.class);
		ListView list = (ListView) clients.findViewById(R.id.clientList);
		// Synced clients are listed under their server id, then the first and last name.
		clickRow(list, posted.clientId + "-Cleo" + u + " Lee-Ray");
		form = next(clients, ClientDetailActivity.class);
		assertEquals(List.of("Cleo" + u, "Lee-Ray", "Ogden", "UT", "Ray Co", "555-0400"), fields(form, CLIENT_FIELDS));
		fill(form, CLIENT_FIELDS, "Provo", "UT", "Ray Co", "555-0401");
		clickText(form, "Save");
		assertAlert("success", "Operation completed successfully.");
		Client updated = serverClient("Cleo" + u);
		// The same id shows the save edited the existing client rather than adding one.
		assertEquals(posted.clientId, updated.clientId);
		assertEquals("Provo", updated.city);
		assertEquals("555-0401", updated.phone);
	}

	@Test
	public void clientAddedAndEditedOfflineIsSavedLocally() throws Exception {
		Activity main = sync();
		setNetwork(null);
		main.findViewById(R.id.btn_clientsHandler).performClick();
		ActivityController<ClientsActivity> ctl = nextController(main, ClientsActivity.class);
		clickText(ctl.get(), "Add client");
		// The list is paused and stopped before the form opens, so restarting it afterwards
		// reloads its rows.
		ctl.pause().stop();
		ClientDetailActivity form = next(ctl.get(), ClientDetailActivity.class);
		fill(form, CLIENT_FIELDS, "Olga" + u, "Ng", "Ames", "IA", "Ng Co", "555-0500");
		clickText(form, "Save");
		assertEquals("Client saved successfully!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		ctl.restart().resume();
		ListView list = (ListView) ctl.get().findViewById(R.id.clientList);
		// A client added offline has no server id yet and is listed with id 0.
		clickRow(list, "0-Olga" + u + " Ng");
		form = next(ctl.get(), ClientDetailActivity.class);
		assertEquals(List.of("Olga" + u, "Ng", "Ames", "IA", "Ng Co", "555-0500"), fields(form, CLIENT_FIELDS));
		fill(form, CLIENT_FIELDS, "555-0501");
		clickText(form, "Save");
		assertEquals("Client updated successfully!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		GoggagaActivity.db.open();
		Client saved = GoggagaActivity.db.getClient("0");
		GoggagaActivity.db.close();
		// The local copy is marked as added on the phone ("1") and not yet synchronized ("0").
		assertEquals(List.of("Olga" + u, "555-0501", "1", "0"), List.of(saved.firstName, saved.phone, saved.localAdded, saved.isSynchronized));
		assertNull(serverClient("Olga" + u));
	}

	@Test
	public void syncedClientEditedOfflineIsUpdatedUnderItsOwnIdAtTheNextSync() throws Exception {
		sync();
		Client c = new Client();
		// An id of "0" marks a new client for postClient.
		c.clientId = "0";
		c.firstName = "Cato" + u;
		c.lastName = "Cruz";
		c.city = "Akron";
		assertTrue(new FennenoServer().postClient(c).contains("success"));
		Activity main = sync();
		Client synced = serverClient("Cato" + u);
		NetworkInfo online = setNetwork(null);
		main.findViewById(R.id.btn_clientsHandler).performClick();
		ClientsActivity clients = next(main, ClientsActivity.class);
		clickRow((ListView) clients.findViewById(R.id.clientList), synced.clientId + "-Cato" + u + " Cruz");
		ClientDetailActivity form = next(clients, ClientDetailActivity.class);
		((EditText) form.findViewById(R.id.cityET)).setText("Canton");
		clickText(form, "Save");
		assertEquals("Client updated successfully!", ShadowToast.getTextOfLatestToast());

		setNetwork(online);
		sync();
		Client updated = serverClient("Cato" + u); // fails on a second copy
		// The offline edit kept the synced server id, and the sync updated that record.
		assertEquals(List.of(synced.clientId, "Canton"), List.of(updated.clientId, updated.city));
	}

	@Test
	public void prospectAddedAfterTappingAnotherIsNewAndUpdateEditsOnline() throws Exception {
		Activity main = launchMain();
		main.findViewById(R.id.btn_prospectsHandler).performClick();
		// Before any sync there are no local prospects, so the menu only shows a toast and starts
		// no activity.
		assertEquals("No prospect found , sync first.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		main = sync();
		ActivityController<ProspectsActivity> ctl = openProspects(main);
		ListView list = (ListView) ctl.get().findViewById(R.id.prospectList);
		String first = rows(list).get(0);
		// The first word of a prospect row is its first name.
		Prospects tapped = localProspect(first.split(" ")[0]);
		clickRow(list, first);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProspectsDialog && dialog.isShowing());
		// Pressing back closes the prospect dialog without choosing an action.
		dialog.onBackPressed();
		clickText(ctl.get(), "Add prospect");
		ProspectDetailActivity form = next(ctl.get(), ProspectDetailActivity.class);
		// The add form stays empty even though another prospect was tapped just before.
		assertEquals(List.of("", "", "", "", "", "", ""), fields(form, PROSPECT_FIELDS));
		fill(form, PROSPECT_FIELDS, "Pia" + u, "Park", "Boone", "IA", "Park Co", "555-0600");
		clickText(form, "Save");
		assertAlert("success", "Operation completed successfully.");
		Prospects added = serverProspect("Pia" + u);
		assertEquals(List.of("Park", "Boone", "Park Co"), List.of(added.lastName, added.city, added.company));
		Prospects kept = serverProspect(tapped.firstName);
		// The prospect tapped first is unchanged on the server, so the add did not overwrite it.
		assertEquals(List.of(tapped.prospectId, tapped.company), List.of(kept.prospectId, kept.company));

		// tapped, Update opens it filled in and Save edits it
		main = sync();
		ctl = openProspects(main);
		// A prospect row reads first name, last name, state and company.
		clickRow((ListView) ctl.get().findViewById(R.id.prospectList), "Pia" + u + " Park IA Park Co");
		tapInDialog(R.id.updateBtn);
		form = next(ctl.get(), ProspectDetailActivity.class);
		// Opened through Update, the form holds the prospect's server number as well as its
		// fields.
		assertEquals(List.of(added.prospectId, "Pia" + u, "Park", "Boone", "IA", "Park Co", "555-0600"), fields(form, PROSPECT_FIELDS));
		fill(form, PROSPECT_FIELDS, "Park Ltd", "555-0601");
		clickText(form, "Save");
		assertAlert("success", "Operation completed successfully.");
		Prospects updated = serverProspect("Pia" + u);
		assertEquals(List.of(added.prospectId, "Park Ltd", "555-0601"), List.of(updated.prospectId, updated.company, updated.phone));
	}

	@Test
	public void prospectAddedAndUpdatedOfflineIsSavedLocally() throws Exception {
		sync();
		postProspect("Quin" + u);
		Activity main = sync();
		setNetwork(null);
		ActivityController<ProspectsActivity> ctl = openProspects(main);
		clickText(ctl.get(), "Add prospect");
		ctl.pause().stop();
		ProspectDetailActivity form = next(ctl.get(), ProspectDetailActivity.class);
		fill(form, PROSPECT_FIELDS, "Rae" + u, "Ross", "Ames", "IA", "Ross Co", "555-0700");
		clickText(form, "Save");
		// The offline save shows this toast whether the prospect is new or edited.
		assertEquals("Prospect updated successfully!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		ctl.restart().resume();
		ListView list = (ListView) ctl.get().findViewById(R.id.prospectList);
		assertTrue(rows(list).contains("Rae" + u + " Ross IA Ross Co"));
		// The sync flag "0" marks the prospect as not yet sent to the server.
		assertEquals("0", localProspect("Rae" + u).sync);
		clickRow(list, "Quin" + u);
		tapInDialog(R.id.updateBtn);
		form = next(ctl.get(), ProspectDetailActivity.class);
		fill(form, PROSPECT_FIELDS, "Nevada", "IA", "Quinn Co", "555-0301");
		clickText(form, "Save");
		assertEquals("Prospect updated successfully!", ShadowToast.getTextOfLatestToast());
		Prospects edited = localProspect("Quin" + u);
		assertEquals(List.of("Nevada", "555-0301", "0"), List.of(edited.city, edited.phone, edited.sync));
		// Until a sync, the server keeps the old city.
		assertEquals("Ames", serverProspect("Quin" + u).city);
	}

	@Test
	public void prospectsAddedOfflineStayApartWhenOneIsEditedOfflineAndSynced() throws Exception {
		Activity main = sync();
		NetworkInfo online = setNetwork(null);
		ActivityController<ProspectsActivity> ctl = openProspects(main);
		for (String[] typed : new String[][] { { "Mae" + u, "Dubois", "Reno", "NV", "Dubois Decor", "775-555-0110" },
				{ "Kwa" + u, "Asante", "Mobile", "AL", "Asante Audio", "251-555-0187" } }) {
			clickText(ctl.get(), "Add prospect");
			ctl.pause().stop();
			ProspectDetailActivity form = next(ctl.get(), ProspectDetailActivity.class);
			fill(form, PROSPECT_FIELDS, typed);
			clickText(form, "Save");
			ctl.restart().resume();
		}
		ListView list = (ListView) ctl.get().findViewById(R.id.prospectList);
		clickRow(list, "Mae" + u);
		tapInDialog(R.id.updateBtn);
		ctl.pause().stop();
		ProspectDetailActivity form = next(ctl.get(), ProspectDetailActivity.class);
		fill(form, PROSPECT_FIELDS, "775-555-0999");
		clickText(form, "Save");
		ctl.restart().resume();
		// Editing one offline prospect leaves exactly one row for it and keeps the other one as
		// typed.
		assertEquals(1, rows(list).stream().filter(row -> row.startsWith("Mae" + u + " ")).count());
		assertTrue(rows(list).contains("Kwa" + u + " Asante AL Asante Audio"));

		setNetwork(online);
		sync();
		// After the sync the server holds exactly one copy of the edited prospect, and the other
		// arrives with all its fields.
		assertEquals(1, new FennenoServer().getProspects("1").stream().filter(p -> ((Prospects) p).firstName.equals("Mae" + u)).count());
		Prospects kwame = serverProspect("Kwa" + u);
		assertEquals(List.of("Asante", "Mobile", "AL", "Asante Audio", "251-555-0187"),
				List.of(kwame.lastName, kwame.city, kwame.state, kwame.company, kwame.phone));
	}

	@Test
	public void prospectConvertedAfterLookingAtAClientBecomesAClient() throws Exception {
		sync();
		postProspect("Cato" + u);
		Activity main = sync();
		// the user looks at a client first
		main.findViewById(R.id.btn_clientsHandler).performClick();
		ClientsActivity clients = next(main, ClientsActivity.class);
		clickRow((ListView) clients.findViewById(R.id.clientList), "101-");
		// Looking at a client and closing it must not change what the later convert does.
		next(clients, ClientDetailActivity.class).finish();

		ActivityController<ProspectsActivity> ctl = openProspects(main);
		clickRow((ListView) ctl.get().findViewById(R.id.prospectList), "Cato" + u);
		tapInDialog(R.id.convertBtn);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the tap leaves the call to the server to another thread
		waitUntil(() -> "Converted to Client successfully!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The prospect is gone on the phone and on the server, and a client now exists with its
		// last name, city and company.
		assertNull(localProspect("Cato" + u));
		assertNull(serverProspect("Cato" + u));
		Client client = serverClient("Cato" + u);
		assertEquals(List.of("Quinn", "Ames", "Quinn Co"), List.of(client.lastName, client.city, client.company));
		main.findViewById(R.id.btn_clientsHandler).performClick();
		clients = next(main, ClientsActivity.class);
		assertTrue(rows((ListView) clients.findViewById(R.id.clientList)).contains(client.clientId + "-Cato" + u + " Quinn"));
	}

	@Test
	public void prospectGoneFromTheServerFailsToUpdateAndToConvert() throws Exception {
		sync();
		postProspect("Gus" + u);
		Activity main = sync();
		Prospects gone = serverProspect("Gus" + u);
		// Converting through the client removes the prospect from the server while the phone still
		// lists it.
		assertNotNull(new FennenoServer().convertToClient(gone)); // converted elsewhere
		ActivityController<ProspectsActivity> ctl = openProspects(main);
		ListView list = (ListView) ctl.get().findViewById(R.id.prospectList);
		clickRow(list, "Gus" + u);
		tapInDialog(R.id.updateBtn);
		ProspectDetailActivity form = next(ctl.get(), ProspectDetailActivity.class);
		clickText(form, "Save");
		// Saving a prospect the server no longer knows brings a failure alert.
		assertAlert("failure", "Unknown prospect");
		clickRow(list, "Gus" + u);
		tapInDialog(R.id.convertBtn);
		waitUntil(() -> "Try later.".equals(ShadowToast.getTextOfLatestToast()));
		// A failed convert shows a toast and leaves the local prospect in place.
		assertNotNull(localProspect("Gus" + u));
	}

	@Test
	public void prospectCommentIsSavedPostedAndListedForThatProspectOnly() throws Exception {
		sync();
		postProspect("Cole" + u);
		Activity main = sync();
		ActivityController<ProspectsActivity> ctl = openProspects(main);
		ListView list = (ListView) ctl.get().findViewById(R.id.prospectList);
		clickRow(list, "Cole" + u);
		tapInDialog(R.id.commentsBtn);
		// With no comments, the list screen finishes as soon as it opens and a toast says so.
		assertTrue(next(ctl.get(), CommentsListActivity.class).isFinishing());
		assertEquals("No comments found!", ShadowToast.getTextOfLatestToast());

		clickRow(list, "Cole" + u);
		tapInDialog(R.id.addCommentsBtn);
		CommentsActivity add = next(ctl.get(), CommentsActivity.class);
		((EditText) add.findViewById(R.id.commentsET)).setText("Wants a demo " + u);
		clickText(add, "Save");
		assertEquals("Comments Saved!", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		String id = localProspect("Cole" + u).prospectId;
		// The server's notes are filtered by this prospect's id, so notes left by other tests do
		// not count.
		JSONArray notes = json("GetProspects.aspx?user_id=1").getJSONArray("Notes");
		List<String> mine = new ArrayList<>();
		for (int i = 0; i < notes.length(); i++)
			if (notes.getJSONObject(i).getString("prospectId").equals(id))
				mine.add(notes.getJSONObject(i).getString("prospectNote"));
		assertEquals(List.of("Wants a demo " + u), mine);

		clickRow(list, "Cole" + u);
		tapInDialog(R.id.commentsBtn);
		CommentsListActivity comments = next(ctl.get(), CommentsListActivity.class);
		assertFalse(comments.isFinishing());
		assertEquals(List.of("Wants a demo " + u), rows(comments.commentsListView));
		// another prospect has none
		String other = rows(list).get(rows(list).get(0).startsWith("Cole" + u) ? 1 : 0);
		clickRow(list, other);
		tapInDialog(R.id.commentsBtn);
		assertTrue(next(ctl.get(), CommentsListActivity.class).isFinishing());
		assertEquals("No comments found!", ShadowToast.getTextOfLatestToast());
	}
}
