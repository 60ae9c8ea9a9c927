/*
 * Listener interface that is handed one decoded frame at a time, with its width and height.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 解码后的一帧（I420，width*height*3/2 字节）
 */
public interface OnUpdateFrameListener {
    void onUpdateFrame(int width, int height, byte[] data);
}
