/*
 * Task from a.b() that writes k.e and k.f as config ids 1 and 2.
 */
package com.igexin.push.a;

class b extends com.igexin.push.b.d {
    final a a;

    b(a store) {
        super();
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 1, String.valueOf(k.e));
        this.a.a(this.c, 2, String.valueOf(k.f));
    }
}
