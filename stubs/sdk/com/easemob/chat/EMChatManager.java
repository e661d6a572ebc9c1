// Stand-in for the chat SDK's manager (com.easemob.chat.EMChatManager): a plain in-process chat
// service. Login and logout succeed for any account and report on a background thread; conversations
// are kept per signed-in user; sendMessage stores the message as sent in the conversation with its
// receiver. receiveTextMessage, receiveAck and receiveVoiceCall do what the chat service does when a
// message, a read receipt or a voice call comes in: store and broadcast (ordered, as the app's
// receivers abort them), and for a message post the notification the app's options ask for.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final int NOTIFY_ID = 341;
    private static EMChatManager instance;

    private Context context;
    private EMChatOptions chatOptions = new EMChatOptions();
    private List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    /** signed-in user -> other user -> conversation */
    private Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    private String currentUser;
    private String currentUserNick;
    private boolean appInited;
    private List<Intent> heldBroadcasts = new ArrayList<Intent>();

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /** Called by EMChat.init: the service starts with no session, no messages and no listeners. */
    synchronized void init(Context context) {
        this.context = context;
        chatOptions = new EMChatOptions();
        connectionListeners.clear();
        conversations.clear();
        currentUser = null;
        currentUserNick = null;
        appInited = false;
        heldBroadcasts.clear();
    }

    /** Called by EMChat.setAppInited: sends the broadcasts held back until the app was ready. */
    void appInited() {
        List<Intent> held;
        synchronized (this) {
            appInited = true;
            held = new ArrayList<Intent>(heldBroadcasts);
            heldBroadcasts.clear();
        }
        for (Intent intent : held) {
            context.sendOrderedBroadcast(intent, null);
        }
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * The password is ignored here; the real chat service checks it with its server and reports a
     * wrong one through onError.
     */
    public void login(final String username, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (EMChatManager.this) {
                    currentUser = username;
                }
                callback.onSuccess();
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        }, "chat-login").start();
    }

    public void logout(final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (EMChatManager.this) {
                    currentUser = null;
                    currentUserNick = null;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, "chat-logout").start();
    }

    /** The signed-in user, null when signed out. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + context.getPackageName();
    }

    public String getAckMessageBroadcastAction() {
        return "easemob.ackmsg." + context.getPackageName();
    }

    public String getIncomingVoiceCallBroadcastAction() {
        return "easemob.incomingvoicecall.invite." + context.getPackageName();
    }

    /** The signed-in user's conversation with username; an empty one is made when there is none. */
    public synchronized EMConversation getConversation(String username) {
        Map<String, EMConversation> mine = conversations.get(currentUser);
        if (mine == null) {
            mine = new HashMap<String, EMConversation>();
            conversations.put(currentUser, mine);
        }
        EMConversation conversation = mine.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            mine.put(username, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversations, keyed by the other user. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> mine = conversations.get(currentUser);
        return mine == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(mine);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Stores the message as sent in the conversation with its receiver; callback may be null. */
    public void sendMessage(EMMessage message, final EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message, false);
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            }, "chat-send").start();
        }
    }

    /**
     * A text message from another user comes in for the signed-in user: it is stored unread, the
     * new-message broadcast goes out (extras msgid, from) and, if the options ask for it, a
     * notification is posted.
     */
    public EMMessage receiveTextMessage(String from, String text) {
        EMMessage message = new EMMessage(EMMessage.Direct.RECEIVE, from, getCurrentUser(),
                new TextMessageBody(text));
        getConversation(from).addMessage(message, true);
        Intent intent = new Intent(getNewMessageBroadcastAction());
        intent.putExtra("msgid", message.getMsgId());
        intent.putExtra("from", from);
        intent.putExtra("type", 1);
        boolean send;
        synchronized (this) {
            send = appInited;
            if (!send) {
                heldBroadcasts.add(intent);
            }
        }
        if (send) {
            context.sendOrderedBroadcast(intent, null);
        }
        if (chatOptions.notifyBySoundAndVibrate) {
            notifyNewMessage(message);
        }
        return message;
    }

    /** from has read the signed-in user's message msgId: the ack broadcast (extras msgid, from). */
    public void receiveAck(String from, String msgId) {
        Intent intent = new Intent(getAckMessageBroadcastAction());
        intent.putExtra("msgid", msgId);
        intent.putExtra("from", from);
        context.sendOrderedBroadcast(intent, null);
    }

    /** from calls the signed-in user: the incoming voice call broadcast (extra from). */
    public void receiveVoiceCall(String from) {
        Intent intent = new Intent(getIncomingVoiceCallBroadcastAction());
        intent.putExtra("from", from);
        intent.putExtra("type", "audio");
        context.sendBroadcast(intent);
    }

    /** The connection to the chat server is lost: each connection listener hears error on a background thread (-1014: the account signed in on another device). */
    public void disconnect(final int error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(error);
                }
            }
        }, "chat-disconnect").start();
    }

    private void notifyNewMessage(EMMessage message) {
        int fromUsers = 0;
        int messages = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            if (conversation.getUnreadMsgCount() > 0) {
                fromUsers++;
                messages += conversation.getUnreadMsgCount();
            }
        }
        OnMessageNotifyListener texts = chatOptions.messageNotifyListener;
        String ticker = null;
        String text = null;
        String title = null;
        int icon = 0;
        if (texts != null) {
            ticker = texts.onNewMessageNotify(message);
            text = texts.onLatestMessageNotify(message, fromUsers, messages);
            title = texts.onSetNotificationTitle(message);
            icon = texts.onSetSmallIcon(message);
        }
        if (text == null) {
            text = message.getFrom() + ": " + message.getBody().getMessage();
        }
        if (ticker == null) {
            ticker = text;
        }
        if (title == null) {
            title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_chat;
        }
        Intent click = null;
        if (chatOptions.notificationClickListener != null) {
            click = chatOptions.notificationClickListener.onNotificationClick(message);
        }
        if (click == null) {
            click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (click == null) {
            click = new Intent();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, click,
                PendingIntent.FLAG_UPDATE_CURRENT);
        int defaults = 0;
        if (chatOptions.noticeBySound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (chatOptions.noticedByVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(message.getMsgTime())
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, notification);
    }
}
