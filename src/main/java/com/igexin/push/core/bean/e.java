/*
 * An immutable holder of one file name, set once by the constructor and returned by c().
 */
package com.igexin.push.core.bean;

/**
 * An entry of the push settings' file list.
 */
public class e
{

    private final String a;

    public e(String fileName)
    {
        a = fileName;
    }

    /**
     * The file name, relative to the directory com.igexin.push.core.g.ag.
     */
    public String c()
    {
        return a;
    }
}
