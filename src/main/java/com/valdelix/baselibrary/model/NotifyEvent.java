package com.valdelix.baselibrary.model;

/**
 * Link events posted to the default EventBus by BaseApplication.
 */
public enum NotifyEvent {
    DEVICE_CONNECTED,
    DEVICE_DISCONNECTED,
    NEW_DEVICE_TYPE_WIFI,
    NEW_DEVICE_TYPE_USB,
    HAS_NEW_DEVICE_CONNECT
}
