/*
 * Shows one chat and its comments. The header comes from intent extras set by ChatActivity, and
 * the comments are read from GoggagaActivity.db by the chat's id and type. Opening the screen
 * calls updateRead(id), and the add button passes id, type and frid to AddCommentActivity. When
 * the activity restarts, a background thread fetches the comments from FennenoServer and replaces
 * the stored ones for this chat. It then re-reads them and swaps in a new adapter on the UI
 * thread.
 */
package com.fenneno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneno.Objects.ChatComments;
import com.fenneno.util.FennenoServer;

import java.util.Vector;

public class ChatDetailActivity extends Activity {

	/**
	 * Assigned only on the UI thread, in onCreate and in the onRestart callback. MyAdapter reads
	 * it directly.
	 */
	private Vector<ChatComments> commentsList;
	private LayoutInflater inflater;
	private ListView listvw;
	private Button btn_addcomment;
	private String frid;
	private String type;
	private String id;
	private TextView tv_nocomments;
	private ProgressDialog dialog;

	@Override
	protected void onRestart() {
		super.onRestart();

		// onRestart runs when this stopped activity comes back to the front, for example after
		// AddCommentActivity. The progress dialog is cancelled on both the success and the failure
		// path.
		try {
			dialog = ProgressDialog.show(ChatDetailActivity.this, "Loading",
					"Please wait...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					FennenoServer server = new FennenoServer();
					try {
						// The stored comments for this id and type are deleted before the server
						// list is saved, so the store holds only the fetched set. They are then
						// read back through getChatComments.
						Vector<ChatComments> chatComments = server
								.getChatComments(id, type);
						GoggagaActivity.db.open();
						GoggagaActivity.db
								.deleteChatCommentsForOneChat(id, type);
						GoggagaActivity.db.saveChatComments(chatComments);
						GoggagaActivity.db.close();
						GoggagaActivity.db.open();
						final Vector<ChatComments> fresh = GoggagaActivity.db
								.getChatComments(id, type);
						GoggagaActivity.db.close();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.cancel();

								// the list changes here, on the UI thread, with its new adapter
								commentsList = fresh;
								listvw.setAdapter(new MyAdapter());
								// A null or empty list shows the "no comments" text; any other
								// list hides it.
								if (commentsList == null
										|| (commentsList != null && commentsList
												.size() == 0))
									tv_nocomments
											.setVisibility(View.VISIBLE);
								else
									tv_nocomments
											.setVisibility(View.GONE);

							}
						});
					} catch (Exception e) {
						// On failure only the dialog is cancelled, and the list keeps its earlier
						// contents.
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.cancel();
							}
						});
					}

				}
			}).start();
		}

		catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_detail);
		ViewGroup vgg = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);
		MyFontHandler.setTextSizeForViewGroup(vgg);
		// These keys match the extras ChatActivity puts on a row click.
		frid = getIntent().getStringExtra("frid");
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		listvw = (ListView) findViewById(R.id.listvw_comments);
		try {
			// Marks this chat read before anything is shown, so ChatActivity's onResume draws it
			// without the unread styling.
			GoggagaActivity.db.open();
			GoggagaActivity.db.updateRead(id);
			GoggagaActivity.db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		inflater = getLayoutInflater();
		btn_addcomment = (Button) findViewById(R.id.btn_addcomment);
		btn_addcomment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatDetailActivity.this,
						AddCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				intent.putExtra("frid", frid);

				startActivity(intent);
			}
		});
		tv_nocomments = (TextView) findViewById(R.id.txtvw_nocomments);
		tv_nocomments.setVisibility(View.GONE);
		String name = getIntent().getStringExtra("name");
		String detail = getIntent().getStringExtra("detail");
		String date = getIntent().getStringExtra("date");
		TextView tv_name = (TextView) findViewById(R.id.txtvw_clientname);
		tv_name.setText("Client Name:   " + name);
		tv_name = (TextView) findViewById(R.id.txtvw_detail);
		tv_name.setText("Details:   " + detail);
		tv_name = (TextView) findViewById(R.id.txtvw_date);
		tv_name.setText("Date:   " + date);
		try {
			GoggagaActivity.db.open();
			commentsList = GoggagaActivity.db.getChatComments(id, type);
			GoggagaActivity.db.close();
			listvw.setAdapter(new MyAdapter());
			// Only the empty case is handled here, because tv_nocomments was already hidden above.
			if (commentsList == null
					|| (commentsList != null && commentsList.size() == 0))
				tv_nocomments.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentsList != null ? commentsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row. The text is "<user>. <lastmodified>:<comment>".
			View row = null;
			row = inflater.inflate(R.layout.row_chatcomments, null);
			((TextView) row.findViewById(R.id.txtvw_chatcoment))
					.setText(commentsList.get(position).getUsername() + ". "
							+ commentsList.get(position).getLastmodified() + ":"
							+ commentsList.get(position).getComment());
			return row;

		}
	}
}
