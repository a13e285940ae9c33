/*
 * Lazily created singleton that converts the file list to and from JSON. a(JSONObject) builds a
 * new list with one e per member. b(list) writes each entry's file name back under its key. Since
 * e holds only a file name, a round trip through b and then a keeps every key and name.
 */
package com.igexin.push.core.a;

import com.igexin.push.core.bean.e;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file list in JSON: one member per entry, key to file name.
 */
public class f
{

    private static f instance;

    public static f a()
    {
        if (instance == null)
        {
            instance = new f();
        }
        return instance;
    }

    public com.igexin.push.core.bean.f a(JSONObject json) throws JSONException
    {
        com.igexin.push.core.bean.f list = new com.igexin.push.core.bean.f();
        for (Iterator<String> keys = json.keys(); keys.hasNext();)
        {
            String key = keys.next();
            list.b().put(key, new e(json.getString(key)));
        }
        return list;
    }

    public String b(com.igexin.push.core.bean.f list)
    {
        // Only the file name of each entry goes into the JSON, because e has nothing else to
        // store.
        Map<String, String> names = new HashMap<String, String>();
        for (Map.Entry<String, e> entry : list.b().entrySet())
        {
            names.put(entry.getKey(), entry.getValue().c());
        }
        // The map is a HashMap, so the order of members in the output string is not fixed from one
        // call to the next.
        return new JSONObject(names).toString();
    }
}
