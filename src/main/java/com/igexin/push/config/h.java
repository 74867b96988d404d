package com.igexin.push.config;

class h extends com.igexin.push.c.d {
    final a a;

    h(a store) {
        this.a = store;
    }

    /**
     * Removes id 20, the stored file list.
     */
    @Override
    public void a() {
        this.a.a(this.c, 20);
    }
}
