/*
 * Task from a.g() that stores k.x as blob id 20; when k.x is null, nothing is written.
 */
package com.igexin.push.a;

class g extends com.igexin.push.b.d {
    final a a;

    g(a store) {
        super();
        this.a = store;
    }

    @Override
    public void a() {
        if (k.x != null) {
            this.a.a(this.c, 20, com.igexin.a.a.a.a.b(com.igexin.push.core.a.f.a().b(k.x).getBytes(), com.igexin.push.core.g.D));
        }
    }
}
