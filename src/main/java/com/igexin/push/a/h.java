package com.igexin.push.a;

class h extends com.igexin.push.c.d
{

    final a a_7;

    h(a owner)
    {
        super();
        a_7 = owner;
    }

    @Override
    public void a()
    {
        // Runs after k.x has been cleared: drops byte row 20 so the cleared list is not loaded again.
        a_7.a(c, 20);
    }
}
