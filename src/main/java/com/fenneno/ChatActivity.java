/*
 * Lists chats from GoggagaActivity.db, and a header shows the unread count and the total. The
 * header reads "New (2)  Total: 5" for 2 unread of 5, or " Total: 5" when none are unread. Rows
 * whose isRead is "0" are drawn red and bold. Checkboxes flag rows in memory, and the delete
 * button removes every flagged chat and then reloads. Tapping a row opens ChatDetailActivity with
 * that chat's fields. onCreate and onResume both replace chatList and refresh the adapter, which
 * reads the field directly.
 */
package com.fenneno;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneno.Objects.Chat;
import com.fenneno.util.AppCache;

import java.util.Vector;

public class ChatActivity extends BaseActivity implements Callback {

	private ListView listvw_chat;
	private ChatListAdapter chatAdapter;
	/**
	 * ChatListAdapter reads this field on every call instead of keeping a copy, so assigning a new
	 * list and calling notifyDataSetChanged is enough to redraw. Check flags exist only in these
	 * Chat objects, and reloading replaces them with whatever getChat() returns.
	 */
	private Vector<Chat> chatList = new Vector();
	private LayoutInflater inflater;
	TextView msgTV;
	private int tcount;
	ImageButton deleteIB;
	private ProgressDialog dialog;
	AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);

		// An empty AppCache.userId hides the top bar and skips startTimer. Otherwise this activity
		// is passed as the Callback, whose onUpdate is defined below.
		if (AppCache.userId.contentEquals("")) {
			RelativeLayout topRL = (RelativeLayout) findViewById(R.id.topRL);
			topRL.setVisibility(View.GONE);

		} else {
			startTimer(this);
		}

		// Font sizing covers the content views here; list rows apply MyFontHandler.fontSize
		// themselves in getView.
		ViewGroup vgg = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);
		MyFontHandler.setTextSizeForViewGroup(vgg);
		listvw_chat = (ListView) findViewById(R.id.listvw_chat);
		msgTV = (TextView) findViewById(R.id.msgTV);
		deleteIB = (ImageButton) findViewById(R.id.deleteIB);
		inflater = getLayoutInflater();
		// The list and unread count are read between open() and close(). The adapter is created
		// only after the first load succeeds.
		try {
			GoggagaActivity.db.open();
			chatList = GoggagaActivity.db.getChat();
			int unread = GoggagaActivity.db.getUnreadMsg();
			if (unread != 0) {
				msgTV.setText("New (" + unread + ")  Total: " + chatList.size());
			} else {
				msgTV.setText(" Total: " + chatList.size());

			}
			GoggagaActivity.db.close();
			chatAdapter = new ChatListAdapter();
			listvw_chat.setAdapter(chatAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		deleteIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					GoggagaActivity.db.open();
					// Each checked chat is deleted by its transID. The list and header are then
					// rebuilt from getChat() and getUnreadMsg() before close(), so the counts
					// match what remains.
					for (Chat chat : chatList) {
						if (chat.getIsCheck()) {
							GoggagaActivity.db.deleteChat(chat.getTransID());
						}
					}
					chatList = GoggagaActivity.db.getChat();
					int unread = GoggagaActivity.db.getUnreadMsg();
					if (unread != 0) {
						msgTV.setText("New (" + unread + ")  Total: "
								+ chatList.size());
					} else {
						msgTV.setText(" Total: " + chatList.size());
					}
					GoggagaActivity.db.close();
					chatAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listvw_chat.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keeps the list's total item count from each scroll callback.
				tcount = totalItemCount;

			}
		});

	}

	@Override
	protected void onResume() {
		// Reloading on every resume picks up changes made elsewhere, such as updateRead in
		// ChatDetailActivity, so a chat just opened loses its unread styling here.
		try {
			GoggagaActivity.db.open();
			chatList = GoggagaActivity.db.getChat();
			int unread = GoggagaActivity.db.getUnreadMsg();
			if (unread != 0) {
				msgTV.setText("New (" + unread + ")  Total: " + chatList.size());
			} else {
				msgTV.setText(" Total: " + chatList.size());

			}
			GoggagaActivity.db.close();
			chatAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	private class ChatListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView shows nothing instead of failing.
			return chatList != null ? chatList.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Its child views are
			// looked up once and kept in a ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_chatlist, null,
						false);
				holder = new ViewHolder();
				holder.txtvw_chatheading = (TextView) convertView
						.findViewById(R.id.txtvw_chatheading);
				holder.txtvw_chatdate = (TextView) convertView
						.findViewById(R.id.txtvw_chatdate);
				holder.txtvw_chatdesc = (TextView) convertView
						.findViewById(R.id.txtvw_chatdesc);
				holder.isCheck = (CheckBox) convertView
						.findViewById(R.id.isCheck);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtvw_chatheading.setText(chatList.get(position)
					.getFirstName());
			holder.txtvw_chatdate.setText(chatList.get(position).getDate());
			holder.txtvw_chatdesc.setText(chatList.get(position).getDetails());
			holder.txtvw_chatheading.setTextSize(MyFontHandler.fontSize);
			holder.txtvw_chatdate.setTextSize(MyFontHandler.fontSize);
			holder.txtvw_chatdesc.setTextSize(MyFontHandler.fontSize);

			// Both branches set every typeface and colour, so a recycled row never keeps styling
			// from the chat it showed before.
			if (chatList.get(position).getIsRead().contentEquals("0")) {
				holder.txtvw_chatdesc.setTypeface(Typeface.DEFAULT_BOLD);
				holder.txtvw_chatdate.setTypeface(Typeface.DEFAULT_BOLD);
				holder.txtvw_chatdesc.setTextColor(Color.RED);
				holder.txtvw_chatdate.setTextColor(Color.RED);
				holder.txtvw_chatheading.setTextColor(Color.RED);
			} else {
				holder.txtvw_chatdesc.setTypeface(Typeface.DEFAULT);
				holder.txtvw_chatdate.setTypeface(Typeface.DEFAULT);
				holder.txtvw_chatdesc.setTextColor(Color.BLACK);
				holder.txtvw_chatdate.setTextColor(Color.BLACK);
				holder.txtvw_chatheading.setTextColor(Color.BLACK);

			}
			Log.e("check", chatList.get(position).getFirstName() + "  "
					+ chatList.get(position).getIsCheck());
			// The listener is replaced on each bind so a recycled checkbox writes to its current
			// position. Because it is attached before setChecked below, that call fires it once
			// with the value already stored.
			holder.isCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// A fresh Chat copies every field plus the new check state and
							// replaces the element at this position. The delete handler reads
							// getIsCheck() from these elements.
							Chat chat = new Chat();
							chat.setCheck(isChecked);
							chat.setDate(chatList.get(position).getDate());
							chat.setDetails(chatList.get(position).getDetails());
							chat.setFirstName(chatList.get(position)
									.getFirstName());
							chat.setFruerID(chatList.get(position).getFruerID());
							chat.setIsread(chatList.get(position).getIsRead());
							chat.setTransID(chatList.get(position).getTransID());
							chat.setTransType(chatList.get(position)
									.getTransType());

							chatList.setElementAt(chat, position);
						}
					});
			if (chatList.get(position).getIsCheck()) {
				holder.isCheck.setChecked(true);
			} else
				holder.isCheck.setChecked(false);
			// The extras "name", "detail", "date", "id", "type" and "frid" are the keys
			// ChatDetailActivity reads in onCreate.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatActivity.this,
							ChatDetailActivity.class);
					intent.putExtra("name",
							chatList.get(position).getFirstName());
					intent.putExtra("detail", chatList.get(position)
							.getDetails());
					intent.putExtra("date", chatList.get(position).getDate());
					intent.putExtra("id", chatList.get(position).getTransID());
					intent.putExtra("type",
							chatList.get(position).getTransType());
					intent.putExtra("frid", chatList.get(position).getFruerID());

					startActivity(intent);

				}
			});

			return convertView;
		}
	}

	/**
	 * Holds a row's four child views so getView avoids repeated findViewById calls on recycled
	 * rows.
	 */
	static class ViewHolder {
		TextView txtvw_chatheading;
		TextView txtvw_chatdate;
		TextView txtvw_chatdesc;
		CheckBox isCheck;
	}

	/**
	 * The result is ignored, and each update starts a fresh ChatActivity.
	 */
	@Override
	public void onUpdate(Boolean result) {
		try {
			startActivity(new Intent(this, ChatActivity.class));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
