// Stand-in for the chat SDK's entry point (com.easemob.chat.EMChat): init starts the in-process chat
// service for the app (a fresh process holds no session and no messages); until setAppInited the
// service holds back the new-message broadcasts, as the app has not registered its receivers yet.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static EMChat instance;

    public static synchronized EMChat getInstance() {
        if (instance == null) {
            instance = new EMChat();
        }
        return instance;
    }

    public void init(Context context) {
        EMChatManager.getInstance().init(context.getApplicationContext());
    }

    public void setAppInited() {
        EMChatManager.getInstance().appInited();
    }
}
