/*
 * Task queued by a.b() that rewrites config rows 1 and 2 from k.e and k.f.
 */
package com.igexin.push.a;

class b extends com.igexin.push.c.d
{

    final a owner;

    b(a owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void a()
    {
        owner.a(c, 1, String.valueOf(k.e));
        owner.a(c, 2, String.valueOf(k.f));
    }
}
