package com.valdelix.gpspro.model;

/**
 * Flight-controller protocol, detected from the drone's telemetry.
 */
public enum ProtocolEnum {
    NONE,
    LAN_GUANG,
    VISON,
    VISON_Normal,
    LI_HUANG
}
