/*
 * Task queued by a.e() that rewrites config row 3 from k.g.
 */
package com.igexin.push.a;

class e extends com.igexin.push.c.d
{

    final a owner;

    e(a owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void a()
    {
        owner.a(c, 3, String.valueOf(k.g));
    }
}
