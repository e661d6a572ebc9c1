package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class a implements com.igexin.push.core.c.a {
    /**
     * Cached single instance, created lazily by a().
     */
    private static a a;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static a a() {
        if (a == null) {
            a = new a();
        }
        return a;
    }

    /**
     * Removes the row for one id; an id with no row deletes nothing.
     */
    final void a(SQLiteDatabase database, int id) {
        database.delete("config", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * SQLiteDatabase.replace runs INSERT OR REPLACE, so a row that conflicts on a unique key of
     * config is replaced rather than kept.
     */
    void a(SQLiteDatabase database, int id, String value) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("value", value);
        database.replace("config", null, values);
    }

    /**
     * Same as the text overload, but the value is stored as a byte array; b(SQLiteDatabase) reads
     * ids 20, 21 and 22 back with getBlob.
     */
    void a(SQLiteDatabase database, int id, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("value", value);
        database.replace("config", null, values);
    }

    /**
     * Empty implementation of the interface method.
     */
    @Override
    public void a(SQLiteDatabase database) {
    }

    /**
     * Queues task b, which saves ids 1 and 2.
     */
    public void b() {
        com.igexin.a.a.b.d.c().a(new b(this), false, true);
    }

    @Override
    public void b(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            // The explicit select list fixes column 0 as id and column 1 as value, and rows are
            // applied in ascending id order.
            cursor = database.rawQuery("select id, value from config order by id", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String string;
                    byte[] blob;
                    // ids 20-22 hold encrypted blobs, the rest plain text
                    if (id == 20 || id == 21 || id == 22) {
                        string = null;
                        blob = cursor.getBlob(1);
                    } else {
                        string = cursor.getString(1);
                        blob = null;
                    }
                    String json;
                    switch (id) {
                        case 1:
                            // "null" is what String.valueOf wrote for a null field, so ids 1–3
                            // restore null. For example, a null k.e saved as "null" loads back as
                            // null, and "42" loads as Integer 42.
                            k.e = string.equals("null") ? null : Integer.valueOf(string);
                            break;
                        case 2:
                            k.f = string.equals("null") ? null : Integer.valueOf(string);
                            break;
                        case 3:
                            k.g = string.equals("null") ? null : Long.valueOf(string);
                            break;
                        case 4:
                            // For this and most later ids, "null" leaves the current k field
                            // unchanged instead of setting it to null. Boolean.valueOf gives true
                            // only for "true" in any letter case; any other text becomes false.
                            if (!string.equals("null")) {
                                k.j = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 5:
                            if (!string.equals("null")) {
                                k.k = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 6:
                            if (!string.equals("null")) {
                                k.l = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 7:
                            if (!string.equals("null")) {
                                k.m = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 8:
                            if (!string.equals("null")) {
                                k.n = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 9:
                            if (!string.equals("null")) {
                                k.o = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 10:
                            if (!string.equals("null")) {
                                k.r = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 11:
                            if (!string.equals("null")) {
                                k.s = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 12:
                            if (!string.equals("null")) {
                                // Non-numeric text throws NumberFormatException here, which ends
                                // the row loop through the catch below.
                                k.t = Long.valueOf(string);
                                break;
                            }
                            break;
                        case 13:
                            if (!string.equals("null")) {
                                k.p = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 14:
                            if (!string.equals("null")) {
                                k.q = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 15:
                            if (!string.equals("null")) {
                                k.h = string.equals("null") ? null : Integer.valueOf(string);
                                break;
                            }
                            break;
                        case 16:
                            if (!string.equals("null")) {
                                k.i = string.equals("null") ? null : Integer.valueOf(string);
                                break;
                            }
                            break;
                        case 17:
                            if (!string.equals("null")) {
                                k.u = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 18:
                            if (!string.equals("null")) {
                                k.v = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 19:
                            if (!string.equals("null")) {
                                k.w = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        case 20:
                            if (blob != null) {
                                // The blob is run through com.igexin.a.a.a.a.a with
                                // com.igexin.push.core.g.D, and the result is parsed as a
                                // JSONObject into k.x. Malformed JSON throws and lands in the
                                // catch below.
                                json = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                                if (json != null) {
                                    k.x = com.igexin.push.core.a.f.a().a(new JSONObject(json));
                                    break;
                                }
                            }
                            break;
                        case 21:
                            if (blob != null) {
                                // new String(byte[]) decodes with the platform default charset,
                                // matching getBytes() in task f.
                                k.y = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                                break;
                            }
                            break;
                        case 22:
                            if (blob != null) {
                                k.z = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                                break;
                            }
                            break;
                        case 23:
                            if (!string.equals("null")) {
                                k.A = Boolean.valueOf(string);
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // A null com.igexin.push.core.g.P also fails this equals check and enters the block.
        if (!"2.3.0.0".equals(com.igexin.push.core.g.P)) {
            if (k.x != null) {
                if (k.x.b().size() > 0) {
                    Iterator iterator = k.x.b().keySet().iterator();
                    while (iterator.hasNext()) {
                        // Each entry value's c() gives a file name under
                        // com.igexin.push.core.g.ad; for example, c() returning x.bin deletes g.ad
                        // + "/x.bin" if it exists.
                        String fileName = k.x.b().get(iterator.next()).c();
                        String path = com.igexin.push.core.g.ad + "/" + fileName;
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                // An empty k.x deletes no files but is still reset to null, and h() is still
                // called.
                k.x = null;
                h();
            }
            // These two calls run whenever the check fails, even when k.x was already null.
            com.igexin.push.core.c.f.a().b("2.3.0.0");
            com.igexin.push.core.c.f.a().f(0L);
        }
    }

    public void c() {
        // Queues task c, which saves id 15 only.
        com.igexin.a.a.b.d.c().a(new c(this), false, true);
    }

    @Override
    public void c(SQLiteDatabase database) {
        // Writes ids 1–19 on the calling thread. Ids 20–23 are written only by the queued tasks g
        // and f.
        a(database, 1, String.valueOf(k.e));
        a(database, 2, String.valueOf(k.f));
        a(database, 3, String.valueOf(k.g));
        a(database, 4, String.valueOf(k.j));
        a(database, 5, String.valueOf(k.k));
        a(database, 6, String.valueOf(k.l));
        a(database, 7, String.valueOf(k.m));
        a(database, 8, String.valueOf(k.n));
        a(database, 9, String.valueOf(k.o));
        a(database, 10, String.valueOf(k.r));
        a(database, 11, String.valueOf(k.s));
        a(database, 12, String.valueOf(k.t));
        a(database, 13, String.valueOf(k.p));
        a(database, 14, String.valueOf(k.q));
        a(database, 15, String.valueOf(k.h));
        a(database, 16, String.valueOf(k.i));
        a(database, 17, String.valueOf(k.u));
        a(database, 18, String.valueOf(k.v));
        a(database, 19, String.valueOf(k.w));
    }

    public void d() {
        // Queues task d, which saves id 16 only.
        com.igexin.a.a.b.d.c().a(new d(this), false, true);
    }

    public void e() {
        // Queues task e, which saves id 3 only.
        com.igexin.a.a.b.d.c().a(new e(this), false, true);
    }

    public void f() {
        // Queues task f, which saves every id except 1, 2, 16 and 20.
        com.igexin.a.a.b.d.c().a(new f(this), false, true);
    }

    public void g() {
        // Queues task g, which saves id 20. Unlike the earlier queueing methods, this passes the
        // flags as true, false.
        com.igexin.a.a.b.d.c().a(new g(this), true, false);
    }

    public void h() {
        // Queues an h task with the same true, false flags as g().
        com.igexin.a.a.b.d.c().a(new h(this), true, false);
    }
}
