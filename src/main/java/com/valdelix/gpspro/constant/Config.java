package com.valdelix.gpspro.constant;

/**
 * App-wide values set at run time.
 */
public class Config {

    /**
     * Firmware/model name of the connected LanGuang flight controller: the 8 ASCII characters at the
     * start of the settings reply (packet 3004), stored by LanGuangHyActivity.
     */
    public static String FIRMWARE_CURRENT_VERSION_NAME = "";
}
