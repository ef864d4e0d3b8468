/*
 * Wraps one private SharedPreferences file with string and boolean getters and setters. Every put
 * uses apply, so reads see the new value at once while the write to disk happens in the
 * background.
 */
package com.belnelia.xbzsa.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储，所有键放在同一个 SharedPreferences 文件
 */
public class SpUtils {

    private static final String FILE_NAME = "app_data";

    private static SharedPreferences sp(Context context) {
        // The system caches the instance per file name, so fetching it on each call reuses the
        // same object.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
