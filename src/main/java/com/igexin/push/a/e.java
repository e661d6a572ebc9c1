/*
 * Task from a.e() that writes k.g as config id 3.
 */
package com.igexin.push.a;

class e extends com.igexin.push.b.d {
    final a a;

    e(a store) {
        super();
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 3, String.valueOf(k.g));
    }
}
