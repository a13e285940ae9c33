package com.igexin.push.a;

class b extends com.igexin.push.c.d
{

    final a a_7;

    b(a owner)
    {
        super();
        a_7 = owner;
    }

    @Override
    public void a()
    {
        // Both values go in as text, so a null field is stored as "null".
        a_7.a(c, 1, String.valueOf(k.e));
        a_7.a(c, 2, String.valueOf(k.f));
    }
}
