/*
 * Covers the chat feed, a chat's detail and comments, and the friends tabs against a running
 * server. Tests post expenses through FennenoServer and sync so the phone's database holds them,
 * then open the screens from the main menu. ChatActivity polls the server with BaseActivity's
 * static timer. Tests stop it with stoptimertask, and the @After method cancels any timer left, so
 * polling from one test cannot run into the next. A per-instance suffix tells this run's chats
 * apart from older data on the server.
 */
package com.fenneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneno.Objects.ChatComments;
import com.fenneno.Objects.Expense;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;

/** Chat feed (with its background polling), a chat item and its comments, friends. */
public class ChatFeedTest extends AppTestBase {

	/**
	 * Base-36 text of the current nanosecond clock, appended to every comment this test posts so
	 * its rows can be found by suffix.
	 */
	private final String u = Long.toString(System.nanoTime(), 36);

	@After
	public void stopPolling() {
		// The timer is a static field shared by all activities, so it outlives the activity that
		// started it unless cancelled here.
		if (BaseActivity.timer != null)
			BaseActivity.timer.cancel();
		BaseActivity.timer = null;
	}

	/** Posts an expense to the feed as the logged-in user, through the app's own client. */
	private static void postExpense(String comment) throws Exception {
		Expense e = new Expense();
		e.itemId = "13";
		e.expenseDate = "1-2-2026";
		e.price = "2";
		e.quantity = "1";
		e.paidWith = "Cash";
		e.comments = comment;
		e.expenseType = 1;
		// The server's reply must contain "success"; otherwise the test stops before any screen is
		// opened.
		assertTrue(new FennenoServer().postExpense(e).contains("success"));
	}

	private static View row(ListView list, int i) {
		// populateItems makes the list create child views from its adapter, without which
		// getChildAt can return null.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	private static String rowText(ListView list, int i, int id) {
		return text(row(list, i), id);
	}

	/** True when no thread runs the polling work (BaseActivity's timer task and its worker). */
	private static boolean pollingIdle() {
		// Scans every live thread's stack for a frame from a nested or anonymous class of
		// BaseActivity (a class name starting with its name plus "$"); any such frame means
		// polling work is still running.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith(BaseActivity.class.getName() + "$"))
					return false;
		return true;
	}

	private static List<ChatComments> serverComments(String id) throws Exception {
		// The "Expense" type matches the kind of item postExpense creates.
		return new FennenoServer().getChatComments(id, "Expense");
	}

	@Test
	public void chatFeedShowsNewestFirstDeletesTickedRowsAndPollsForNewChats() throws Exception {
		sync();
		postExpense("older " + u);
		postExpense("newer " + u);
		// Both posts fall between two syncs, so the second sync brings both new chats into the
		// feed.
		Activity main = sync();
		main.findViewById(R.id.btn_chatHandler).performClick();
		ChatActivity chat = next(main, ChatActivity.class);
		ListView list = (ListView) chat.findViewById(R.id.listvw_chat);
		int total = list.getAdapter().getCount();
		TextView msg = (TextView) chat.findViewById(R.id.msgTV);
		// Right after a sync every chat is unread, so the new count equals the total.
		assertEquals("New (" + total + ")  Total: " + total, msg.getText().toString());
		assertTrue(rowText(list, 0, R.id.txtvw_chatdesc).endsWith("(newer " + u + ")"));
		assertTrue(rowText(list, 1, R.id.txtvw_chatdesc).endsWith("(older " + u + ")"));
		assertEquals("Olivia", rowText(list, 0, R.id.txtvw_chatheading));
		TextView desc = (TextView) row(list, 0).findViewById(R.id.txtvw_chatdesc);
		// Unread rows are drawn red and bold; a read row turns black, as the next test checks.
		assertEquals(Color.RED, desc.getCurrentTextColor());
		assertEquals(Typeface.DEFAULT_BOLD, desc.getTypeface());

		// tick the newest row and delete it: it is hidden and no longer counted
		row(list, 0).findViewById(R.id.isCheck).performClick();
		// The ticked row is removed from the list and from both counts at once, without a server
		// round trip.
		chat.findViewById(R.id.deleteIB).performClick();
		assertEquals(total - 1, list.getAdapter().getCount());
		assertEquals("New (" + (total - 1) + ")  Total: " + (total - 1), msg.getText().toString());
		assertTrue(rowText(list, 0, R.id.txtvw_chatdesc).endsWith("(older " + u + ")"));

		// the timer fetches the feed: a new chat is saved and the list is shown again with it on top
		postExpense("polled " + u);
		// The timer's fetch finds the new chat and starts ChatActivity again, which is what this
		// waits for.
		waitForStart(chat, ChatActivity.class);
		chat.stoptimertask();
		// The old timer is stopped and any poll still running is awaited before the new screen is
		// read, so no poll changes it during the assertions.
		waitUntil(ChatFeedTest::pollingIdle);
		ChatActivity again = next(chat, ChatActivity.class);
		list = (ListView) again.findViewById(R.id.listvw_chat);
		// One chat was deleted and one was added, so the count is back to the first total.
		assertEquals(total, list.getAdapter().getCount());
		assertEquals("New (" + total + ")  Total: " + total, text(again, R.id.msgTV));
		assertTrue(rowText(list, 0, R.id.txtvw_chatdesc).endsWith("(polled " + u + ")"));
		assertTrue(rowText(list, 1, R.id.txtvw_chatdesc).endsWith("(older " + u + ")"));
		again.stoptimertask();

		// a deleted chat stays hidden after the next sync
		main = sync();
		main.findViewById(R.id.btn_chatHandler).performClick();
		list = (ListView) next(main, ChatActivity.class).findViewById(R.id.listvw_chat);
		// Every row is checked, since the deleted chat must not come back at any position after a
		// fresh sync.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertFalse(rowText(list, i, R.id.txtvw_chatdesc).endsWith("(newer " + u + ")"));
	}

	@Test
	public void chatItemIsMarkedReadAndTakesACommentOnline() throws Exception {
		sync();
		postExpense("item " + u);
		Activity main = sync();
		main.findViewById(R.id.btn_chatHandler).performClick();
		// A controller is kept so the feed can be paused now and restarted later, which runs the
		// refresh done on restart and resume.
		ActivityController<ChatActivity> chatCtl = nextController(main, ChatActivity.class);
		ChatActivity chat = chatCtl.get();
		chat.stoptimertask();
		ListView list = (ListView) chat.findViewById(R.id.listvw_chat);
		int total = list.getAdapter().getCount();
		row(list, 0).performClick();
		chatCtl.pause().stop();
		ActivityController<ChatDetailActivity> detailCtl = nextController(chat, ChatDetailActivity.class);
		ChatDetailActivity detail = detailCtl.get();
		assertEquals("Client Name:   Olivia", text(detail, R.id.txtvw_clientname));
		assertTrue(text(detail, R.id.txtvw_detail).endsWith("(item " + u + ")"));
		assertEquals("Date:   1-2-2026", text(detail, R.id.txtvw_date));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txtvw_nocomments).getVisibility());

		// back on the feed the chat is read: no longer counted nor red
		chatCtl.restart().resume();
		TextView msg = (TextView) chat.findViewById(R.id.msgTV);
		// If this was the only chat, nothing is left unread and the label drops its "New" part;
		// otherwise the new count falls by one while the total stays.
		assertEquals(total == 1 ? " Total: 1" : "New (" + (total - 1) + ")  Total: " + total, msg.getText().toString());
		assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.txtvw_chatdesc)).getCurrentTextColor());

		detail.findViewById(R.id.btn_addcomment).performClick();
		detailCtl.pause().stop();
		AddCommentActivity add = next(detail, AddCommentActivity.class);
		EditText text = (EditText) add.findViewById(R.id.edtxt_comment);
		text.setText("Nice one " + u);
		add.findViewById(R.id.btn_savecomment).performClick();
		assertAlert("success", "Operation completed successfully.");
		// The field is cleared after a successful save.
		assertEquals("", text.getText().toString());
		String id = detail.getIntent().getStringExtra("id");
		List<ChatComments> onServer = serverComments(id);
		assertEquals("Nice one " + u, onServer.get(0).getComment());

		// back on the item its comments are fetched again
		detailCtl.restart().resume();
		// Resuming the detail shows a loading dialog while its comments are fetched; the list is
		// only read after the dialog closes.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		ListView comments = (ListView) detail.findViewById(R.id.listvw_comments);
		assertEquals(1, comments.getAdapter().getCount());
		// A comment row reads as the commenter's name, ". ", the server's last-modified value, ":"
		// and the text.
		assertEquals("Olivia Owner. " + onServer.get(0).getLastmodified() + ":Nice one " + u,
				rowText(comments, 0, R.id.txtvw_chatcoment));
		assertEquals(View.GONE, detail.findViewById(R.id.txtvw_nocomments).getVisibility());
	}

	/** Syncs, opens Chat from the main menu, stops its polling and taps the newest item. */
	private static ChatDetailActivity syncAndOpenNewestItem() throws Exception {
		Activity main = sync();
		main.findViewById(R.id.btn_chatHandler).performClick();
		ChatActivity chat = next(main, ChatActivity.class);
		chat.stoptimertask();
		row((ListView) chat.findViewById(R.id.listvw_chat), 0).performClick();
		return next(chat, ChatDetailActivity.class);
	}

	@Test
	public void syncFetchesTheCommentsAFriendLeftOnTheBackend() throws Exception {
		sync();
		postExpense("commented " + u);
		// The first chat in the server's feed is taken as the one just posted.
		String id = json("GetChat.aspx?user_id=1").getJSONArray("chat").getJSONObject(0).getString("TransID");
		// The comment is posted by user 2 straight to the backend, not through the app, so only a
		// sync can bring it to the phone.
		http("PostExpenseComments.aspx", "commentsby", "2", "itemID", id, "commentOn", "1", "userComments", "Well done " + u,
				"commentsType", "Expense");
		ChatDetailActivity detail = syncAndOpenNewestItem();
		assertEquals(id, detail.getIntent().getStringExtra("id"));
		assertEquals(View.GONE, detail.findViewById(R.id.txtvw_nocomments).getVisibility());
		String comment = rowText((ListView) detail.findViewById(R.id.listvw_comments), 0, R.id.txtvw_chatcoment);
		assertTrue(comment, comment.startsWith("Sam Seller. ") && comment.endsWith(":Well done " + u));
	}

	@Test
	public void chatCommentOfflineIsPostedAtTheNextSync() throws Exception {
		sync();
		postExpense("offline item " + u);
		ChatDetailActivity detail = syncAndOpenNewestItem();
		String id = detail.getIntent().getStringExtra("id");
		detail.findViewById(R.id.btn_addcomment).performClick();
		AddCommentActivity add = next(detail, AddCommentActivity.class);
		// The current network is kept so it can be restored before the sync.
		NetworkInfo online = setNetwork(null);
		((EditText) add.findViewById(R.id.edtxt_comment)).setText("Later " + u);
		add.findViewById(R.id.btn_savecomment).performClick();
		assertEquals("Comment Saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertTrue(serverComments(id).isEmpty());
		GoggagaActivity.db.open();
		// The offline comment waits in the postedchatcomments table with issynchronized 0 until a
		// sync posts it.
		List<ChatComments> waiting = new ArrayList<>(GoggagaActivity.db.getUnSynchronizedPostedChat("postedchatcomments",
				com.fenneno.db.MyDBAdapter.chatCommentsCols));
		GoggagaActivity.db.close();
		assertEquals(1, waiting.size());
		assertEquals("Later " + u, waiting.get(0).getComment());
		assertEquals(0, waiting.get(0).getIssynchronized());
		detail.findViewById(R.id.btn_addcomment).performClick();
		add = next(detail, AddCommentActivity.class);
		((EditText) add.findViewById(R.id.edtxt_comment)).setText("Later too " + u);
		add.findViewById(R.id.btn_savecomment).performClick();

		// the sync loses the second post: the first is not posted again at the sync after
		setNetwork(online);
		// The server drops comment posts after the first one, so the sync sends only the first
		// queued comment. The call in finally clears the drop.
		http("Drop.aspx", "page", "PostExpenseComments.aspx", "after", "1");
		try {
			sync();
		} finally {
			http("Drop.aspx", "page", "PostExpenseComments.aspx");
		}
		List<ChatComments> onServer = serverComments(id);
		assertEquals(1, onServer.size());
		assertEquals("Later " + u, onServer.get(0).getComment());
		assertEquals(AppCache.userId, onServer.get(0).getCommentby());
		// The next sync posts only the comment that was lost; the first one is not sent again, so
		// the server ends with two.
		sync();
		onServer = serverComments(id);
		assertEquals(2, onServer.size());
		assertEquals("Later too " + u, onServer.get(1).getComment());
	}

	@Test
	public void friendsAreSplitIntoTwoTabsByTheirViewCommentFlag() throws Exception {
		Activity main = sync();
		main.findViewById(R.id.btn_friendsHandler).performClick();
		FriendsTabsActivity friends = next(main, FriendsTabsActivity.class);
		ShadowTabHost tabs = shadowOf(friends.getTabHost());
		// Each tab is looked up by its tag, and its label and content view are checked.
		ShadowTabSpec first = shadowOf(tabs.getSpecByTag("friends")), second = shadowOf(tabs.getSpecByTag("listed_friends"));
		assertEquals("Friends", first.getIndicatorLabel());
		assertEquals(R.id.lst_friends, first.getContentViewId());
		assertEquals("Listed Friends", second.getIndicatorLabel());
		assertEquals(R.id.lst_listed_friends, second.getContentViewId());
		ListView plain = (ListView) friends.findViewById(R.id.lst_friends);
		assertEquals(List.of("Rita Reader"), names(plain));
		ListView listed = (ListView) friends.findViewById(R.id.lst_listed_friends);
		assertEquals(List.of("Sam Seller", "Tom Trader"), names(listed));
		ImageView picture = (ImageView) row(listed, 0).findViewById(R.id.image);
		// Friend pictures load asynchronously, so the test waits for the drawable instead of
		// checking it at once.
		waitUntil(() -> picture.getDrawable() != null);
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(rowText(list, i, R.id.text));
		return out;
	}
}
