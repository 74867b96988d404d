/*
 * Task that writes most of k in one run: ids 4 to 19 and 23 go in as text. Ids 21 and 22 go in as
 * blobs made by com.igexin.a.a.a.a.b with key g.D, which a.b(SQLiteDatabase) reads back through
 * com.igexin.a.a.a.a.a with the same key. Ids 1 to 3 and 20 are left to other tasks.
 */
package com.igexin.push.config;

class f extends com.igexin.push.c.d {
    final a a;

    f(a store) {
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 4, String.valueOf(k.j));
        this.a.a(this.c, 5, String.valueOf(k.k));
        this.a.a(this.c, 6, String.valueOf(k.l));
        this.a.a(this.c, 7, String.valueOf(k.m));
        this.a.a(this.c, 8, String.valueOf(k.n));
        this.a.a(this.c, 9, String.valueOf(k.o));
        this.a.a(this.c, 10, String.valueOf(k.r));
        this.a.a(this.c, 11, String.valueOf(k.s));
        this.a.a(this.c, 12, String.valueOf(k.t));
        this.a.a(this.c, 13, String.valueOf(k.p));
        this.a.a(this.c, 14, String.valueOf(k.q));
        this.a.a(this.c, 15, String.valueOf(k.h));
        this.a.a(this.c, 16, String.valueOf(k.i));
        this.a.a(this.c, 17, String.valueOf(k.u));
        this.a.a(this.c, 18, String.valueOf(k.v));
        this.a.a(this.c, 19, String.valueOf(k.w));
        // k.y and k.z become bytes in the platform default charset, matching the new String(...)
        // used when loading.
        this.a.a(this.c, 21, com.igexin.a.a.a.a.b(k.y.getBytes(), com.igexin.push.core.g.D));
        this.a.a(this.c, 22, com.igexin.a.a.a.a.b(k.z.getBytes(), com.igexin.push.core.g.D));
        this.a.a(this.c, 23, String.valueOf(k.A));
    }
}
