// Stand-in for the push SDK (com.igexin.*): the entry point the app calls. It keeps one client id
// per install and, on initialize, opens the SDK's SQLite database and loads the SDK's stores.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    /** The application the SDK was initialized for; null until initialize. */
    private Context context;
    private String clientId;
    private SQLiteDatabase database;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the SDK: gives the install its client id (made once, then kept), opens the SDK's
     * database with its config table and loads the settings stores. Another call starts it again.
     */
    public void initialize(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences preferences = app.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        String id = preferences.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", id).commit();
        }
        com.igexin.push.core.g.D = app.getPackageName();
        com.igexin.push.core.g.ag = app.getFilesDir().getPath();

        if (database != null) {
            database.close();
        }
        database = app.openOrCreateDatabase("push_sdk.db", Context.MODE_PRIVATE, null);
        database.execSQL("create table if not exists config (id INTEGER PRIMARY KEY, value)");
        com.igexin.push.core.c.f.a().a(database);
        com.igexin.a.a.b.d.c().setDatabase(database);
        com.igexin.push.core.c.f.a().b(database);
        com.igexin.push.config.a.a().b(database);

        this.clientId = id;
        this.context = app;
    }

    /** The client id, or null while the SDK has not been initialized for this application. */
    public String getClientid(Context context) {
        if (this.context == null || this.context != context.getApplicationContext()) {
            return null;
        }
        return clientId;
    }
}
