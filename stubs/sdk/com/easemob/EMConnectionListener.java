// Stand-in for the chat SDK's connection listener (com.easemob.EMConnectionListener): told when the
// connection to the chat service is made or lost (error -1014: the account signed in elsewhere).
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
