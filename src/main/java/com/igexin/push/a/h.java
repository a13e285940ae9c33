/*
 * A task that, once run on the shared executor with its database in c, passes that database and
 * row id 20 to owner.a.
 */
package com.igexin.push.a;

class h extends com.igexin.push.c.d
{

    final a owner;

    h(a owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void a()
    {
        // Runs after k.x has been cleared: drops byte row 20 so the cleared list is not loaded again.
        owner.a(c, 20);
    }
}
