/*
 * Task queued by a.d() that rewrites config row 16 from k.i.
 */
package com.igexin.push.a;

class d extends com.igexin.push.c.d
{

    final a owner;

    d(a owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void a()
    {
        owner.a(c, 16, String.valueOf(k.i));
    }
}
