package com.valdelix.baselibrary.egl.filter.color;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 显示滤镜：把最终纹理画到屏幕（单屏或左右分屏）
 */
public class DisplayFilter extends AFilter {

    public DisplayFilter() {
        super();
    }

    /**
     * VR / dual display: the same picture in the left and the right half of the display.
     */
    public void drawFrameSplit(int textureId) {
        int half = mDisplayWidth / 2;
        GLES20.glViewport(0, 0, half, mDisplayHeight);
        drawFrame(textureId);
        GLES20.glViewport(half, 0, half, mDisplayHeight);
        drawFrame(textureId);
    }
}
