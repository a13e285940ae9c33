package com.welsavio.dzzc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
