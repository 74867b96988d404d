/*
 * Task that writes only id 3, taken from k.g, through the store's text helper.
 */
package com.igexin.push.config;

class e extends com.igexin.push.c.d {
    final a a;

    e(a store) {
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 3, String.valueOf(k.g));
    }
}
