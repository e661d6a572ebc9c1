/*
 * Task from a.c() that writes k.h as config id 15.
 */
package com.igexin.push.a;

class c extends com.igexin.push.b.d {
    final a a;

    c(a store) {
        super();
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 15, String.valueOf(k.h));
    }
}
