package com.igexin.push.a;

class g extends com.igexin.push.c.d
{

    final a a_7;

    g(a owner)
    {
        super();
        a_7 = owner;
    }

    @Override
    public void a()
    {
        // Nothing is written while k.x is null. Otherwise k.x is serialised, encoded with g.D and
        // stored as byte row 20.
        if (k.x != null)
        {
            byte bytes[] = com.igexin.a.a.a.a.b(com.igexin.push.core.a.f.a().b(k.x).getBytes(), com.igexin.push.core.g.D);
            a_7.a(c, 20, bytes);
        }
    }
}
