package com.fenneno;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): does the host's part only. It launches the manifest's launcher
 * activity under Robolectric against the backend replacement, prints the main menu and saves a
 * picture of it to target/main-menu.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity main = launchMain();
		System.out.println("Started " + main.getClass().getName() + " against "
				+ System.getProperty("fenneno.server"));
		System.out.println(((TextView) main.findViewById(R.id.txtVersion)).getText());
		printButtons(main.findViewById(android.R.id.content));
		System.out.println("Screen saved to " + savePicture(main, "main-menu.png"));
	}

	private static void printButtons(View v) {
		if (v instanceof Button)
			System.out.println("[ " + ((Button) v).getText() + " ]");
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printButtons(((ViewGroup) v).getChildAt(i));
	}
}
