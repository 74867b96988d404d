// Stand-in for the push SDK (com.igexin.*): the base of the tasks that com.igexin.a.a.b.d runs.
package com.igexin.push.c;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {

    /** The SDK's database, set by the scheduler before a() runs. */
    public SQLiteDatabase c;

    public abstract void a();
}
