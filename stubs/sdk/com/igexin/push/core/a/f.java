// Stand-in for the push SDK's ext-config codec: the ext config (com.igexin.push.core.bean.f) to
// and from JSON, {"extensions":[{"id":1,"file":"name"}, ...]}.
package com.igexin.push.core.a;

import com.igexin.push.core.bean.e;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton codec: a(JSONObject) fills a new ext config from the extensions array, and b writes
 * the config's entries back to JSON; a JSON error while writing becomes an IllegalStateException.
 */
public class f {
    private static f instance;

    public static synchronized f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    public com.igexin.push.core.bean.f a(JSONObject json) throws JSONException {
        com.igexin.push.core.bean.f config = new com.igexin.push.core.bean.f();
        JSONArray extensions = json.getJSONArray("extensions");
        for (int i = 0; i < extensions.length(); i++) {
            JSONObject extension = extensions.getJSONObject(i);
            int id = extension.getInt("id");
            config.b().put(id, new e(id, extension.getString("file")));
        }
        return config;
    }

    public String b(com.igexin.push.core.bean.f config) {
        try {
            JSONArray extensions = new JSONArray();
            for (e extension : config.b().values()) {
                extensions.put(new JSONObject().put("id", extension.a()).put("file", extension.c()));
            }
            return new JSONObject().put("extensions", extensions).toString();
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
