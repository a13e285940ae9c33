package com.igexin.push.a;

class c extends com.igexin.push.c.d
{

    final a a_7;

    c(a owner)
    {
        super();
        a_7 = owner;
    }

    @Override
    public void a()
    {
        // Writes id 15 only; b(SQLiteDatabase) reads it back as an Integer.
        a_7.a(c, 15, String.valueOf(k.h));
    }
}
