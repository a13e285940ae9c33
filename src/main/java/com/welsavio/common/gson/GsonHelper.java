/*
 * Builds a GsonBuilder with adapters for Date and DateTime, so callers can add options before
 * calling create().
 */
package com.welsavio.common.gson;

import com.google.gson.GsonBuilder;

import datetime.DateTime;

import java.util.Date;

public class GsonHelper {
    public static GsonBuilder getTypedGsonBuilder() {
        GsonBuilder ret = new GsonBuilder();
        ret.registerTypeAdapter(Date.class, new DateDeserializer());
        ret.registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter());
        return ret;
    }
}
