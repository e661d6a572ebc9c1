// Stand-in for the push SDK's database task: work that the scheduler (com.igexin.a.a.b.d) runs
// against the push database, which it hands over in c before it calls a().
package com.igexin.push.b;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {
    /** The push database, set by the scheduler before a() runs. */
    public SQLiteDatabase c;

    public d() {
    }

    public abstract void a();
}
