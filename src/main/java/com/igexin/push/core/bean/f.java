/*
 * Wraps a mutable HashMap; b() returns that live map, so callers add or remove entries in place.
 */
package com.igexin.push.core.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The push settings' file list (com.igexin.push.a.k.x): entries by key.
 */
public class f
{

    private final Map<String, e> a = new HashMap<String, e>();

    public Map<String, e> b()
    {
        return a;
    }
}
