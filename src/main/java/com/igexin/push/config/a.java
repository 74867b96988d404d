/*
 * Keeps fields of the static holder k in an SQLite table named config, with one row per integer
 * id, and restores them. b(SQLiteDatabase) reads every row in id order into k, and
 * c(SQLiteDatabase) writes ids 1 to 19 in one pass. The public no-argument methods b() and c()
 * through h() each hand a task object from this package to com.igexin.a.a.b.d.c().a. The tasks
 * shown here write a few ids each through the package-private a(...) helpers, using their
 * inherited field c as the database. Text rows hold String.valueOf of the field, so a null field
 * is saved as the four letters null; ids 20 to 22 hold byte blobs.
 */
package com.igexin.push.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class a implements com.igexin.push.core.c.a {

    /**
     * Single shared instance, created by the first call to a() and returned by every later call.
     */
    private static a a;

    public static a a() {
        if (a == null) {
            a = new a();
        }
        return a;
    }

    /**
     * Removes the row for id i. After this, b(SQLiteDatabase) never reaches that id's case, so the
     * matching k field keeps whatever value it already had.
     */
    final void a(SQLiteDatabase database, int i) {
        database.delete("config", "id = ?", new String[]{String.valueOf(i)});
    }

    /**
     * replace runs INSERT OR REPLACE, so when id is the table's unique key, writing an existing id
     * overwrites its value instead of adding a second row. The value is whatever text
     * String.valueOf produced, including null for a null field.
     */
    void a(SQLiteDatabase database, int i, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", i);
        contentValues.put("value", value);
        database.replace("config", null, contentValues);
    }

    /**
     * Blob variant for ids 20 to 22, whose bytes come from com.igexin.a.a.a.a.b with key g.D in
     * tasks f and g; b(SQLiteDatabase) reads these ids back with getBlob.
     */
    void a(SQLiteDatabase database, int i, byte[] bytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", i);
        contentValues.put("value", bytes);
        database.replace("config", null, contentValues);
    }

    @Override
    public void a(SQLiteDatabase database) {
    }

    /**
     * Schedules task b, which saves ids 1 and 2 from k.e and k.f.
     */
    public void b() {
        com.igexin.a.a.b.d.c().a(new b(this), false, true);
    }

    /**
     * Each id maps to one field of k, and ids outside 1 to 23 fall through the switch untouched.
     * After loading, if g.P differs from the literal checked below, the files named by k.x entries
     * are removed.
     */
    @Override
    public void b(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select id, value from config order by id", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String string;
                    byte[] blob;
                    // Column 0 is id and column 1 is value, matching the select list; the id
                    // decides whether value is read as a blob or as text.
                    int i = cursor.getInt(0);
                    // ids 20-22 are stored as encrypted blobs
                    if (i == 20 || i == 21 || i == 22) {
                        blob = cursor.getBlob(1);
                        string = null;
                    } else {
                        blob = null;
                        string = cursor.getString(1);
                    }
                    switch (i) {
                        case 1:
                            // Ids 1 to 3 turn the text null back into a null field, undoing
                            // String.valueOf on save: a saved null reads back as null, and 42
                            // reads back as Integer 42. Text that is not a number throws
                            // NumberFormatException, which ends the loop through the catch below.
                            k.e = string.equals("null") ? null : Integer.valueOf(string);
                            break;
                        case 2:
                            k.f = string.equals("null") ? null : Integer.valueOf(string);
                            break;
                        case 3:
                            k.g = string.equals("null") ? null : Long.valueOf(string);
                            break;
                        case 4:
                            // From id 4 on, the text null leaves the field untouched instead of
                            // clearing it, so a field saved as null keeps whatever value it held
                            // before loading. Boolean.valueOf gives true only for true in any
                            // letter case, and false for any other text.
                            if (!string.equals("null")) {
                                k.j = Boolean.valueOf(string);
                            }
                            break;
                        case 5:
                            if (!string.equals("null")) {
                                k.k = Boolean.valueOf(string);
                            }
                            break;
                        case 6:
                            if (!string.equals("null")) {
                                k.l = Boolean.valueOf(string);
                            }
                            break;
                        case 7:
                            if (!string.equals("null")) {
                                k.m = Boolean.valueOf(string);
                            }
                            break;
                        case 8:
                            if (!string.equals("null")) {
                                k.n = Boolean.valueOf(string);
                            }
                            break;
                        case 9:
                            if (!string.equals("null")) {
                                k.o = Boolean.valueOf(string);
                            }
                            break;
                        case 10:
                            if (!string.equals("null")) {
                                k.r = Boolean.valueOf(string);
                            }
                            break;
                        case 11:
                            if (!string.equals("null")) {
                                k.s = Boolean.valueOf(string);
                            }
                            break;
                        case 12:
                            if (!string.equals("null")) {
                                // Id 12 is the only id past 3 that parses a Long. Ids do not
                                // follow field order: 10 and 11 fill k.r and k.s, while 13 and 14
                                // fill k.p and k.q.
                                k.t = Long.valueOf(string);
                            }
                            break;
                        case 13:
                            if (!string.equals("null")) {
                                k.p = Boolean.valueOf(string);
                            }
                            break;
                        case 14:
                            if (!string.equals("null")) {
                                k.q = Boolean.valueOf(string);
                            }
                            break;
                        case 15:
                            if (!string.equals("null")) {
                                k.h = Integer.valueOf(string);
                            }
                            break;
                        case 16:
                            if (!string.equals("null")) {
                                k.i = Integer.valueOf(string);
                            }
                            break;
                        case 17:
                            if (!string.equals("null")) {
                                k.u = Boolean.valueOf(string);
                            }
                            break;
                        case 18:
                            if (!string.equals("null")) {
                                k.v = Boolean.valueOf(string);
                            }
                            break;
                        case 19:
                            if (!string.equals("null")) {
                                k.w = Boolean.valueOf(string);
                            }
                            break;
                        case 20:
                            if (blob != null) {
                                // The blob is run through com.igexin.a.a.a.a.a with g.D, and the
                                // bytes become a String in the platform default charset. That text
                                // must parse as a JSONObject; a parse failure throws JSONException
                                // and ends loading through the catch.
                                String json = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                                k.x = com.igexin.push.core.a.f.a().a(new JSONObject(json));
                            }
                            break;
                        case 21:
                            if (blob != null) {
                                // Ids 21 and 22 go through the same transform as id 20 but stay
                                // plain strings, with no JSON parsing.
                                k.y = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                            }
                            break;
                        case 22:
                            if (blob != null) {
                                k.z = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                            }
                            break;
                        case 23:
                            if (!string.equals("null")) {
                                k.A = Boolean.valueOf(string);
                            }
                            break;
                    }
                }
            }
        } catch (Exception ignored) {
            // a broken row stops loading; what was read so far is kept
        } finally {
            // The cursor is closed whether the loop ended normally or by an exception.
            if (cursor != null) {
                cursor.close();
            }
        }


        // Runs only when g.P is not the literal 2.4.1.0. Then each file in directory g.ag named by
        // the c() of an entry in k.x.b() is deleted, k.x is cleared and h() schedules a follow-up
        // task. After that the literal and 0L are handed to com.igexin.push.core.c.f. If k.x is
        // null, only those last two calls run.
        if (!"2.4.1.0".equals(com.igexin.push.core.g.P)) {
            if (k.x != null) {
                if (k.x.b().size() > 0) {
                    Iterator<String> it = k.x.b().keySet().iterator();
                    while (it.hasNext()) {
                        String name = k.x.b().get(it.next()).c();
                        // Each path is g.ag, a slash, then the entry's c() value; files that do
                        // not exist are skipped.
                        File file = new File(com.igexin.push.core.g.ag + "/" + name);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                // Cleared after the files are deleted, so k.x is already null when h() schedules
                // its task.
                k.x = null;
                h();
            }
            com.igexin.push.core.c.f.a().b("2.4.1.0");
            com.igexin.push.core.c.f.a().f(0L);
        }
    }

    /**
     * Schedules task c, which saves only id 15 from k.h.
     */
    public void c() {
        com.igexin.a.a.b.d.c().a(new c(this), false, true);
    }

    /**
     * Writes ids 1 to 19 in one pass on the given database. Ids 20 to 23 are not written here, so
     * k.x, k.y, k.z and k.A are saved only by tasks g and f.
     */
    @Override
    public void c(SQLiteDatabase database) {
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

    /**
     * Schedules task d, which saves only id 16 from k.i.
     */
    public void d() {
        com.igexin.a.a.b.d.c().a(new d(this), false, true);
    }

    /**
     * Schedules task e, which saves only id 3 from k.g.
     */
    public void e() {
        com.igexin.a.a.b.d.c().a(new e(this), false, true);
    }

    /**
     * Schedules task f, which saves ids 4 to 19 and 21 to 23.
     */
    public void f() {
        com.igexin.a.a.b.d.c().a(new f(this), false, true);
    }

    /**
     * Schedules task g, which saves id 20 from k.x when it is not null; unlike the tasks above, it
     * passes true, false as the two flags.
     */
    public void g() {
        com.igexin.a.a.b.d.c().a(new g(this), true, false);
    }

    /**
     * Schedules task h with the same flags as g(); b(SQLiteDatabase) calls this after clearing
     * k.x.
     */
    public void h() {
        com.igexin.a.a.b.d.c().a(new h(this), true, false);
    }
}
