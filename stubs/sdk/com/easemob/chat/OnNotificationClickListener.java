// Stand-in for the chat SDK's notification click hook (com.easemob.chat.OnNotificationClickListener):
// the app gives the intent a new-message notification opens.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
    Intent onNotificationClick(EMMessage message);
}
