package com.fenneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/**
 * Runs the app under Robolectric against the backend replacement of stubs/backend, which is
 * started once per JVM and named to the app through the fenneno.server property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static {
		if (System.getProperty("fenneno.server") == null)
			System.setProperty("fenneno.server", BackendServer.start(0).baseUrl());
	}

	/** Opens the main menu the way the launcher does: the manifest's launcher intent. */
	protected static Activity launchMain() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, launch).setup().get();
	}

	/** The seed user of stubs/backend/seed.json. */
	protected static final String EMAIL = "owner@fenneno.test", PASSWORD = "owner123";

	/**
	 * Logs in and synchronises as a user does: main menu, Sync, the typed credentials, the sync
	 * button; waits until the sync screen has finished. Returns the main menu.
	 */
	protected static Activity sync() throws Exception {
		Activity main = launchMain();
		main.findViewById(R.id.btn_synchronizeHandler).performClick();
		SynchronizeScreenActivity screen = next(main, SynchronizeScreenActivity.class);
		((EditText) screen.findViewById(R.id.user1)).setText(EMAIL);
		((EditText) screen.findViewById(R.id.pass1)).setText(PASSWORD);
		screen.findViewById(R.id.sync).performClick();
		waitUntil(screen::isFinishing);
		return main;
	}

	/** sync(), leaving out the second main menu the sync screen starts at its end. */
	protected static Activity syncedMainMenu() throws Exception {
		Activity main = sync();
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		return main;
	}

	/** Starts the activity that `from` asked for last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		return nextController(from, expected).get();
	}

	/** next(), keeping the controller to take the screen through its later lifecycle steps. */
	protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Waits until `from` asks to start a screen of the class (the app's threads may ask later). */
	protected static void waitForStart(Activity from, Class<? extends Activity> screen) throws InterruptedException {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null
				&& shadowOf(from).peekNextStartedActivity().getComponent().getClassName().equals(screen.getName()));
	}

	/** Lets the app's background threads and the main looper run until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets the app's threads and the main looper run for the time given, as a user waits. */
	protected static void letRun(int millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(25))
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Has the backend give this reply to the page instead of its own ("" gives its own back). */
	protected static void reply(String page, String body) throws Exception {
		http("SetReply.aspx", "page", page, "reply", body);
	}

	/** Tests that ask for real spinner selection (picks reach the listener after layout) get the plain one back. */
	@After
	public void plainSpinner() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The text of the TextView with this id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the view showing exactly this text (some buttons have no id). */
	protected static void clickText(Activity a, String text) {
		withText(a.getWindow().getDecorView(), text).performClick();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The rows of a list as its adapter's items read. */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(String.valueOf(a.getItem(i)));
		return out;
	}

	/** Taps the row at position, with the row view the adapter draws, and lets the main looper run. */
	protected static void clickRow(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row reading this text, or else the first row starting with it. */
	protected static void clickRow(ListView list, String text) {
		List<String> rows = rows(list);
		int position = rows.indexOf(text);
		for (int i = 0; position < 0 && i < rows.size(); i++)
			if (rows.get(i).startsWith(text))
				position = i;
		if (position < 0)
			throw new AssertionError(text + " not in " + rows);
		clickRow(list, position);
	}

	/** Waits until an alert dialog (not a progress dialog) shows, and returns it. */
	protected static AlertDialog waitForAlert() throws InterruptedException {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the alert dialog showing this message is up, and returns it. */
	protected static AlertDialog waitForAlert(String message) throws InterruptedException {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for an alert dialog (not a progress dialog) and checks its title and message. */
	protected static void assertAlert(String title, String message) throws InterruptedException {
		AlertDialog a = waitForAlert();
		assertEquals(title, shadowOf(a).getTitle().toString());
		assertEquals(message, shadowOf(a).getMessage().toString());
	}

	/** Sets the active network (what Utils.isNetworkOn reads; null takes it away) and returns what was there. */
	protected static NetworkInfo setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	/** Body of a GET or form POST (kv pairs) to the backend replacement. */
	protected static String http(String page, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fenneno.server") + page).openConnection();
		if (kv.length > 0) {
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.toString().getBytes("UTF-8"));
			}
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** http(), read as a JSON object. */
	protected static JSONObject json(String page, String... kv) throws Exception {
		return new JSONObject(http(page, kv));
	}

	/** The preferences the app keeps the logged-in user in. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("fenneno_userid", Context.MODE_PRIVATE);
	}

	/** Opens the dashboard from the main menu and waits until its report has come (online only). */
	protected static DashboardActivity openDashboard(Activity main) throws Exception {
		main.findViewById(R.id.btn_showDashboard).performClick();
		DashboardActivity dash = next(main, DashboardActivity.class);
		Dialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = d;
		Dialog shown = progress;
		waitUntil(() -> !shown.isShowing());
		return dash;
	}

	/** Opens the Barcode screen from the main menu and waits for its item list. */
	protected static Barcode openBarcode(Activity main) throws Exception {
		main.findViewById(R.id.btn_Barcode).performClick();
		Barcode screen = next(main, Barcode.class);
		Spinner items = screen.findViewById(R.id.my_spinner);
		waitUntil(() -> items.getAdapter() != null);
		return screen;
	}

	/** Picks the item named so in the item spinner, as a user does. */
	protected static void pickBarcodeItem(Barcode screen, String name) {
		Spinner items = screen.findViewById(R.id.my_spinner);
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).equals(name))
				items.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks Espresso and Tea for the first client on the Barcode screen, types the comment and checks out
	 * (with robolectric.useRealSpinnerSelection set, as on a device).
	 */
	protected static BarcodeRevenueActivity barcodeCheckout(Activity main, String comment) throws Exception {
		Barcode screen = openBarcode(main);
		pickBarcodeItem(screen, "Espresso");
		pickBarcodeItem(screen, "Tea");
		((Spinner) screen.findViewById(R.id.br_clientSpinner)).setSelection(1);
		screen.findViewById(R.id.check).performClick();
		BarcodeRevenueActivity cart = next(screen, BarcodeRevenueActivity.class);
		((EditText) cart.findViewById(R.id.et_comments)).setText(comment);
		return cart;
	}

	/** Ten digits that differ from run to run (a barcode is 11 digits). */
	protected static String uniqueDigits() {
		return String.format("%010d", System.nanoTime() % 10000000000L);
	}

	/** Draws the activity's content view to a PNG (needs @GraphicsMode(NATIVE)). */
	protected static File savePicture(Activity activity, String name) throws Exception {
		View content = activity.findViewById(android.R.id.content);
		int w = 480, h = 1600;
		content.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		content.layout(0, 0, w, content.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, content.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		content.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
