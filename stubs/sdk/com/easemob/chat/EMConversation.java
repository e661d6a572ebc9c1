// Stand-in for the chat SDK's conversation (com.easemob.chat.EMConversation): the messages the
// signed-in user exchanged with one other user, oldest first, and how many of them are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation(String username) {
        this.username = username;
    }

    /** The other user. */
    public String getUserName() {
        return username;
    }

    synchronized void addMessage(EMMessage message, boolean unread) {
        messages.add(message);
        if (unread) {
            unreadMsgCount++;
        }
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /** Marks every message in the conversation read. */
    public synchronized void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }
}
