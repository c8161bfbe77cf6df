package com.fenneno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.fenneno.Objects.Credentials;
import com.fenneno.util.AppCache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 5 of issue 4: the profile picture, chosen in FileExplore from the storage folder. */
public class ProfilePictureTest extends AppTestBase {

	/** A new process: nothing of the last run is in memory, only what was stored. */
	static Activity restartApp() throws Exception {
		AppCache.credentials = new Credentials();
		AppCache.userId = AppCache.profileImage = AppCache.name = "";
		GoggagaActivity.profileBitmap = null;
		return launchMain();
	}

	/** A size x size PNG in a folder of the storage FileExplore starts at (the replacement's own are 48 wide). */
	static File picture(int size) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Camera");
		dir.mkdirs();
		File f = new File(dir, "me.png");
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	static List<String> rows(AlertDialog d) {
		return rows(d.getListView());
	}

	/** Taps the row named name in FileExplore's list; returns the list shown next. */
	static AlertDialog tap(AlertDialog d, String name) {
		clickRow(d.getListView(), name);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Tap the picture, open Camera, Up, Camera again, choose me.png. */
	static void choosePicture(Activity main) throws Exception {
		main.findViewById(R.id.imageView_profile).performClick();
		FileExplore explore = next(main, FileExplore.class);
		AlertDialog root = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rows(root).contains("Camera"));
		assertFalse(rows(root).contains("Up"));
		AlertDialog camera = tap(root, "Camera");
		assertEquals(List.of("Up", "me.png"), rows(camera));
		AlertDialog up = tap(camera, "Up");
		assertEquals(rows(root), rows(up));
		tap(tap(up, "Camera"), "me.png");
		assertTrue(explore.isFinishing());
	}

	/** The width of the picture the main menu shows. */
	static int shown(Activity main) {
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView_profile)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void newUserChangesThePictureAndStaysLoggedIn() throws Exception {
		sync();
		File png = picture(8);
		Activity main = restartApp();
		String before = prefs().getString("image", "");
		waitUntil(() -> GoggagaActivity.profileBitmap != null && GoggagaActivity.profileBitmap.getWidth() == shown(main)); // the stored picture came

		choosePicture(main);
		waitUntil(() -> !before.equals(prefs().getString("image", "")) || !"1".equals(prefs().getString("userid", "")));
		assertEquals(8, shown(main));
		assertEquals("Profile image is updated successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1", prefs().getString("userid", ""));
		String now = prefs().getString("image", "");
		assertEquals(json("Login.aspx?email=" + EMAIL + "&password=" + PASSWORD).getString("ProfilePicture"), now);
		try (InputStream in = new URL(now).openStream()) {
			assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void pictureIsShownEvenWhenTheFirstLoadFailedAndAFailedUploadSaysWhy() throws Exception {
		picture(12);
		prefs().edit().putString("image", System.getProperty("fenneno.server") + "Images/ProfileImages/gone.png").commit();
		ShadowLog.clear();
		Activity main = restartApp();
		waitUntil(() -> ShadowLog.getLogsForTag("GOGA").stream().anyMatch(l -> l.msg.startsWith("null : ")));

		// never synchronised: no user id, the replacement refuses the upload and its reply is shown
		choosePicture(main);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Unknown user"));
		assertEquals(12, shown(main));
	}
}
