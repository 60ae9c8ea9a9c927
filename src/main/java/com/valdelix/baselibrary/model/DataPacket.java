/*
 * Immutable holder that pairs a decoded frame's pixel bytes with the width and height that
 * describe their layout.
 */
package com.valdelix.baselibrary.model;

/**
 * 一帧解码后的 I420 数据（width*height 的 Y，随后 U、V 各 1/4）
 */
public class DataPacket {

    private final int width;
    private final int height;
    private final byte[] data;

    public DataPacket(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        // The array is kept as given, not copied, so later writes by the caller show through
        // getData.
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }
}
