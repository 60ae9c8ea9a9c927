/*
 * Splits a packet's byte array into Y, U and V plane views and hands them to the inherited YUV
 * upload and conversion.
 */
package com.valdelix.baselibrary.egl.filter.data;

import com.valdelix.baselibrary.model.DataPacket;

import java.nio.ByteBuffer;

/**
 * DataPacket（一帧 I420）-> RGB 纹理（FBO），供 SurfaceRenderer 使用
 */
public class DataFilter extends BufferFilter {

    public DataFilter() {
        super();
    }

    public int drawFrameBuffer(DataPacket packet, int[] yuvTextureIds) {
        if (packet == null) {
            // With no packet the last converted frame is reused, or 0 is returned when no FBO
            // exists.
            return mFrameBuffer != null ? mFrameBuffer[1] : 0;
        }
        int ySize = packet.getWidth() * packet.getHeight();
        // For 1280 x 720, Y is 921600 bytes and each chroma plane 230400, so V starts at 1152000.
        int cSize = ySize / 4;
        byte[] data = packet.getData();
        return drawFrameBuffer(yuvTextureIds,
                ByteBuffer.wrap(data, 0, ySize).slice(),
                ByteBuffer.wrap(data, ySize, cSize).slice(),
                ByteBuffer.wrap(data, ySize + cSize, cSize).slice());
    }
}
