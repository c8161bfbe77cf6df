package com.fenneno.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneno.AppTestBase;
import com.fenneno.util.AppCache;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives screens as the system keeps them in a task: a started screen goes on top and the one
 * below is paused and stopped; a finished screen is destroyed and the one below restarts and
 * resumes (so the Level* chain unwinds through onResume as on a device).
 */
abstract class ScreenDriver extends AppTestBase {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	/** sync(), leaving out the second main menu the sync screen starts at its end. */
	static Activity menu() throws Exception {
		Activity main = sync();
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		return main;
	}

	/** Starts the screen `from` asked for last, on top of `from`. */
	<T extends Activity> T open(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// screens above `from` were left: the user is back on `from`
		boolean back = false;
		for (; !screens.isEmpty() && screens.peek().get() != from; back = true)
			screens.pop().destroy();
		if (!screens.isEmpty()) {
			if (back)
				screens.peek().restart().resume();
			screens.peek().pause().stop();
			if (from.isFinishing())
				screens.pop().destroy();
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
		screens.push(c);
		return c.get();
	}

	/** Removes finished screens from the top, resuming each one beneath; returns the top screen. */
	Activity settle() {
		while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (!screens.isEmpty())
				screens.peek().restart().resume();
		}
		return screens.isEmpty() ? null : screens.peek().get();
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(String.valueOf(a.getItem(i)));
		return out;
	}

	/** Taps the row at pos, with the row view the adapter draws. */
	static void tap(ListView list, int pos) {
		ListAdapter a = list.getAdapter();
		list.performItemClick(a.getView(pos, null, list), pos, a.getItemId(pos));
	}

	static void tap(ListView list, String row) {
		int pos = rows(list).indexOf(row);
		if (pos < 0)
			throw new AssertionError(row + " not in " + rows(list));
		tap(list, pos);
	}

	/** The rows each level showed during the last pick. */
	final List<List<String>> levels = new ArrayList<>();

	/** Picks a category path in the picker that `form` has just opened at `level` (0 or 1). */
	Activity pick(Activity form, int level, String... path) throws Exception {
		Activity screen = form;
		levels.clear();
		for (String name : path) {
			screen = open(screen, Class.forName("com.fenneno.levels.Level" + level).asSubclass(Activity.class));
			ListView list = screen.findViewById(id(screen, "listLevel" + level++));
			levels.add(rows(list));
			tap(list, name);
		}
		return settle();
	}

	static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The button showing this text (some buttons have no id). */
	static Button button(View root, String label) {
		if (root instanceof Button && ((Button) root).getText().toString().equals(label))
			return (Button) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), label);
				if (b != null)
					return b;
			}
		return null;
	}

	static void click(Activity a, String label) {
		button(a.getWindow().getDecorView(), label).performClick();
	}

	/** Today as the forms write it: month-day-year, no padding, a trailing space. */
	static String today() {
		Calendar c = Calendar.getInstance();
		return (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + " ";
	}

	private NetworkInfo network;

	/** Takes the network away (Utils.isNetworkOn reads the active network) or gives it back. */
	void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	static JSONObject get(String page) throws Exception {
		try (InputStream in = new URL(System.getProperty("fenneno.server") + page).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The backend's feed entries of the logged-in user whose comments are `comment`, oldest first. */
	static List<JSONObject> posted(String comment) throws Exception {
		JSONArray chat = get("GetChat.aspx?user_id=" + AppCache.userId).getJSONArray("chat");
		List<JSONObject> out = new ArrayList<>();
		for (int i = chat.length() - 1; i >= 0; i--)
			if (chat.getJSONObject(i).getString("details").endsWith("(" + comment + ")"))
				out.add(chat.getJSONObject(i));
		return out;
	}

	static String unique(String what) {
		return what + " " + System.nanoTime();
	}
}
