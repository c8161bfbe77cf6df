package com.fenneno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		((android.widget.EditText) screen.findViewById(R.id.user1)).setText(EMAIL);
		((android.widget.EditText) screen.findViewById(R.id.pass1)).setText(PASSWORD);
		screen.findViewById(R.id.sync).performClick();
		waitUntil(screen::isFinishing);
		return main;
	}

	/** Starts the activity that `from` asked for last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(expected, intent).setup().get();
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
