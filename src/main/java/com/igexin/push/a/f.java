/*
 * Task queued by a.f() that saves most k fields in one run, using the inherited field c as the
 * database. Ids 3–15, 17–19 and 23 go through String.valueOf, so a null field is stored as the
 * text "null". Ids 21 and 22 are stored as byte arrays produced by com.igexin.a.a.a.a.b with
 * com.igexin.push.core.g.D, and a null k.y or k.z throws at getBytes(). Ids 1, 2, 16 and 20 are
 * not written here.
 */
package com.igexin.push.a;

class f extends com.igexin.push.b.d {
    final a a;

    f(a store) {
        super();
        this.a = store;
    }

    @Override
    public void a() {
        this.a.a(this.c, 4, String.valueOf(k.j));
        this.a.a(this.c, 5, String.valueOf(k.k));
        this.a.a(this.c, 6, String.valueOf(k.l));
        this.a.a(this.c, 7, String.valueOf(k.m));
        this.a.a(this.c, 8, String.valueOf(k.n));
        this.a.a(this.c, 9, String.valueOf(k.o));
        this.a.a(this.c, 10, String.valueOf(k.r));
        this.a.a(this.c, 11, String.valueOf(k.s));
        this.a.a(this.c, 12, String.valueOf(k.t));
        this.a.a(this.c, 13, String.valueOf(k.p));
        this.a.a(this.c, 14, String.valueOf(k.q));
        this.a.a(this.c, 15, String.valueOf(k.h));
        this.a.a(this.c, 3, String.valueOf(k.g));
        this.a.a(this.c, 17, String.valueOf(k.u));
        this.a.a(this.c, 18, String.valueOf(k.v));
        this.a.a(this.c, 19, String.valueOf(k.w));
        this.a.a(this.c, 21, com.igexin.a.a.a.a.b(k.y.getBytes(), com.igexin.push.core.g.D));
        this.a.a(this.c, 22, com.igexin.a.a.a.a.b(k.z.getBytes(), com.igexin.push.core.g.D));
        this.a.a(this.c, 23, String.valueOf(k.A));
    }
}
