/*
 * Screen that logs a user in and then runs a fixed sequence of Synchronizer steps, showing
 * progress in a fading TextSwitcher. onCreate fills the two fields from stored credentials and
 * builds the progress handler. The sync button checks the network and runs synchronizeAll on a new
 * background thread. That thread reports each stage by writing the shared static statusMessage and
 * sending an empty message, and the handler on the UI thread shows whatever text is current when
 * it runs. On success the credentials are saved and GoggagaActivity replaces this screen.
 */
package com.fenneno;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;
import com.fenneno.util.Synchronizer;

public class SynchronizeScreenActivity extends BaseActivity implements
		ViewSwitcher.ViewFactory {

	EditText user, pass;

	TextView status;
	TextSwitcher switcher;
	/**
	 * Static, so each onCreate replaces it with a handler bound to the newest instance's switcher.
	 */
	private static Handler mProgressHandler;
	/**
	 * Written by the sync thread and read by the handler later. If two changeProgress calls come
	 * close together, both messages may show only the later text.
	 */
	private static String statusMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.synchronize_screen);

		// Walks the inflated content root, so it must come after setContentView.
		MyFontHandler.setTextSizeForViewGroup((ViewGroup) getWindow()
				.getDecorView().findViewById(android.R.id.content));

		status = (TextView) this.findViewById(R.id.statusTV1);

		switcher = (TextSwitcher) findViewById(R.id.textSwitcher1);

		// Set the ViewFactory of the TextSwitcher that will create TextView
		// object when asked
		switcher.setFactory(this);

		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);

		// Set the In and Out animations
		switcher.setInAnimation(fadeIn);
		switcher.setOutAnimation(fadeOut);

		// loadCredentials runs between open and close; the two fields below are then filled from
		// AppCache.credentials.
		GoggagaActivity.db.open();
		GoggagaActivity.db.loadCredentials();
		GoggagaActivity.db.close();

		user = (EditText) findViewById(R.id.user1);
		pass = (EditText) findViewById(R.id.pass1);
		user.setText(AppCache.credentials.getUsername());
		pass.setText(AppCache.credentials.getPassword());

		// Shows the current status message on the UI thread
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.i("GOGA", statusMessage+"");
				switcher.setCurrentText(statusMessage);
				switcher.setText(statusMessage);
			}
		};
	}

	/**
	 * Runs on the sync thread. It only stores the text and signals the handler, so it never
	 * touches views itself.
	 */
	private void changeProgress(String statusText) {
		statusMessage = statusText;
		mProgressHandler.sendEmptyMessage(0);
	}

	private boolean synchronizeAll() {
		try {

			stoptimertask();

			changeProgress("Logging in...");

			FennenoServer server = new FennenoServer();
			// An empty id counts as a failed login. A null return would throw at compareTo and end
			// up in the catch as "Synchronization failed".
			String userId = server.login(user.getText().toString(), pass
					.getText().toString());

			// show invalid username/password
			if (userId.compareTo("") == 0) {
				changeProgress("Invalid username/password");
				return false;
			}

			// store the user id returned by the login
			AppCache.userId = userId;

			// The id, cached image and name are committed before any sync step, so they stay saved
			// even if a later step throws.
			SharedPreferences prefs = getSharedPreferences("fenneno_userid",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("userid", userId);
			edit.putString("image", AppCache.profileImage);
			edit.putString("login_name", AppCache.name);
			edit.commit();

			// Create synchronizer object
			Synchronizer synchronizer = new Synchronizer(userId);

			// Synchronize expenseCategories
			changeProgress("Synchronizing expense categories");

			// Steps run in this fixed order. An exception at any step skips every later step, the
			// credential save and the screen change, and the status reads that it failed.
			synchronizer.synchronizeExpenseCategories();
			System.out.println("ExpenseCategories_Synchrinozed..!!");
			// Synchronize revenueCategories
			changeProgress("Synchronizing revenue categories");

			synchronizer.synchronizeRevenueCategories();
			System.out.println("RevenueCategories_Synchrinozed..!!");

			// Synchronize expenses
			changeProgress("Synchronizing expenses");

			synchronizer.synchronizeExpenses();
			System.out.println("Expenses_Synchrinozed..!!");

			// Synchronize revenues
			changeProgress("Synchronizing revenues");

			synchronizer.synchronizeRevenues();
			System.out.println("Revenues_Synchrinozed..!!");

			// Synchronize friends
			changeProgress("Synchronizing friends");

			synchronizer.synchronizeFriends();
			System.out.println("Friends_Synchrinozed..!!");

			// Synchronize clients
			changeProgress("Synchronizing clients");

			synchronizer.synchronizeClients();
			System.out.println("Clients_Synchrinozed..!!");

			// Synchronize prospects
			changeProgress("Synchronizing propects");

			synchronizer.synchronizeProspects();
			System.out.println("Prospects_Synchrinozed..!!");
			
			// Synchronize posted chat comments
			changeProgress("Synchronizing posted chat comments");

			synchronizer.synchronizePostedComment();
			System.out.println("posted Chats_comments Synchrinozed..!!");

			// Synchronize chats
			changeProgress("Synchronizing chats");

			synchronizer.synchronizeChat();
			System.out.println("Chats_Synchrinozed..!!");

			changeProgress("Synchronizing chat comments");
			
			synchronizer.synchronizeChatComments();
			System.out.println("Chats_comments Synchrinozed..!!");

			changeProgress("Synchronized successfully");

			// Save credentials for future access
			GoggagaActivity.db.open();
			GoggagaActivity.db.saveCredentials(user.getText().toString(), pass
					.getText().toString());
			GoggagaActivity.db.close();

			GoggagaActivity.loadProfileImage();
			
			// Both branches open GoggagaActivity and finish this screen. The first-run branch also
			// writes IsfirstTime as false; it reads as true when absent.
			if (prefs.getBoolean("IsfirstTime", true)) {
				SharedPreferences.Editor feditor = prefs.edit();
				feditor.putBoolean("IsfirstTime", false);
				feditor.commit();
				startActivity(new Intent(SynchronizeScreenActivity.this,
						GoggagaActivity.class));
				finish();
			} else {
				startActivity(new Intent(SynchronizeScreenActivity.this,
						GoggagaActivity.class));
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			changeProgress("Synchronization failed");
		}

		// Also reached after a caught failure, so only the invalid-login path returns false.
		// syncBtnHandler does not read the result.
		return true;
	}

	/**
	 * The sync runs on a new Thread so the login and network calls stay off the UI thread. Each
	 * tap starts another thread.
	 */
	public void syncBtnHandler(View v) {
		if (Utils.isNetworkOn(this)) {
			new Thread() {
				public void run() {
					synchronizeAll();
				}
			}.start();
		} else {
			showBuilder(SynchronizeScreenActivity.this, "Internet Error",
					"Please check your Internet Connection");
		}

	}

	/**
	 * The TextSwitcher calls this for each of its views, so both get black size-15 text anchored
	 * top-centre.
	 */
	public View makeView() {
		TextView t = new TextView(this);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		t.setTextSize(15);
		t.setTextColor(Color.BLACK);
		return t;
	}

	/**
	 * Shows a dialog whose single OK button only dismisses it; used here when no network is found.
	 */
	public void showBuilder(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
