// Stand-in for the push SDK's runtime-data store: the stored config version (com.igexin.push.core.g.P)
// and the time the ext config was last fetched, kept in the push stand-in's preferences.
package com.igexin.push.core.c;

import android.content.SharedPreferences;

import com.igexin.push.core.g;

public class f {
    private static f instance;

    private SharedPreferences preferences;

    public static synchronized f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** Opens the store and loads the stored config version into g.P (PushManager.initialize). */
    public void a(SharedPreferences preferences) {
        this.preferences = preferences;
        g.P = preferences.getString("conf_version", null);
    }

    /** Saves the config version. */
    public void b(String version) {
        g.P = version;
        preferences.edit().putString("conf_version", version).commit();
    }

    /** Saves the time (ms) the ext config was last fetched; 0 has it fetched again. */
    public void f(long time) {
        preferences.edit().putLong("ext_conf_time", time).commit();
    }
}
