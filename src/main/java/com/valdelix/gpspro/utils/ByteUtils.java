package com.valdelix.gpspro.utils;

import java.util.Locale;

/**
 * Small conversions used by the control screens: unsigned bytes and telemetry numbers for display.
 */
public class ByteUtils {

    /**
     * Reads a byte as unsigned, 0..255. For example (byte) 0xC0 gives 192.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Formats a telemetry value with one decimal place, for example 12.345f gives "12.3".
     */
    public static String getFloatToString(float value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
