/*
 * Runs a full sync from a button. A background thread logs in to the server, keeps the user id in
 * AppCache, and then synchronizes each kind of data in a fixed order through one Synchronizer.
 * Progress messages go through changeProgress, which only logs.
 */
package com.fenneno;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextSwitcher;

import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;
import com.fenneno.util.Synchronizer;

public class SynchronizeScreen extends BaseActivity{

	Button sync;
	
	TextSwitcher switcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronize_screen);
		MyFontHandler.setTextSizeForViewGroup((ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content));
		// Sync button; its current text is what changeProgress logs.
		sync = (Button)findViewById(R.id.sync);
		switcher = (TextSwitcher)findViewById(R.id.textSwitcher);
		
	}
	
	// progress text is not shown; only the button text is logged
	private void changeProgress(final String displayText) {
		System.out.println("BTN TEXT:::" + sync.getText());
	}
	
	/**
	 * Returns false only when login yields an empty user id. An exception in any step is printed,
	 * skips every step after it and still returns true. stoptimertask, inherited from
	 * BaseActivity, runs first.
	 */
	private boolean synchronizeAll() {
		try {
			stoptimertask();
			changeProgress("Logging in...");
			FennenoServer server = new FennenoServer();	
			AppCache.userId = server.login("someone@mail.example", "PASSWORD_PLACEHOLDER");
			if(AppCache.userId.compareTo("") == 0) {
				changeProgress("Invalid username/password");
				return false;
			}
			
			// One Synchronizer bound to the logged-in user id serves every step below.
			Synchronizer synchronizer = new Synchronizer(AppCache.userId);
			//Synchronize all categories, expenses, revenues, friends, clients, and prospects
			//synchronize expense categories
			changeProgress("Synchronizing expense categories");
			synchronizer.synchronizeExpenseCategories();
			System.out.println("ExpenseCategories_Synchrinozed..!!");
			
			//synchronize revenue categories
			changeProgress("Synchronizing revenue categories");
			synchronizer.synchronizeRevenueCategories();
			System.out.println("RevenueCategories_Synchrinozed..!!");
			
			//synchronize expenses
			changeProgress("Synchronizing expenses");
			synchronizer.synchronizeExpenses();
			System.out.println("Expenses_Synchrinozed..!!");
			
			//synchronize revenues
			changeProgress("Synchronizing revenues");
			synchronizer.synchronizeRevenues();
			System.out.println("Revenues_Synchrinozed..!!");
	
			changeProgress("Synchronizing friends");
			synchronizer.synchronizeFriends();
			
			changeProgress("Synchronizing clients");
			synchronizer.synchronizeClients();
			System.out.println("Clients_Synchrinozed..!!");
			
			changeProgress("Synchronizing propects");
			synchronizer.synchronizeProspects();
			System.out.println("Prospects_Synchrinozed..!!");
		
			changeProgress("Synchronized successfully");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Network work runs off the UI thread, and the returned flag is ignored.
	 */
	public void syncBtnHandler(View v){
		try{
		// The try covers only creating and starting the thread; exceptions thrown inside
		// synchronizeAll are caught there.
		new Thread() {
			public void run() {
				synchronizeAll();
			}
		}.start();
		}catch(Exception e){
		e.printStackTrace();
		}
	}
	
	
}
