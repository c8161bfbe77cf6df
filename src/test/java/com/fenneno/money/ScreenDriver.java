package com.fenneno.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenneno.AppTestBase;
import com.fenneno.util.AppCache;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives screens as the system keeps them in a task: a started screen goes on top and the one
 * below is paused and stopped; a finished screen is destroyed and the one below restarts and
 * resumes (so the Level* chain unwinds through onResume as on a device).
 */
abstract class ScreenDriver extends AppTestBase {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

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
			clickRow(list, name);
		}
		return settle();
	}

	static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Today as the forms write it: month-day-year, no padding, a trailing space. */
	static String today() {
		Calendar c = Calendar.getInstance();
		return (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + " ";
	}

	/** The backend's feed entries of the logged-in user whose comments are `comment`, oldest first. */
	static List<JSONObject> posted(String comment) throws Exception {
		JSONArray chat = json("GetChat.aspx?user_id=" + AppCache.userId).getJSONArray("chat");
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
