// Stand-in for the push SDK (com.igexin.*): its task scheduler. Tasks run in the order they are
// queued, each with the SDK's database in its field c.
package com.igexin.a.a.b;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class d {

    private static d instance;

    private SQLiteDatabase database;
    /** Tasks queued before the SDK opened its database. */
    private final List<com.igexin.push.c.d> pending = new ArrayList<com.igexin.push.c.d>();

    public static d c() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /**
     * Queues a task. The two flags are the caller's scheduling hints; this stand-in runs every
     * task at once on the SDK's database, or when the database opens if it is not open yet.
     */
    public void a(com.igexin.push.c.d task, boolean first, boolean second) {
        if (database == null) {
            pending.add(task);
            return;
        }
        run(task);
    }

    /** Called by the SDK when it opens its database; runs what was queued before. */
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
        while (!pending.isEmpty()) {
            run(pending.remove(0));
        }
    }

    private void run(com.igexin.push.c.d task) {
        task.c = database;
        try {
            task.a();
        } catch (RuntimeException e) {
            // a failed task does not reach the code that queued it
            Log.w("push_sdk", "task failed", e);
        }
    }
}
