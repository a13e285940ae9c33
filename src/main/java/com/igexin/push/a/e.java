package com.igexin.push.a;

class e extends com.igexin.push.c.d
{

    final a a_7;

    e(a owner)
    {
        super();
        a_7 = owner;
    }

    @Override
    public void a()
    {
        // Writes id 3 only; b(SQLiteDatabase) reads it back as a Long.
        a_7.a(c, 3, String.valueOf(k.g));
    }
}
