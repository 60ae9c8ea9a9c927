package com.valdelix.baselibrary.connect;

/**
 * How the phone reaches the device: its Wi-Fi or the USB accessory.
 */
public enum ExternalDevType {
    WIFI,
    USB
}
