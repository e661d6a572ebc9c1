/*
 * Task from a.d() that writes k.i as config id 16.
 */
package com.igexin.push.a;

class d extends com.igexin.push.b.d {
    final a a;

    d(a store) {
        super();
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 16, String.valueOf(k.i));
    }
}
