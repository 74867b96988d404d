// Stand-in for the push SDK (com.igexin.*): the store of the SDK's runtime values, in its
// "runtime" table: the SDK version (row 1, also in com.igexin.push.core.g.P) and the number
// f(long) sets (row 2).
package com.igexin.push.core.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class f implements a {

    private static f instance;

    private long number;

    public static f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    @Override
    public void a(SQLiteDatabase database) {
        database.execSQL("create table if not exists runtime (id INTEGER PRIMARY KEY, value)");
    }

    @Override
    public void b(SQLiteDatabase database) {
        com.igexin.push.core.g.P = null;
        number = 0L;
        Cursor cursor = database.rawQuery("select id, value from runtime", null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == 1) {
                    com.igexin.push.core.g.P = cursor.getString(1);
                } else if (cursor.getInt(0) == 2) {
                    number = cursor.getLong(1);
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void c(SQLiteDatabase database) {
        write(database, 1, com.igexin.push.core.g.P);
        write(database, 2, String.valueOf(number));
    }

    /** Sets the SDK version and queues its write. */
    public void b(String version) {
        com.igexin.push.core.g.P = version;
        queue(1, version);
    }

    /** Sets the number and queues its write. */
    public void f(long value) {
        number = value;
        queue(2, String.valueOf(value));
    }

    private void queue(final int id, final String value) {
        com.igexin.a.a.b.d.c().a(new com.igexin.push.c.d() {
            @Override
            public void a() {
                write(this.c, id, value);
            }
        }, false, true);
    }

    private static void write(SQLiteDatabase database, int id, String value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("value", value);
        database.replace("runtime", null, values);
    }
}
