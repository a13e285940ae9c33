/*
 * Task queued by a.c() that rewrites config row 15 from k.h.
 */
package com.igexin.push.a;

class c extends com.igexin.push.c.d
{

    final a owner;

    c(a owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void a()
    {
        owner.a(c, 15, String.valueOf(k.h));
    }
}
