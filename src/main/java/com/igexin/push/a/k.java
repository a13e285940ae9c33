/*
 * Static holders for every push setting, shared by whatever loads and saves them; each field's row
 * id in the config table is noted beside it. The boxed fields (Integer, Long) and the file list x
 * stay null until something assigns them. The primitive fields start at false or 0, so a setting
 * that was never loaded reads as false or 0 rather than as missing.
 */
package com.igexin.push.a;

/**
 * The push settings that a saves and loads, one field per row id of the "config" table.
 */
public class k
{

    public static Integer e;              // id 1
    public static Integer f;              // id 2
    public static Long g;                 // id 3
    public static boolean j;              // id 4
    public static boolean k;              // id 5
    public static boolean l;              // id 6
    public static boolean m;            // id 7
    public static boolean n;              // id 8
    public static boolean o;              // id 9
    public static boolean r;              // id 10
    public static boolean s;              // id 11
    public static long t;                 // id 12
    public static boolean p;              // id 13
    public static boolean q;              // id 14
    public static Integer h;              // id 15
    public static Integer i;              // id 16
    public static boolean u;              // id 17
    public static boolean v;              // id 18
    public static boolean w;              // id 19
    public static com.igexin.push.core.bean.f x; // id 20
    // Task f calls getBytes on y and z, so they start non-null.
    public static String y = "";          // id 21
    public static String z = "";          // id 22
    public static boolean A;              // id 23
}
