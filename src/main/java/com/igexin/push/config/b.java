/*
 * Task that writes ids 1 and 2, from k.e and k.f, into the database held in its inherited field c.
 */
package com.igexin.push.config;

class b extends com.igexin.push.c.d {
    final a a;

    b(a store) {
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 1, String.valueOf(k.e));
        this.a.a(this.c, 2, String.valueOf(k.f));
    }
}
