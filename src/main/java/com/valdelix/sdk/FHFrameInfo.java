package com.valdelix.sdk;

/**
 * Return type of VNDK.getVideoOneFrame (only the legacy pipeline names it; no member is used).
 */
public class FHFrameInfo {
}
