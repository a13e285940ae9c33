/*
 * Task queued by a.g() that stores k.x as config row 20 in byte-array form.
 */
package com.igexin.push.a;

class g extends com.igexin.push.c.d
{

    final a owner;

    g(a owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void a()
    {
        // With k.x null nothing is written, so row 20 keeps its earlier value.
        if (k.x != null)
        {
            byte bytes[] = com.igexin.a.a.a.a.b(com.igexin.push.core.a.f.a().b(k.x).getBytes(), com.igexin.push.core.g.D);
            owner.a(c, 20, bytes);
        }
    }
}
