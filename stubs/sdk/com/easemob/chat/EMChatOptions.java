// Stand-in for the chat SDK's options (com.easemob.chat.EMChatOptions): what the app asks of the chat
// service; EMChatManager reads them when a message arrives (notification, sound, vibration, texts).
package com.easemob.chat;

public class EMChatOptions {
    boolean acceptInvitationAlways = true;
    boolean notifyBySoundAndVibrate = true;
    boolean noticeBySound = true;
    boolean noticedByVibrate = true;
    boolean useSpeaker = true;
    OnNotificationClickListener notificationClickListener;
    OnMessageNotifyListener messageNotifyListener;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    /** Whether a new message posts a notification. */
    public void setNotifyBySoundAndVibrate(boolean value) {
        notifyBySoundAndVibrate = value;
    }

    public void setNoticeBySound(boolean value) {
        noticeBySound = value;
    }

    public void setNoticedByVibrate(boolean value) {
        noticedByVibrate = value;
    }

    public void setUseSpeaker(boolean value) {
        useSpeaker = value;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        notificationClickListener = listener;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        messageNotifyListener = listener;
    }
}
