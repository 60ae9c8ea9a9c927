package com.valdelix.baselibrary.log;

/**
 * How log files are named: one file per day, or one per launch second.
 */
public enum LogSaveType {
    DAY,
    SECOND
}
