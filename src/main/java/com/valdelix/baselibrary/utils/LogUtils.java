/*
 * Static logcat helpers that write under one tag. Each level first turns its arguments into a
 * single string with join.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Logcat output; the arguments are joined with spaces.
 */
public class LogUtils {

    private static final String TAG = "VLog";

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            if (sb.length() > 0) sb.append(' ');
            // A Throwable is expanded to its full stack trace instead of its toString; a null
            // argument prints as the word null.
            if (o instanceof Throwable) sb.append(Log.getStackTraceString((Throwable) o));
            else sb.append(o);
        }
        return sb.toString();
    }

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void i(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }

    public static void print(Object... args) {
        // print writes to standard output instead of logcat.
        System.out.println(join(args));
    }
}
