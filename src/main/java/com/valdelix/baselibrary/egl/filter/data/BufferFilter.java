/*
 * Converts a planar YUV frame into an RGB texture. The three planes are uploaded into caller-owned
 * luminance textures, then the inherited FBO pass draws with a shader that samples all three.
 * drawFrameBuffer(int[], ...) stores the texture ids before drawing because the overridden
 * bindTextures reads them during drawFrame.
 */
package com.valdelix.baselibrary.egl.filter.data;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.util.GlUtils;

import java.nio.ByteBuffer;

/**
 * I420 数据 -> RGB 纹理（FBO）。Y、U、V 三个平面各自上传为单通道纹理，在着色器里转 RGB（BT.601）。
 * 行 0（画面顶部）在纹理 t=0，所以这里的纹理坐标上下翻转，FBO 中的画面是正的。
 */
public class BufferFilter extends AFilter {

    private static final String YUV_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vCoordinate;\n" +
            "uniform sampler2D yTexture;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform sampler2D vTexture;\n" +
            "void main() {\n" +
            "    float y = texture2D(yTexture, vCoordinate).r;\n" +
            "    float u = texture2D(uTexture, vCoordinate).r - 0.5;\n" +
            "    float v = texture2D(vTexture, vCoordinate).r - 0.5;\n" +
            "    y = 1.164 * (y - 0.0625);\n" +
            "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
            "}\n";

    private static final float[] FLIPPED_TEXTURE = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f
    };

    /**
     * The base class also looks up "uTexture", which here is the U sampler; the overridden
     * bindTextures sets all three samplers through these handles instead.
     */
    private final int mYHandle;
    private final int mUHandle;
    private final int mVHandle;
    private int[] mYuvTextureIds;

    public BufferFilter() {
        super(DEFAULT_VERTEX_SHADER, YUV_FRAGMENT_SHADER);
        mYHandle = GLES20.glGetUniformLocation(mProgram, "yTexture");
        mUHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
        mVHandle = GLES20.glGetUniformLocation(mProgram, "vTexture");
        setTexCoordArray(GlUtils.createFloatBuffer(FLIPPED_TEXTURE));
    }

    public int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Uploads the three planes of an input-size I420 frame and converts them into the FBO.
     */
    public int drawFrameBuffer(int[] yuvTextureIds, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        mYuvTextureIds = yuvTextureIds;
        // Alignment 1 lets rows whose byte width is not a multiple of 4 upload without padding;
        // for example, a 638-wide frame has 319-byte chroma rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Sizes come from onInputSizeChanged, so the buffers must hold exactly one input-size
        // frame.
        upload(yuvTextureIds[0], y, mInputWidth, mInputHeight);
        // Chroma planes are half size in each direction: 1280 x 720 gives 640 x 360.
        upload(yuvTextureIds[1], u, mInputWidth / 2, mInputHeight / 2);
        upload(yuvTextureIds[2], v, mInputWidth / 2, mInputHeight / 2);
        // The Y id only fills the base signature; without an FBO it is what gets returned.
        return drawFrameBuffer(yuvTextureIds[0]);
    }

    private void upload(int texture, ByteBuffer plane, int width, int height) {
        // Rewound so GL reads the plane from its start.
        plane.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
    }

    @Override
    protected void bindTextures(int textureId) {
        int[] ids = mYuvTextureIds;
        int[] handles = {mYHandle, mUHandle, mVHandle};
        // Plane i goes on texture unit i, and each sampler uniform is pointed at that unit.
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[i]);
            GLES20.glUniform1i(handles[i], i);
        }
    }
}
