// Stand-in for the chat SDK's older connection listener (com.easemob.chat.ConnectionListener).
package com.easemob.chat;

public interface ConnectionListener {
    void onConnected();

    void onConnecting(String progress);

    void onDisConnected(String errorString);

    void onReConnected();

    void onReConnecting();
}
