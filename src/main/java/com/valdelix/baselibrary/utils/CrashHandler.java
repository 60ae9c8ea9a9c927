/*
 * When installed as an uncaught-exception handler, it writes the crash to logcat and to the log
 * file, then passes it on.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.log.LogManager;

/**
 * Crash handler: logs the uncaught exception, closes the log and lets the process end.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * This is read when the object is constructed, so the handler must be created before it is
     * installed as the default; otherwise it would capture itself and call itself again.
     */
    private final Thread.UncaughtExceptionHandler mDefault = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.e("uncaught exception in " + t.getName(), e);
        LogManager.getInstance().addLog("uncaught exception in " + t.getName() + ": " + android.util.Log.getStackTraceString(e));
        LogManager.getInstance().close();
        // When there was no earlier handler, the process is killed directly.
        if (mDefault != null) mDefault.uncaughtException(t, e);
        else android.os.Process.killProcess(android.os.Process.myPid());
    }
}
