/*
 * Task that writes only id 16, taken from k.i, through the store's text helper.
 */
package com.igexin.push.config;

class d extends com.igexin.push.c.d {
    final a a;

    d(a store) {
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 16, String.valueOf(k.i));
    }
}
