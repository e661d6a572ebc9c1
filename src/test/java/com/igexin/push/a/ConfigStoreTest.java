/*
 * Robolectric tests that set static fields on k, write them to the config table, clear them, and
 * call PushManager.initialize again to see which values come back. rows() reads the table
 * directly, so a test can check both raw stored bytes and text values. The second test stores a
 * different version string. The next initialize then leaves k.x null, deletes ext1.jar and leaves
 * no row 20, while g.P stays at the running version.
 */
package com.igexin.push.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.igexin.push.core.g;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push config store as PushManager.initialize and the push scheduler drive it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Called several times per test; each call runs the start-up path again, and the asserts after
     * it show that this is what reloads stored values.
     */
    private void initialize() {
        PushManager.getInstance().initialize(context);
    }

    /** The config rows, read on the scheduler after the tasks queued before. */
    private Map<Integer, Object> rows() {
        final Map<Integer, Object> rows = new HashMap<Integer, Object>();
        // Blob columns are kept as byte[] and everything else as String, so one map serves both
        // the raw check on row 21 and the text check on row 1. The scheduling call itself must
        // return true.
        assertTrue(com.igexin.a.a.b.d.c().a(new com.igexin.push.b.d() {
            @Override
            public void a() {
                Cursor cursor = c.rawQuery("select id, value from config", null);
                while (cursor.moveToNext()) {
                    rows.put(cursor.getInt(0), cursor.getType(1) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(1) : cursor.getString(1));
                }
                cursor.close();
            }
        }, true, true));
        return rows;
    }

    @Test
    public void savedValuesLoadBack() throws Exception {
        initialize();
        // Every field gets a non-default value and the booleans alternate, so a value loaded into
        // the wrong field shows up as a mismatch.
        k.e = 30; k.f = 7; k.g = 1234L; k.h = 5; k.i = 6;
        k.j = true; k.k = false; k.l = true; k.m = false; k.n = true; k.o = false;
        k.r = true; k.s = false; k.t = 99L; k.p = true; k.q = false;
        k.u = true; k.v = false; k.w = true; k.A = false;
        k.y = "secret-y"; k.z = "secret-z";
        k.x = com.igexin.push.core.a.f.a().a(new JSONObject("{\"extensions\":[{\"id\":3,\"file\":\"ext3.jar\"}]}"));
        com.igexin.a.a.b.d.c().a(new com.igexin.push.b.d() {
            @Override
            public void a() {
                a.a().c(c);
            }
        }, false, true);
        a.a().d();
        a.a().f();
        a.a().g();
        byte[] stored = (byte[]) rows().get(21);
        // The bytes stored at row 21 must not contain the plain text assigned to k.y.
        assertFalse(new String(stored, "ISO-8859-1").contains("secret-y"));

        // Nulling every field first means the asserts below pass only if initialize loads each
        // value back.
        k.e = k.f = k.h = k.i = null; k.g = k.t = null;
        k.j = k.k = k.l = k.m = k.n = k.o = k.r = k.s = k.p = k.q = k.u = k.v = k.w = k.A = null;
        k.y = k.z = null; k.x = null;
        initialize();
        assertEquals(Integer.valueOf(30), k.e);
        assertEquals(Integer.valueOf(7), k.f);
        assertEquals(Long.valueOf(1234L), k.g);
        assertEquals(Integer.valueOf(5), k.h);
        assertEquals(Integer.valueOf(6), k.i);
        // The expected array follows the alternating pattern set above, in the same field order.
        assertArrayEquals(new Boolean[]{true, false, true, false, true, false, true, false, true, false, true, false, true, false},
                new Boolean[]{k.j, k.k, k.l, k.m, k.n, k.o, k.r, k.s, k.p, k.q, k.u, k.v, k.w, k.A});
        assertEquals(Long.valueOf(99L), k.t);
        assertEquals("secret-y", k.y);
        assertEquals("secret-z", k.z);
        // The entry with id 3 loads back with its file name.
        assertEquals("ext3.jar", k.x.b().get(3).c());

        // a stored "null" clears ids 1 to 3 and leaves ids 4 and up as they are
        k.e = k.f = null; k.g = null; k.h = null; k.t = null; k.j = k.A = null;
        a.a().b();
        a.a().f();
        assertEquals("null", rows().get(1));
        // Fresh values are set before reloading so the test can tell which fields initialize
        // overwrites. k.e, k.f and k.g come back null, while k.h, k.t, k.j and k.A keep the values
        // set here.
        k.e = 1; k.f = 2; k.g = 3L; k.h = 4; k.t = 5L; k.j = true; k.A = true;
        initialize();
        assertNull(k.e);
        assertNull(k.f);
        assertNull(k.g);
        assertEquals(Integer.valueOf(4), k.h);
        assertEquals(Long.valueOf(5L), k.t);
        assertEquals(Boolean.TRUE, k.j);
        assertEquals(Boolean.TRUE, k.A);
    }

    @Test
    public void otherStoredVersionDropsExtConfig() throws Exception {
        initialize();
        assertEquals("2.3.0.0", g.P);
        File ext = new File(g.ad, "ext1.jar");
        // mkdirs creates the directory so createNewFile can succeed.
        ext.getParentFile().mkdirs();
        assertTrue(ext.createNewFile());
        k.x = com.igexin.push.core.a.f.a().a(new JSONObject("{\"extensions\":[{\"id\":1,\"file\":\"ext1.jar\"}]}"));
        a.a().g();

        // same version: the ext config loads back and its file stays
        k.x = null;
        initialize();
        assertEquals("ext1.jar", k.x.b().get(1).c());
        assertTrue(ext.exists());

        com.igexin.push.core.c.f.a().b("2.2.0.0");
        initialize();
        assertNull(k.x);
        assertFalse(ext.exists());
        assertFalse(rows().containsKey(20));
        assertEquals("2.3.0.0", g.P);
    }
}
