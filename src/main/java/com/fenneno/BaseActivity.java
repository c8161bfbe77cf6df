package com.fenneno;

import android.app.Activity;
import android.database.SQLException;
import android.os.Handler;
import android.util.Log;

import com.fenneno.Objects.Chat;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;
import com.fenneno.util.Synchronizer;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class BaseActivity extends Activity
{	 

	/**
	 * Built once per activity instance, using AppCache.userId as it stands when the instance is
	 * created.
	 */
	Synchronizer sync = new Synchronizer(AppCache.userId);
	
	Callback listen;
	
	public void startTimer(Callback listen) {
		 
		 this.listen = listen;

		//set a new Timer
		timer = new Timer();

		//initialize the TimerTask's job
		initializeTimerTask();

		//schedule the timer, after the first 5000ms the TimerTask will run every 7000ms
		timer.schedule(timerTask, 5000, 7000);
	}

	//we are going to use a handler to be able to run in our TimerTask
	final Handler handler = new Handler();
	/**
	 * Static, so every BaseActivity instance shares it; stoptimertask on any instance cancels
	 * whichever Timer was started last.
	 */
	static Timer timer;
	TimerTask timerTask;

	Timer getTimer(){
		return timer;
	}
	//method to stop timer
	public void stoptimertask() {
		if (getTimer() != null){
			getTimer().cancel();
			timer = null;
		}
	}

	public void initializeTimerTask() {

		timerTask = new TimerTask() {
			public void run() {

				// TimerTask runs on the Timer's own thread; the handler hops to the looper of the
				// thread that built this activity, and the work then moves to a fresh thread.
				handler.post(new Runnable() {
					public void run() {
						// fetch chats and sync comments off the UI thread
						new Thread(new Runnable(){

							@Override
							public void run() {
								Log.e("Base activity", "timer");

								// one run at a time: a run that outlasts the period would else
								// close the shared database under the next
								synchronized (BaseActivity.class) {
								saveChat();
								 try {
									sync.synchronizeChatComments();
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
							}}).start();	
					}
				});
			}
		};
	}

	public void saveChat(){

		try{

			FennenoServer server = new FennenoServer();
			// get all chats from server

			Vector serverChats = server.getChat();
			Log.e("new chat"," main chat list size"+serverChats.size());
			Vector newChat =  new Vector();
			GoggagaActivity.db.open();
			try {

			// An empty server list skips the loop, and nothing is saved or reported.
			for(int i =0 ;i <= serverChats.size()-1;i++){

				// now check local db to avoid saving repeated records
				Chat chat =  (Chat) serverChats.get(i);

				if(!GoggagaActivity.db.isTransAvail(chat.getTransID())){
					// its new add it to new list
					newChat.add(chat);
				}

				Log.e("new chat"," i=>"+i);
			}


			Log.e("new chat"," new list size  "+newChat.size());

			if(newChat.size() > 0){
				// reverse to preserve the order of chat, then save all new ones
				Collections.reverse(newChat);
				GoggagaActivity.db.saveChats(newChat);

				// Only fires when at least one new chat was saved, and it runs on the worker
				// thread, not the UI thread.
				listen.onUpdate(true);

			}  
			} finally {
				GoggagaActivity.db.close();
			}

		}

		catch(SQLException se)
		{
			se.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}  

	}

}
