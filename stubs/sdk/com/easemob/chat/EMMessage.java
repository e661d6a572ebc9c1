// Stand-in for the chat SDK's message (com.easemob.chat.EMMessage): a text message between two
// users, sent or received, with its id, time and acknowledgement.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
    public enum ChatType {
        Chat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    /** Set when the receiver has read the message. */
    public boolean isAcked;
    public Direct direct;

    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private ChatType chatType = ChatType.Chat;
    private TextMessageBody body;

    EMMessage(Direct direct, String from, String to, TextMessageBody body) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
        this.msgId = UUID.randomUUID().toString();
        this.msgTime = System.currentTimeMillis();
    }

    /** A text message from the signed-in user to username, ready for EMChatManager.sendMessage. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Direct.SEND, EMChatManager.getInstance().getCurrentUser(), username,
                new TextMessageBody(content));
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public TextMessageBody getBody() {
        return body;
    }
}
