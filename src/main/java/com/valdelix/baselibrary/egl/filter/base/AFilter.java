/*
 * Wraps one GL program that draws a textured quad, either into whatever framebuffer and viewport
 * are current or into a private FBO sized to the input. The constructor compiles the shaders and
 * looks up attribute and uniform handles by fixed names. drawFrame binds the vertex and
 * texture-coordinate buffers, the MVP matrix and the texture, gives subclasses a hook, then draws
 * and unbinds. drawFrameBuffer wraps drawFrame with the FBO bind, so onInputSizeChanged and
 * initFramebuffer must run before it for the output to have the right size.
 */
package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;

import java.nio.FloatBuffer;

/**
 * 滤镜基类：一个着色器程序把输入纹理画到当前帧缓冲（drawFrame）或自己的 FBO（drawFrameBuffer）。
 * 着色器约定：attribute aPosition / aCoordinate，uniform uMVPMatrix / uTexture，varying vCoordinate。
 * 须在 GL 线程上创建和使用。
 */
public class AFilter {

    public static final String DEFAULT_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aCoordinate;\n" +
            "varying vec2 vCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vCoordinate = aCoordinate.xy;\n" +
            "}\n";

    public static final String DEFAULT_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vCoordinate;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vCoordinate);\n" +
            "}\n";

    protected int mProgram;
    protected int mPositionHandle;
    protected int mCoordinateHandle;
    protected int mMVPMatrixHandle;
    protected int mTextureHandle;

    protected FloatBuffer mVertexBuffer;
    protected FloatBuffer mTexCoordBuffer;
    /**
     * Starts as identity; a group may overwrite it through setMVPMatrix to zoom, move or rotate
     * the quad.
     */
    protected final float[] mMVPMatrix = new float[16];

    protected int mInputWidth;
    protected int mInputHeight;
    protected int mDisplayWidth;
    protected int mDisplayHeight;

    /**
     * {framebuffer, texture} once initFramebuffer has run.
     */
    protected int[] mFrameBuffer;

    public AFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public AFilter(String vertexShader, String fragmentShader) {
        mProgram = GlUtils.createProgram(vertexShader, fragmentShader);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "aCoordinate");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
        mVertexBuffer = GlUtils.createFloatBuffer(TextureRotationUtils.CubeVertices);
        mTexCoordBuffer = GlUtils.createFloatBuffer(TextureRotationUtils.TextureVertices);
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    /**
     * Only stores the size; drawFrameBuffer uses it as the FBO viewport, so it must match the size
     * given to initFramebuffer.
     */
    public void onInputSizeChanged(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    /**
     * Stored for subclasses such as split-screen drawing; drawFrame itself never sets a viewport.
     */
    public void onDisplayChanged(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /**
     * (Re)creates this filter's FBO at the input size.
     */
    public void initFramebuffer(int width, int height) {
        // The old FBO is deleted first so repeated size changes do not leave GL objects behind.
        GlUtils.deleteFrameBuffer(mFrameBuffer);
        mFrameBuffer = GlUtils.createFrameBuffer(width, height);
    }

    public void setMVPMatrix(float[] matrix) {
        // Copies exactly 16 floats, so the caller may reuse its array; a shorter array throws.
        System.arraycopy(matrix, 0, mMVPMatrix, 0, 16);
    }

    public void setVertexArray(FloatBuffer buffer) {
        mVertexBuffer = buffer;
    }

    public void setTexCoordArray(FloatBuffer buffer) {
        mTexCoordBuffer = buffer;
    }

    public FloatBuffer getVertexArray() {
        // Rewinds before handing out the buffer, since GL reads from the buffer's current
        // position.
        mVertexBuffer.position(0);
        return mVertexBuffer;
    }

    public FloatBuffer getTexCoordArray() {
        mTexCoordBuffer.position(0);
        return mTexCoordBuffer;
    }

    /**
     * Called with the program in use, right before glDrawArrays: subclasses set their uniforms here.
     */
    public void onDrawArraysBegin() {
    }

    /**
     * Draws the texture into the current framebuffer and viewport.
     */
    public void drawFrame(int textureId) {
        GLES20.glUseProgram(mProgram);
        mVertexBuffer.position(0);
        // Two floats per vertex: the vertex tables are read as x,y pairs.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        mTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(mCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mCoordinateHandle);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        bindTextures(textureId);
        onDrawArraysBegin();
        // Vertex count is floats divided by 2; for example, eight floats give four vertices, one
        // quad as a triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexBuffer.limit() / 2);
        // Unbinding afterwards leaves no attribute array, texture or program bound for the next
        // filter's setup.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mCoordinateHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    protected void bindTextures(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mTextureHandle, 0);
    }

    /**
     * Draws the texture into this filter's FBO (input size) and returns the FBO's texture; without
     * an FBO the input texture is returned unchanged.
     */
    public int drawFrameBuffer(int textureId) {
        // Without initFramebuffer the filter passes its input through untouched, so a chain still
        // yields a usable texture.
        if (mFrameBuffer == null) {
            return textureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        // The viewport is left at the input size on return; whoever draws to the screen next has
        // to set its own.
        GLES20.glViewport(0, 0, mInputWidth, mInputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Cleared to opaque black so areas the moved or rotated quad does not cover show black
        // instead of stale pixels.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawFrame(textureId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBuffer[1];
    }

    public void release() {
        GlUtils.deleteFrameBuffer(mFrameBuffer);
        mFrameBuffer = null;
        // Zeroing the handle makes a second release skip the delete.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
