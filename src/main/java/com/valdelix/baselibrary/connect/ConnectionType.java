package com.valdelix.baselibrary.connect;

/**
 * Which socket (or USB sub-channel) a received packet came from.
 */
public enum ConnectionType {
    TCP,
    UDP
}
