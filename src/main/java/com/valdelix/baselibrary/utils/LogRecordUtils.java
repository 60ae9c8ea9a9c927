package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.log.LogManager;

/**
 * Records a line in the app's log file.
 */
public class LogRecordUtils {

    public static void addLog(String log) {
        LogManager.getInstance().addLog(log);
    }
}
