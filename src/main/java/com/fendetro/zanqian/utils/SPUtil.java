/*
 * Reads and writes single values in the private "zanqian" preferences file, choosing int or String
 * storage from the value's type.
 */
package com.fendetro.zanqian.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by value type: an Integer default gives an Integer back, anything else a String.
 */
public class SPUtil {
    private static final String FILE_NAME = "zanqian";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Only Integer is stored as an int; anything else goes in through String.valueOf, so true
        // is stored as "true" and null as "null".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A key has to be read with the same kind of default it was written with, since
        // SharedPreferences throws a ClassCastException when getInt meets a stored String.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        return sp.getString(key, String.valueOf(defaultObject));
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
