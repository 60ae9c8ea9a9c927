/*
 * Turns flight values into text and passes each line through write, which adds a "[tag] " prefix
 * and hands it to the LogManager singleton. Each public method fixes its own tag and value layout,
 * so all log lines can be told apart by their bracketed tag.
 */
package com.valdelix.gpspro.logs;

import com.valdelix.baselibrary.log.LogManager;

import java.util.Locale;

/**
 * Flight data written to the app's log file, one tagged line a record.
 */
public class LoggingData {

    /**
     * Example: write("gps", "satellites=12 battery=11.1") logs "[gps] satellites=12 battery=11.1".
     */
    private static void write(String tag, String text) {
        LogManager.getInstance().addLog("[" + tag + "] " + text);
    }

    public static void writeAppInfo(String info) {
        write("app", info);
    }

    public static void writeException(String msg) {
        write("exception", msg);
    }

    public static void writeExten(String msg) {
        write("exten", msg);
    }

    public static void writeVSPlaneCode(int code) {
        write("vs plane", String.valueOf(code));
    }

    /** Flight state: 0 take off, 1 land, 2 GPS, 3 indoor, 4 follow, 5 point, 6 orbit, 7 return, 8 compass, 9 low battery. */
    public static void writeState(int state) {
        write("state", String.valueOf(state));
    }

    public static void writeFaultInfo(int code, int ok) {
        // Logged as code=ok, e.g. (3, 1) gives "[fault] 3=1".
        write("fault", code + "=" + ok);
    }

    public static void writeAngleInfo(int code, double angle) {
        write("angle", code + "=" + angle);
    }

    public static void writeCalibrationInfo(int ins, int magXY, int magZ) {
        write("calibration", "ins=" + ins + " magXY=" + magXY + " magZ=" + magZ);
    }

    public static void writeDistance(double level, double vertical, double levelSpeed, double verticalSpeed) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device language; %.1f
        // rounds, e.g. 12.36 becomes 12.4.
        write("distance", String.format(Locale.ENGLISH, "level=%.1f vertical=%.1f levelSpeed=%.1f verticalSpeed=%.1f",
                level, vertical, levelSpeed, verticalSpeed));
    }

    public static void writeGPSinfo(int gpsNum, double battery) {
        // Plain concatenation, unlike writeDistance, so battery is not rounded: 11.1 stays "11.1",
        // but 11.123 is logged in full.
        write("gps", "satellites=" + gpsNum + " battery=" + battery);
    }

    public static void writeLocation(double lat, double lng, double angle) {
        // Latitude and longitude keep full double precision, e.g. "22.5431,114.0579 angle=90.0".
        write("location", lat + "," + lng + " angle=" + angle);
    }
}
