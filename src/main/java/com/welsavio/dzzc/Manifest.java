/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.welsavio.dzzc;

public final class Manifest { 
    public static final class permission { 
        public static final String GetuiService="getui.permission.GetuiService";
    } 
}
