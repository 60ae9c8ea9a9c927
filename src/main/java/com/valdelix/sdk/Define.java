package com.valdelix.sdk;

/**
 * Types of the VNDK interface. FrameInfo is the return type of VNDK.decodeFrame (no member is used).
 */
public class Define {

    public static class FrameInfo {
    }
}
