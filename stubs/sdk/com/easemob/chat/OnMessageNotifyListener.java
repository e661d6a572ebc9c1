// Stand-in for the chat SDK's notification text hook (com.easemob.chat.OnMessageNotifyListener): the
// app gives the text, title and icon of the notification the chat service posts for a new message.
package com.easemob.chat;

public interface OnMessageNotifyListener {
    String onNewMessageNotify(EMMessage message);

    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

    String onSetNotificationTitle(EMMessage message);

    int onSetSmallIcon(EMMessage message);
}
