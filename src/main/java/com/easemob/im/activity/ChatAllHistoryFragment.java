/*
 * Lists conversations for the history tab. refresh rebuilds the shared conversationList in place
 * from all stored conversations, drops the empty ones, sorts by last-message time and notifies
 * ConversationAdapter. The adapter draws each row from the conversation's last message and unread
 * count. Refresh runs once the adapter exists in onActivityCreated, again on resume while visible,
 * and whenever the fragment is shown. errorItem and errorText are set in onCreateView and are null
 * before it.
 */
package com.easemob.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.im.utils.SmileUtils;
import com.lannovik.school.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 会话历史: the signed-in user's conversations, newest first, each with the contact's name, the
 * last message and its unread count. A tap opens ChatActivity for that contact.
 */
public class ChatAllHistoryFragment extends Fragment {
	/** The connection-error bar; MainActivity shows and hides it. */
	public View errorItem;
	public TextView errorText;

	private ListView listView;
	private ConversationAdapter adapter;
	/**
	 * The adapter holds this same list, so refresh must change it in place. Assigning a new list
	 * would leave the adapter showing the old one.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_history, container, false);
		errorItem = view.findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		listView = (ListView) view.findViewById(R.id.list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ConversationAdapter(getActivity(), conversationList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// The conversation's user name is the chat name that ChatActivity reads from
				// "userId".
				intent.putExtra("userId", adapter.getItem(position).getUserName());
				intent.putExtra("chatType", 1);
				startActivity(intent);
			}
		});
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment is not refreshed on resume; onHiddenChanged refreshes it when it is
		// shown.
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** 刷新页面 */
	public void refresh() {
		// Returns early when called before onActivityCreated has built the adapter.
		if (adapter == null) {
			return;
		}
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter.notifyDataSetChanged();
	}

	/** Conversations that hold messages, the one with the newest message first. */
	private List<EMConversation> loadConversationsWithRecentChat() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Only conversations with messages are kept, since both the sort and each row read the
			// last message.
			if (conversation.getMsgCount() > 0) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts by time, newest first, without subtracting longs. With ta 200 and tb 100
				// the result is -1, so a comes first. Equal times keep their order because
				// Collections.sort is stable.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		return list;
	}

	private static class ConversationAdapter extends ArrayAdapter<EMConversation> {
		private final LayoutInflater inflater;
		/**
		 * Month-day hour:minute, the same form as in ChatActivity.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		ConversationAdapter(Context context, List<EMConversation> objects) {
			super(context, R.layout.row_chat_history, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView.findViewById(R.id.message);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);

			EMConversation conversation = getItem(position);
			EMMessage last = conversation.getLastMessage();
			name.setText(ChatActivity.getContactName(conversation.getUserName()));
			message.setText(SmileUtils.getSmiledText(getContext(), last.getBody().getMessage()),
					TextView.BufferType.SPANNABLE);
			time.setText(format.format(new Date(last.getMsgTime())));
			// A count of zero hides the badge. INVISIBLE keeps its space so the row's layout does
			// not shift.
			if (conversation.getUnreadMsgCount() > 0) {
				unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
				unread.setVisibility(View.VISIBLE);
			} else {
				unread.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
