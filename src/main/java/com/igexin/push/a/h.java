package com.igexin.push.a;

/**
 * Background task deleting id 20 (k.x) from config.
 */
class h extends com.igexin.push.b.d {
    final a_2 a;

    h(a_2 store) {
        super();
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 20);
    }
}
