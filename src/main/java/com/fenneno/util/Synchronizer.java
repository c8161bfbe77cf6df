package com.fenneno.util;

import android.util.Log;

import com.fenneno.GoggagaActivity;
import com.fenneno.Objects.Chat;
import com.fenneno.Objects.ChatComments;
import com.fenneno.Objects.Client;
import com.fenneno.Objects.Expense;
import com.fenneno.Objects.Prospects;
import com.fenneno.Objects.Revenue;
import com.fenneno.db.MyDBAdapter;

import java.util.Collections;
import java.util.Vector;

/**
 * Each method opens GoggagaActivity.db itself and closes it on normal return.
 */
public class Synchronizer {

	private String userId;

	public Synchronizer(String userId) {
		this.userId = userId;
		Log.e("new chat", " user id" + AppCache.userId);
	}

	public void synchronizeExpenses() throws Exception
	{
		// Post every unsynchronized local expense to the server
		// and mark it as synchronized
		FennenoServer server=new FennenoServer();
		GoggagaActivity.db.open();
		Vector unsynchronizedExpenses=GoggagaActivity.db.getUnSynchronizedExpenses("expense", MyDBAdapter.expenseCols);
		
		
		try{
			for (int counter = 0; counter < unsynchronizedExpenses.size(); 
					counter++)
			{
				Expense expense=(Expense)unsynchronizedExpenses.elementAt(counter);
				// An expense is marked only after its post returns. The first failure ends the
				// loop, so it and all later expenses stay unsynchronized for the next run.
				server.postExpense(expense);
				GoggagaActivity.db.markExpenseAsSynchronized(expense);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			GoggagaActivity.db.close();
		}
		
		
		GoggagaActivity.db.close();
		
	}
	
	public void synchronizeRevenues() throws Exception
	{
		FennenoServer server=new FennenoServer();
		GoggagaActivity.db.open();
		Vector unsynchronizedRevenues=GoggagaActivity.db.getUnSynchronizedRevenues("revenue", MyDBAdapter.revenueCols);
		
		
		try{
			for (int counter = 0; counter < unsynchronizedRevenues.size(); 
					counter++)
			{
				Revenue revenue=(Revenue)unsynchronizedRevenues.elementAt(counter);
				server.postRevenue(revenue);
				GoggagaActivity.db.markRevenueAsSynchronized(revenue);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			GoggagaActivity.db.close();
		}
		
		
		GoggagaActivity.db.close();
	
	}
	public void synchronizePostedComment() throws Exception
	{
		FennenoServer server=new FennenoServer();
		GoggagaActivity.db.open();
		Vector<ChatComments> unsynchronizedComments=GoggagaActivity.db.getUnSynchronizedPostedChat("postedchatcomments", 
				MyDBAdapter.chatCommentsCols);
		
		
		try{
			for (int counter = 0; counter < unsynchronizedComments.size(); 
					counter++)
			{
				ChatComments comments=unsynchronizedComments.elementAt(counter);
				server.postChatComment(comments);
				// A comment is marked only after its post returns. The first failure ends the
				// loop, so it and all later comments stay for the next run.
				GoggagaActivity.db.markPostedChatAsSynchronized(comments);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			GoggagaActivity.db.close();
		}
		
		
		GoggagaActivity.db.close();
	
	}
	

	public void synchronizeFriends() throws Exception {
		// delete and recreate friends from the server
		FennenoServer server = new FennenoServer();
		// The fetch runs before the delete, so a failed fetch leaves the stored friends in place.
		Vector friends = server.getFriendsList(userId);
		
		GoggagaActivity.db.open();
		GoggagaActivity.db.deleteFriends();
		GoggagaActivity.db.saveFriends(friends);
		GoggagaActivity.db.close();

	}

	
	public void synchronizeClients() throws Exception
	{
		//Step 1: mark all locally added clients as having clientId =0
		//Step 2: post all the unsynchronized clients and mark them as synchronized
		//Step 3: retrieve all the clients from the server, truncate the
		//current table and save them all over again
		FennenoServer server=new FennenoServer();
		
		GoggagaActivity.db.open();
		try {
		
		Vector unsynchronizedClients=GoggagaActivity.db.getUnsynchronizedClients();
		int i=0;
		for (i=0;i<unsynchronizedClients.size();i++)
		{
			Client client=(Client)unsynchronizedClients.elementAt(i);
			
			if (client.localAdded.equalsIgnoreCase("1"))
			{
				client.clientId="0";
			}
			server.postClient(client);
			GoggagaActivity.db.markClientAsSynchronized(client);
		}
		
		// The local table is replaced only after every pending client has been posted. Deleting
		// first would discard clients the server has not received.
		Vector clients=server.getClients(AppCache.userId);
		GoggagaActivity.db.deleteClients();
		GoggagaActivity.db.saveClients(clients);
		} finally {
			GoggagaActivity.db.close();
		}
	}
	
	// Synchronize prospects from the server
	public Vector synchronizeProspects() throws Exception {
		// post unsynchronized prospects, then delete and recreate prospects from the server
		FennenoServer server = new FennenoServer();
		GoggagaActivity.db.open();
		Vector postProspects = GoggagaActivity.db.getUnsynchronizedProspects();
		// The database stays closed during the network posts. Posted prospects are never marked
		// here; the local table is rebuilt from the server afterwards.
		GoggagaActivity.db.close();
		
		int i=0;
		for (i=0;i<postProspects.size();i++)
		{
			server.postProspect((Prospects)postProspects.elementAt(i));  
		}
		
		
		
		// If a post or this fetch throws, the method exits before the delete, so local prospects
		// stay unchanged.
		Vector prospects = server.getProspects(userId);
		GoggagaActivity.db.open();
		GoggagaActivity.db.deleteProspects();
		GoggagaActivity.db.saveProspects(prospects);
		GoggagaActivity.db.close();
		return prospects;

	}


	// Synchronize revenue categories with the server
	public Vector synchronizeRevenueCategories() throws Exception {
		// fetch the revenue categories from the server; getRevenueSources replaces the local ones
		// only once the fetch has come, so a failed fetch leaves them in place
		FennenoServer server = new FennenoServer();
		server.getRevenueSources(userId);

		return null;
	}

	// Synchronize expense categories with the server

	public Vector synchronizeExpenseCategories() throws Exception {
		// delete and recreate Expense categories from the server
		FennenoServer server = new FennenoServer();
		Vector categories = server.getExpenseCategories();
		GoggagaActivity.db.open();
		// Cleared only after fetching, so a failed fetch leaves the stored expense categories.
		GoggagaActivity.db.deleteTable("expenseCategories");
		GoggagaActivity.db.close();
		GoggagaActivity.db.open();
		GoggagaActivity.db.deleteExpenseCategories();
		GoggagaActivity.db.saveExpenseCategories(categories);
		GoggagaActivity.db.close();
		return categories;

	}

	public Vector getFriends() {
		return null;
	}

	
	
	public Vector synchronizeChat() throws Exception {
		FennenoServer server = new FennenoServer();
		Vector serverChats = server.getChat();

		GoggagaActivity.db.open();
		
		// keep only chats whose transaction is not stored locally yet
		Vector newChats = new Vector();
		for (int i = 0; i <= serverChats.size() - 1; i++) {
			Chat chat = (Chat) serverChats.get(i);
		   // Chats are deduplicated by transaction id. The full server list is returned, including
		   // chats already stored.
		   if(!GoggagaActivity.db.isTransAvail(chat.getTransID()))
			{   
				newChats.add(chat);
			}
			Log.e("Synced chat", " i=>" + i);
		}
		Log.e("new chat", " new list size  " + newChats.size());

		if (newChats.size() > 0) {
			// New chats are saved in the reverse of the server's order.
			Collections.reverse(newChats);
			GoggagaActivity.db.saveChats(newChats);
		}
	    GoggagaActivity.db.close();
		return serverChats;
	}
	

	public void synchronizeChatComments() throws Exception {
		
		GoggagaActivity.db.open();

		// Comments are cleared before anything is fetched. If reading the chats fails, they stay
		// empty.
		GoggagaActivity.db.deleteTable("chatcomments");
		GoggagaActivity.db.close();
		/*
		 * synchronize chat comments from the server: delete and recreate chat
		 * comments from the server
		 */

		Vector<Chat> chats = null;

		try {
			GoggagaActivity.db.open();
			chats = GoggagaActivity.db.getChat();
			GoggagaActivity.db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (chats != null) {
			GoggagaActivity.db.open();
			GoggagaActivity.db.deleteChatComments();
			GoggagaActivity.db.close();
			for (int i = 0; i < chats.size(); i++) {
				FennenoServer server = new FennenoServer();
				// Makes one server request per locally stored chat.
				Vector<ChatComments> comments = server.getChatComments(chats
						.get(i).getTransID(), chats.get(i).getTransType());
				
				GoggagaActivity.db.open();
				GoggagaActivity.db.saveChatComments(comments);
				GoggagaActivity.db.close();
				

			}
		
		}

	}
}
