/*
 * Shows one conversation as a list and sends text into it. onCreate reads the contact's chat name,
 * loads that conversation, marks it read and binds MessageAdapter. The adapter's refresh re-reads
 * the whole message list from the conversation and scrolls to the end, and both sending and the
 * receiver call it. The new-message receiver is registered in onCreate and removed in onDestroy;
 * while registered it takes over messages from this contact. getContactName is also used by the
 * history list and the call receiver to turn chat names into display names.
 */
package com.easemob.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.im.utils.SmileUtils;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.domain.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面: the messages with one contact (extras userId, chatType 1), a text box and a send
 * button. Opening it marks the conversation read.
 */
public class ChatActivity extends LannovikHttpActivity implements View.OnClickListener {
	/**
	 * The chat user name from the "userId" extra. It picks the conversation and filters incoming
	 * broadcasts.
	 */
	private String toChatUsername;
	private EMConversation conversation;
	private ListView listView;
	private EditText mEditTextContent;
	private MessageAdapter adapter;
	private NewMessageBroadcastReceiver receiver;

	/** The contact's name from the app's contact lists, else the chat user name. */
	public static String getContactName(String username) {
		// Falls back to the chat name itself when the application has no record under it, so a
		// caller always gets some text to show.
		User user = LannovikApplication.getInstance().getUser(username);
		return user != null ? user.getName() : username;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.name)).setText(getContactName(toChatUsername));
		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		Button buttonSend = (Button) findViewById(R.id.btn_send);
		buttonSend.setOnClickListener(this);

		// Must be set before adapter.refresh below, which reads the conversation.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		adapter.refresh();

		// 收到这个联系人的消息时直接显示在这里，不再算作未读
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// The priority sets this receiver's place in the ordered broadcast. abortBroadcast in the
		// receiver then keeps later, lower-priority receivers from seeing this contact's message.
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			sendText(mEditTextContent.getText().toString());
		}
	}

	/** 发送文本消息 */
	private void sendText(String content) {
		// Blank or all-space input sends nothing and leaves the box as it is. Other text is sent
		// untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		// No callback is passed, so the list is refreshed at once from the conversation rather
		// than on delivery.
		EMChatManager.getInstance().sendMessage(message, null);
		adapter.refresh();
		mEditTextContent.setText("");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages from other contacts pass on to other receivers untouched.
			if (!toChatUsername.equals(intent.getStringExtra("from"))) {
				return;
			}
			conversation.resetUnreadMsgCount();
			adapter.refresh();
			abortBroadcast();
		}
	}

	private class MessageAdapter extends BaseAdapter {
		/**
		 * Shown as month-day hour:minute, e.g. "03-07 14:05".
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		void refresh() {
			// Replaces the list with the conversation's current one instead of appending to it, so
			// a refresh after a send or a receive picks up every new message.
			messages = conversation.getAllMessages();
			notifyDataSetChanged();
			// Scrolls to the newest row.
			listView.setSelection(messages.size() - 1);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two types, 0 for sent and 1 for received, so the list only hands getView a recycled
			// row of the same layout.
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			// A recycled row already has the right layout because of the view types above.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						message.direct == EMMessage.Direct.SEND ? R.layout.row_sent_message
								: R.layout.row_received_message, parent, false);
			}
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// SPANNABLE keeps the emoji ImageSpans that SmileUtils puts in.
			content.setText(SmileUtils.getSmiledText(ChatActivity.this, message.getBody().getMessage()),
					TextView.BufferType.SPANNABLE);
			timestamp.setText(format.format(new Date(message.getMsgTime())));
			return convertView;
		}
	}
}
