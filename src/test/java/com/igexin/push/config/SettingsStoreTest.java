/*
 * Exercises the push SDK's settings persistence through a real SQLite file in the test app. Each
 * test assigns static fields of k and calls methods on a.a() to write them to the config table. It
 * then nulls every public field of k and initializes the SDK again to see what comes back. Helper
 * queries read a row's value, bytes or SQLite type by id.
 */
package com.igexin.push.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.core.g;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** The push SDK's settings kept in its SQLite "config" table by the store a. */
public class SettingsStoreTest extends com.AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test, so they are cleared first and a test never starts
        // with values left by an earlier one.
        clearSettings();
        // A separate handle on the database file lets the test query the config table directly.
        db = app.openOrCreateDatabase("push_sdk.db", Context.MODE_PRIVATE, null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void settingsWrittenAreReadBackOnANewStart() throws Exception {
        PushManager.getInstance().initialize(app);

        // Fields are assigned just before each write call; the assertions after restart show that,
        // together, these calls persisted every value.
        k.e = 1;
        k.j = true;
        k.t = 60L;
        a.a().c(db);
        k.f = 2;
        a.a().b();
        k.h = 15;
        a.a().c();
        k.i = 16;
        a.a().d();
        k.g = 3L;
        a.a().e();
        k.y = "y";
        k.z = "z";
        k.A = true;
        a.a().f();
        k.x = list("{\"1\":\"a\"}");
        a.a().g();

        restart();
        assertEquals(Integer.valueOf(1), k.e);
        assertEquals(Integer.valueOf(2), k.f);
        assertEquals(Long.valueOf(3), k.g);
        assertEquals(Integer.valueOf(15), k.h);
        assertEquals(Integer.valueOf(16), k.i);
        assertEquals(Boolean.TRUE, k.j);
        assertEquals(Long.valueOf(60), k.t);
        assertEquals("y", k.y);
        assertEquals("z", k.z);
        assertEquals(Boolean.TRUE, k.A);
        assertEquals("a", k.x.b().get("1").c());
    }

    @Test
    public void storedNullClearsIds1To3AndLeavesLaterFieldsAsTheyAre() {
        PushManager.getInstance().initialize(app);
        a.a().c(db);
        // The assertions expect the text "null" in rows 1 and 4, not SQL NULL, since
        // stringForQuery would return null for a NULL value.
        assertEquals("null", text(1));
        assertEquals("null", text(4));

        k.e = 5;
        k.g = 6L;
        k.j = true;
        k.t = 7L;
        // The test expects this read to overwrite e and g with null while leaving j and t at the
        // values just assigned.
        a.a().b(db);
        assertNull(k.e);
        assertNull(k.g);
        assertEquals(Boolean.TRUE, k.j);
        assertEquals(Long.valueOf(7), k.t);
    }

    @Test
    public void ids20To22AreStoredEncipheredAndReadBackInClear() throws Exception {
        PushManager.getInstance().initialize(app);
        a.a().g();
        // No row 20 is expected yet; type returns null for a missing row.
        assertNull(type(20));

        k.y = "客户端";
        k.z = "z";
        k.x = list("{\"1\":\"a\"}");
        a.a().f();
        a.a().g();
        // Writing again with k.x null is expected to leave row 20 a blob, and the restart below
        // still restores the list.
        k.x = null;
        a.a().g();
        assertEquals("blob", type(20));
        assertEquals("blob", type(21));
        assertEquals("blob", type(22));
        // The row's bytes must not contain the text as it was written, yet after restart k.y holds
        // that text again.
        assertFalse(new String(blob(21)).contains("客户端"));

        restart();
        assertEquals("客户端", k.y);
        assertEquals("z", k.z);
        assertEquals("a", k.x.b().get("1").c());

        // After h, the test expects row 20 to be gone.
        a.a().h();
        assertNull(type(20));
    }

    @Test
    public void anotherStoredVersionDropsTheFileListAndStoresTheCurrentVersion() throws Exception {
        PushManager.getInstance().initialize(app);
        File file = new File(g.ag, "a");
        assertTrue(file.createNewFile());
        k.x = list("{\"1\":\"a\"}");
        a.a().g();
        // Stores a different version string before the restart; afterwards the test expects the
        // list, the file and row 20 gone and the current version in g.P.
        com.igexin.push.core.c.f.a().b("2.3.0.0");

        restart();
        assertNull(k.x);
        assertFalse(file.exists());
        assertNull(type(20));
        assertEquals("2.4.1.0", g.P);
    }

    /** A new start of the app: the settings are gone from memory and the SDK loads them again. */
    private void restart() throws Exception {
        clearSettings();
        PushManager.getInstance().initialize(app);
    }

    private static void clearSettings() throws Exception {
        // getFields returns only public fields, and set with a null target assumes each is static
        // and of a reference type; a primitive or instance field would throw.
        for (Field field : k.class.getFields()) {
            field.set(null, null);
        }
    }

    /**
     * Returns an object of the type k.x holds, built from the given JSON.
     */
    private static com.igexin.push.core.bean.f list(String json) throws Exception {
        return com.igexin.push.core.a.f.a().a(new JSONObject(json));
    }

    private String type(int id) {
        // The outer select always returns one row, so a missing id gives NULL (null here) instead
        // of an exception from stringForQuery.
        return DatabaseUtils.stringForQuery(db, "select (select typeof(value) from config where id = ?)", args(id));
    }

    private String text(int id) {
        return DatabaseUtils.stringForQuery(db, "select value from config where id = ?", args(id));
    }

    private byte[] blob(int id) {
        // A raw cursor is used because stringForQuery returns text, not the stored bytes.
        Cursor cursor = db.rawQuery("select value from config where id = ?", args(id));
        try {
            cursor.moveToFirst();
            return cursor.getBlob(0);
        } finally {
            cursor.close();
        }
    }

    private static String[] args(int id) {
        return new String[]{String.valueOf(id)};
    }
}
