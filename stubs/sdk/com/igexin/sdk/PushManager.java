// Stand-in for the push SDK's entry point (com.igexin.sdk.PushManager). initialize gives the device
// a client id, kept in the stand-in's preferences, opens the push database and loads the config
// store (com.igexin.push.a.a) from it. pushPayload delivers a payload as the push service does:
// the broadcast ACTION with extras action=10001, payload, taskid, messageid.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.UUID;

public class PushManager {
    /** The broadcast the app's push receiver is registered for. */
    public static final String ACTION = "com.igexin.sdk.action.school";

    static final String PREFERENCES = "igexin_push";
    static final String DATABASE = "igexin.db";

    private static PushManager instance;

    private Context applicationContext;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        applicationContext = context.getApplicationContext();
        SharedPreferences preferences = applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String clientid = preferences.getString("clientid", null);
        if (clientid == null) {
            // The client id is a random UUID made and kept here. In the real SDK, the push service
            // issues the client id after the device connects, so it is not known when initialize
            // returns.
            clientid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", clientid).commit();
        }
        com.igexin.push.core.g.D = clientid;
        com.igexin.push.core.g.ad = new File(applicationContext.getFilesDir(), "ext").getPath();
        com.igexin.push.core.c.f.a().a(preferences);

        com.igexin.a.a.b.d scheduler = com.igexin.a.a.b.d.c();
        SQLiteDatabase database = scheduler.b();
        String path = applicationContext.getDatabasePath(DATABASE).getPath();
        if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
            database = applicationContext.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
            database.execSQL("create table if not exists config (id integer primary key, value)");
            scheduler.a(database);
        }
        // loads after the saves queued so far
        scheduler.a(new com.igexin.push.b.d() {
            @Override
            public void a() {
                com.igexin.push.core.c.a store = com.igexin.push.a.a.a();
                store.a(c);
                store.b(c);
            }
        }, true, true);

        applicationContext.sendBroadcast(intent(applicationContext, 10002).putExtra("clientid", clientid));
    }

    /** The client id, null before initialize. */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("clientid", null);
    }

    /**
     * Sends the receipt for a delivered message; the push service confirms it with the broadcast
     * action=10006. False before initialize or without the message's ids.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (applicationContext == null || taskid == null || messageid == null) {
            return false;
        }
        context.sendBroadcast(intent(context, 10006).putExtra("taskid", taskid)
                .putExtra("messageid", messageid).putExtra("actionid", String.valueOf(actionid)));
        return true;
    }

    /** Delivers a payload as the push service does; returns its message id. */
    public String pushPayload(Context context, byte[] payload) {
        String taskid = "task-" + UUID.randomUUID().toString().replace("-", "");
        String messageid = "msg-" + UUID.randomUUID().toString().replace("-", "");
        context.sendBroadcast(intent(context, 10001).putExtra("payload", payload)
                .putExtra("taskid", taskid).putExtra("messageid", messageid));
        return messageid;
    }

    private Intent intent(Context context, int action) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", action);
        return intent;
    }
}
