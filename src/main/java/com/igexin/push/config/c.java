/*
 * Task that writes only id 15, taken from k.h, through the store's text helper.
 */
package com.igexin.push.config;

class c extends com.igexin.push.c.d {
    final a a;

    c(a store) {
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 15, String.valueOf(k.h));
    }
}
