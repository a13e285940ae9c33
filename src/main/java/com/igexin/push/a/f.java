/*
 * Task queued by a.f() that rewrites rows 4 to 19 as String.valueOf text and rows 21 to 23 through
 * the owning a; rows 1 to 3 and 20 are not written here.
 */
package com.igexin.push.a;

class f extends com.igexin.push.c.d
{

    final a owner;

    f(a owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void a()
    {
        owner.a(c, 4, String.valueOf(k.j));
        owner.a(c, 5, String.valueOf(k.k));
        owner.a(c, 6, String.valueOf(k.l));
        owner.a(c, 7, String.valueOf(k.m));
        owner.a(c, 8, String.valueOf(k.n));
        owner.a(c, 9, String.valueOf(k.o));
        owner.a(c, 10, String.valueOf(k.r));
        owner.a(c, 11, String.valueOf(k.s));
        owner.a(c, 12, String.valueOf(k.t));
        owner.a(c, 13, String.valueOf(k.p));
        owner.a(c, 14, String.valueOf(k.q));
        owner.a(c, 15, String.valueOf(k.h));
        owner.a(c, 16, String.valueOf(k.i));
        owner.a(c, 17, String.valueOf(k.u));
        owner.a(c, 18, String.valueOf(k.v));
        owner.a(c, 19, String.valueOf(k.w));
        // k.y and k.z become bytes in the default charset and pass through com.igexin.a.a.a.a.b
        // with com.igexin.push.core.g.D; a.b(SQLiteDatabase) feeds the stored result to
        // com.igexin.a.a.a.a.a when reading.
        owner.a(c, 21, com.igexin.a.a.a.a.b(k.y.getBytes(), com.igexin.push.core.g.D));
        owner.a(c, 22, com.igexin.a.a.a.a.b(k.z.getBytes(), com.igexin.push.core.g.D));
        owner.a(c, 23, String.valueOf(k.A));
    }
}
