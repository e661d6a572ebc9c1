package com.igexin.push.a;

/**
 * Background task deleting id 20 (k.x) from config.
 */
class h extends com.igexin.push.b.d {
    final a a;

    h(a store) {
        super();
        this.a = store;
    }

    @Override
    public void a() {
        // 20 is the config id that class k lists for the field x.
        this.a.a(this.c, 20);
    }
}
