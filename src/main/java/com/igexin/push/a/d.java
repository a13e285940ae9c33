package com.igexin.push.a;

class d extends com.igexin.push.c.d
{

    final a a_7;

    d(a owner)
    {
        super();
        a_7 = owner;
    }

    @Override
    public void a()
    {
        // Writes id 16 only; b(SQLiteDatabase) reads it back as an Integer.
        a_7.a(c, 16, String.valueOf(k.i));
    }
}
