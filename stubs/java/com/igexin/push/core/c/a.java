// Stand-in for the push SDK (com.igexin.*): a store kept in the SDK's database.
package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

public interface a {

    /** Called when the SDK opens its database, before b. */
    void a(SQLiteDatabase database);

    /** Loads the store's values from the database. */
    void b(SQLiteDatabase database);

    /** Writes all of the store's values to the database. */
    void c(SQLiteDatabase database);
}
