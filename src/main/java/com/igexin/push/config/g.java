/*
 * Task that writes id 20 as a blob when k.x is not null: k.x is serialized through
 * com.igexin.push.core.a.f, then passed through com.igexin.a.a.a.a.b with g.D.
 */
package com.igexin.push.config;

class g extends com.igexin.push.c.d {
    final a a;

    g(a store) {
        this.a = store;
    }

    @Override
    public void a() {
        if (k.x != null) {
            this.a.a(this.c, 20, com.igexin.a.a.a.a.b(com.igexin.push.core.a.f.a().b(k.x).getBytes(), com.igexin.push.core.g.D));
        }
    }
}
