/*
 * Saves and restores numbered settings kept in static fields of k, using a SQLite table "config"
 * with an id and a value column. b(SQLiteDatabase) copies every row into the k field for its id,
 * and c(SQLiteDatabase) writes ids 1 to 19 as text. The no-argument methods each pass a task from
 * this package, built with this instance, to com.igexin.a.a.b.d.c().a, and those tasks write their
 * rows back through the package-private a(...) methods. Ids 20 to 22 hold byte arrays run through
 * com.igexin.a.a.a.a with com.igexin.push.core.g.D, and the text "null" marks a null field.
 */
package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class a implements com.igexin.push.core.c.a
{

    /**
     * Shared instance, built on the first call to a() and returned by every later call.
     */
    private static a instance;

    public a() {
    }

    public static a a() {
        if (instance == null)
        {
            instance = new a();
        }
        return instance;
    }

    /**
     * Removes the row with the given id, bound as a string argument; if no row matches, nothing
     * changes.
     */
    final void a(SQLiteDatabase sqlitedatabase, int id)
    {
        sqlitedatabase.delete("config", "id = ?", new String[] { "" + id });
    }

    /**
     * Stores text through INSERT OR REPLACE; callers pass String.valueOf of a k field, so a null
     * field is stored as the text "null", which b(SQLiteDatabase) reads back either as null or as
     * no change.
     */
    void a(SQLiteDatabase sqlitedatabase, int id, String value)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("id", Integer.valueOf(id));
        contentvalues.put("value", value);
        sqlitedatabase.replace("config", null, contentvalues);
    }

    /**
     * Byte-array form of the writer, used for ids 20 to 22, the only ids read back with getBlob.
     */
    void a(SQLiteDatabase sqlitedatabase, int id, byte value[])
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("id", Integer.valueOf(id));
        contentvalues.put("value", value);
        sqlitedatabase.replace("config", null, contentvalues);
    }

    @Override
    public void a(SQLiteDatabase sqlitedatabase)
    {
    }

    public void b()
    {
        // Hands off task b, which rewrites rows 1 and 2 from k.e and k.f.
        com.igexin.a.a.b.d.c().a(new b(this), false, true);
    }

    @Override
    public void b(SQLiteDatabase sqlitedatabase)
    {
        // Declared outside the try so the finally block can close it even when a row fails to
        // parse.
        Cursor cursor = null;
        try
        {
            // Rows arrive in ascending id order, so a failure at one id leaves every later row
            // unread.
            cursor = sqlitedatabase.rawQuery("select id, value from config order by id", null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    int id = cursor.getInt(0);
                    byte blob[] = null;
                    String text = null;
                    // Blob ids must be read with getBlob; a text value that is SQL NULL comes back
                    // as null, and the equals calls below then throw and end the loop.
                    if (id == 20 || id == 21 || id == 22)
                    {
                        blob = cursor.getBlob(1);
                    } else
                    {
                        text = cursor.getString(1);
                    }
                    switch (id)
                    {
                    default:
                        break;

                    case 1:
                        // For ids 1 to 3 the text "null" sets the field to null; other text is
                        // parsed, so "30" gives 30 while "abc" throws NumberFormatException and
                        // stops reading.
                        k.e = text.equals("null") ? null : Integer.valueOf(text);
                        break;

                    case 2:
                        k.f = text.equals("null") ? null : Integer.valueOf(text);
                        break;

                    case 3:
                        k.g = text.equals("null") ? null : Long.valueOf(text);
                        break;

                    case 4:
                        // For the boolean ids the text "null" leaves the field as it was rather
                        // than clearing it; Boolean.valueOf gives true only for "true" in any
                        // letter case, so "yes" becomes false.
                        if (!text.equals("null"))
                        {
                            k.j = Boolean.valueOf(text);
                        }
                        break;

                    case 5:
                        if (!text.equals("null"))
                        {
                            k.k = Boolean.valueOf(text);
                        }
                        break;

                    case 6:
                        if (!text.equals("null"))
                        {
                            k.l = Boolean.valueOf(text);
                        }
                        break;

                    case 7:
                        if (!text.equals("null"))
                        {
                            k.m = Boolean.valueOf(text);
                        }
                        break;

                    case 8:
                        if (!text.equals("null"))
                        {
                            k.n = Boolean.valueOf(text);
                        }
                        break;

                    case 9:
                        if (!text.equals("null"))
                        {
                            k.o = Boolean.valueOf(text);
                        }
                        break;

                    case 10:
                        if (!text.equals("null"))
                        {
                            k.r = Boolean.valueOf(text);
                        }
                        break;

                    case 11:
                        if (!text.equals("null"))
                        {
                            k.s = Boolean.valueOf(text);
                        }
                        break;

                    case 12:
                        // Parsed as a Long, so text outside the long range throws and ends
                        // reading.
                        if (!text.equals("null"))
                        {
                            k.t = Long.valueOf(text);
                        }
                        break;

                    case 13:
                        if (!text.equals("null"))
                        {
                            k.p = Boolean.valueOf(text);
                        }
                        break;

                    case 14:
                        if (!text.equals("null"))
                        {
                            k.q = Boolean.valueOf(text);
                        }
                        break;

                    case 15:
                        if (!text.equals("null"))
                        {
                            k.h = text.equals("null") ? null : Integer.valueOf(text);
                        }
                        break;

                    case 16:
                        if (!text.equals("null"))
                        {
                            k.i = text.equals("null") ? null : Integer.valueOf(text);
                        }
                        break;

                    case 17:
                        if (!text.equals("null"))
                        {
                            k.u = Boolean.valueOf(text);
                        }
                        break;

                    case 18:
                        if (!text.equals("null"))
                        {
                            k.v = Boolean.valueOf(text);
                        }
                        break;

                    case 19:
                        if (!text.equals("null"))
                        {
                            k.w = Boolean.valueOf(text);
                        }
                        break;

                    case 20:
                        if (blob != null)
                        {
                            // The stored bytes go through com.igexin.a.a.a.a.a with
                            // com.igexin.push.core.g.D and become a String in the platform
                            // charset; text that is not a JSON object makes the JSONObject
                            // constructor throw, which ends reading.
                            String json = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                            if (json != null)
                            {
                                k.x = com.igexin.push.core.a.f.a().a(new JSONObject(json));
                            }
                        }
                        break;

                    case 21:
                        if (blob != null)
                        {
                            // Rows 21 and 22 get the same byte step but are kept as plain strings.
                            k.y = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                        }
                        break;

                    case 22:
                        if (blob != null)
                        {
                            k.z = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                        }
                        break;

                    case 23:
                        if (!text.equals("null"))
                        {
                            k.A = Boolean.valueOf(text);
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception exception)
        {
            // a bad row stops reading; values read so far are kept
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        if (!"2.4.1.0".equals(com.igexin.push.core.g.P))
        {
            if (k.x != null)
            {
                if (k.x.b().size() > 0)
                {
                    for (Iterator iterator = k.x.b().keySet().iterator(); iterator.hasNext();)
                    {
                        // Each map value's c() gives a file name under the directory
                        // com.igexin.push.core.g.ag; names with no file on disk are skipped.
                        String fileName = k.x.b().get(iterator.next()).c();
                        File file = new File(com.igexin.push.core.g.ag + "/" + fileName);
                        if (file.exists())
                        {
                            file.delete();
                        }
                    }

                }
                // The files are removed before k.x is dropped, since afterwards no list of their
                // names remains.
                k.x = null;
                h();
            }
            com.igexin.push.core.c.f.a().b("2.4.1.0");
            com.igexin.push.core.c.f.a().f(0L);
        }
    }

    public void c()
    {
        // Hands off task c, which rewrites row 15 from k.h.
        com.igexin.a.a.b.d.c().a(new c(this), false, true);
    }

    @Override
    public void c(SQLiteDatabase sqlitedatabase)
    {
        // Writes ids 1 to 19 only, all as text; rows 20 to 23 are written by tasks f and g
        // instead.
        a(sqlitedatabase, 1, String.valueOf(k.e));
        a(sqlitedatabase, 2, String.valueOf(k.f));
        a(sqlitedatabase, 3, String.valueOf(k.g));
        a(sqlitedatabase, 4, String.valueOf(k.j));
        a(sqlitedatabase, 5, String.valueOf(k.k));
        a(sqlitedatabase, 6, String.valueOf(k.l));
        a(sqlitedatabase, 7, String.valueOf(k.m));
        a(sqlitedatabase, 8, String.valueOf(k.n));
        a(sqlitedatabase, 9, String.valueOf(k.o));
        a(sqlitedatabase, 10, String.valueOf(k.r));
        a(sqlitedatabase, 11, String.valueOf(k.s));
        a(sqlitedatabase, 12, String.valueOf(k.t));
        a(sqlitedatabase, 13, String.valueOf(k.p));
        a(sqlitedatabase, 14, String.valueOf(k.q));
        a(sqlitedatabase, 15, String.valueOf(k.h));
        a(sqlitedatabase, 16, String.valueOf(k.i));
        a(sqlitedatabase, 17, String.valueOf(k.u));
        a(sqlitedatabase, 18, String.valueOf(k.v));
        a(sqlitedatabase, 19, String.valueOf(k.w));
    }

    public void d()
    {
        // Task d rewrites row 16 from k.i.
        com.igexin.a.a.b.d.c().a(new d(this), false, true);
    }

    public void e()
    {
        // Task e rewrites row 3 from k.g.
        com.igexin.a.a.b.d.c().a(new e(this), false, true);
    }

    public void g()
    {
        // Task g writes row 20 from k.x; this method and h() pass true, false to
        // com.igexin.a.a.b.d.c().a, the reverse of the other methods.
        com.igexin.a.a.b.d.c().a(new g(this), true, false);
    }

    public void h()
    {
        com.igexin.a.a.b.d.c().a(new h(this), true, false);
    }

    public void f()
    {
        // Task f rewrites rows 4 to 19 and 21 to 23.
        com.igexin.a.a.b.d.c().a(new f(this), false, true);
    }
}
