// Stand-in for the chat SDK's callback (com.easemob.EMCallBack): how the chat service reports the
// end of a login, logout or send. The stand-in calls it on a background thread, as the service does.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
