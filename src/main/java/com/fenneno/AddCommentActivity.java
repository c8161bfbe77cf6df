/*
 * Collects a comment typed by the user and submits it for the item named by the launching intent's
 * "id", "type" and "frid" extras, stamped with the cached user id. With a network connection the
 * comment is posted from a background thread, and the server's JSON status is shown in an alert on
 * the UI thread. Without one, the comment is stored in the local database marked as unsynchronised
 * and the screen closes.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenneno.Objects.ChatComments;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;

import org.json.JSONObject;

public class AddCommentActivity extends Activity {
	EditText commentET;
	/**
	 * Copied from the launching intent's extras in onCreate, and null for any extra that was
	 * absent; frid becomes the comment's commenton value.
	 */
	String id, type, frid;
	/**
	 * Shown by the click handler and dismissed by the background thread's UI runnables, so it is a
	 * field rather than a local.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);

		ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);
		// Applies the app's font-size setting to every view under the content root, so it must run
		// after setContentView has inflated the layout.
		MyFontHandler.setTextSizeForViewGroup(vg);

		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		frid = getIntent().getStringExtra("frid");

		commentET = (EditText) findViewById(R.id.edtxt_comment);
		Button btn = (Button) findViewById(R.id.btn_savecomment);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built on the UI thread before the branch, so the online post and the offline
				// save both use the values read at click time.
				final ChatComments chatcomment = new ChatComments();
				chatcomment.setId(id);
				chatcomment.setType(type);
				chatcomment.setCommenton(frid);
				chatcomment.setCommentby(AppCache.userId);
				chatcomment.setComment(commentET.getText().toString());

				if (Utils.isNetworkOn(AddCommentActivity.this)) {
					// Shown before the thread starts; each path through run(), whether success,
					// failure status or exception, dismisses it on the UI thread.
					dialog = ProgressDialog.show(AddCommentActivity.this,
							"Posting comment", "Please wait...");
					new Thread() {
						@Override
						public void run() {

							FennenoServer gserver = new FennenoServer();
							try {
								String message = "";
								// Network work runs here, off the main thread. The reply must be a
								// JSON object with a "status" string; a non-JSON reply or a
								// missing key throws and ends in the generic error alert below.
								String response = gserver.postChatComment(chatcomment);
								JSONObject jsonobject = new JSONObject(
										response);
								final String result = jsonobject
										.getString("status");
								// The status is compared without regard to case. A status that is
								// neither "failure" nor "success" leaves message empty, so the
								// alert shows only the status as its title.
								if (result
										.equalsIgnoreCase("failure")) {
									message = jsonobject.getString("msg");
								} else if (result
										.equalsIgnoreCase("success")) {
									message = "Operation completed successfully.";
									// Only a success clears the input, so after a failure the
									// typed text stays for another try.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											commentET.setText("");
										}
									});

								}
								// Copied into a final local so the anonymous Runnable can capture
								// it.
								final String mesg = message;

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										AlertDialog.Builder alert = new AlertDialog.Builder(
												AddCommentActivity.this);
										// The raw server status becomes the alert title, for
										// example "success" or "failure".
										alert.setTitle(result);
										alert.setMessage(mesg);
										alert.setNeutralButton(
												"OK",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										alert.create().show();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										AlertDialog.Builder alert = new AlertDialog.Builder(
												AddCommentActivity.this);
										alert.setTitle("Error");
										alert.setMessage("There is some problem. Please try again.");
										alert.setNeutralButton(
												"OK",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										alert.create().show();
									}
								});
							}
						}
					}.start();
				} else {

					// The flag value 0 marks the stored comment as not yet sent to the server.
					chatcomment.setIssynchronized(0);
					try {
						// The shared database is opened just for this one save. If open or the
						// save throws, the trace is printed, the toast and finish are skipped, and
						// the screen stays open.
						GoggagaActivity.db.open();
						GoggagaActivity.db.savePostedChatComments(chatcomment);
						GoggagaActivity.db.close();
						Toast.makeText(AddCommentActivity.this,
								"Comment Saved.", Toast.LENGTH_SHORT).show();
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		});

	}

}
