/*
 * Photo and video output resolutions, each an immutable width and height pair. The constructor is
 * private, so every instance comes from one of the constants or from custom.
 */
package com.valdelix.baselibrary.model;

/**
 * 拍照 / 录像的输出分辨率
 */
public class MediaPixel {

    public static final MediaPixel P_1080 = new MediaPixel(1920, 1080);
    public static final MediaPixel P_4K = new MediaPixel(3840, 2160);
    public static final MediaPixel P_6K_6144_3456 = new MediaPixel(6144, 3456);

    private final int width;
    private final int height;

    private MediaPixel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 自定义分辨率
     */
    public static MediaPixel custom(int width, int height) {
        // No checks are made, so zero or negative sizes are stored as given.
        return new MediaPixel(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Prints as width, then x, then height; for example, P_4K gives 3840x2160.
        return width + "x" + height;
    }
}
