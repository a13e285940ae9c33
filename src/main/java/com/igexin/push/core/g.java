package com.igexin.push.core;

/**
 * Push core values the settings store uses.
 */
public class g
{

    // Key of the byte encoding of settings rows 20 to 22.
    public static String D = "push.settings";
    // SDK version recorded with the settings, read at start.
    public static String P;
    // Directory of the files that the entries of k.x name; set at start.
    public static String ag;
}
