// Stand-in for the push SDK's database-client interface (com.igexin.push.core.c.a in the SDK):
// the SDK's database manager hands each client the push database to set up, load and save.
package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

public interface a {
    /** Prepares the client's part of the database. */
    void a(SQLiteDatabase database);

    /** Loads the client's rows. */
    void b(SQLiteDatabase database);

    /** Saves the client's rows. */
    void c(SQLiteDatabase database);
}
