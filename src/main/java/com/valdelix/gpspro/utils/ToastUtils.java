/*
 * Shows toasts from any thread. Strings are resolved from the application context, and every show
 * goes through show(), which runs the toast at once on the main thread or posts it there from
 * other threads.
 */
package com.valdelix.gpspro.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * Toasts that may be asked for from any thread: they are shown on the main thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posts from worker threads reach the UI
     * thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showLongSafe(int resId) {
        showLongSafe(AppUtils.getApplicationContext().getString(resId));
    }

    public static void showLongSafe(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShortSafe(int resId) {
        show(AppUtils.getApplicationContext().getString(resId), Toast.LENGTH_SHORT);
    }

    private static void show(CharSequence text, int duration) {
        Runnable r = () -> Toast.makeText(AppUtils.getApplicationContext(), text, duration).show();
        // Toast.makeText needs a looper thread, and on the main thread running directly shows the
        // toast without waiting a frame.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else HANDLER.post(r);
    }
}
