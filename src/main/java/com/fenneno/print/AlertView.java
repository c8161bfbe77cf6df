/*
 * Shows a modal dialog with a title, a message and an OK button whose listener does nothing, so a
 * tap just closes the dialog. The two shorter methods supply the title "Error" or "Alert" and
 * delegate to the three-argument form.
 */
package com.fenneno.print;

import android.app.AlertDialog;
import android.content.Context;

public class AlertView {

	public static void showError(String errorMsg, Context cntx) {
		showAlert("Error", errorMsg, cntx);
	}

	public static void showAlert(String alertMsg, Context cntx) {
		showAlert("Alert", alertMsg, cntx);
	}

	public static void showAlert(String title, String message, Context cntx) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cntx);

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Positive "OK" Button
		alertDialog.setPositiveButton("OK", new EmptyListener());

		// Showing Alert Message
		alertDialog.create().show();
	}
}
