package com.cf.driverstudent.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson parsing. Empty or null input gives null; malformed JSON throws Gson's JsonParseException
 * (callers catch it).
 */
public class Json2ObjUtil {
    private static final Gson GSON = new Gson();

    public static <T> T json2Obj(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T json2Obj(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
