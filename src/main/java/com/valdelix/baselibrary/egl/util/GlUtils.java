/*
 * Wraps OpenGL ES 2.0 object creation for the renderer. It compiles and links shader programs,
 * makes textures with linear filtering and edge clamping, builds an off-screen framebuffer backed
 * by one RGBA texture, and copies vertex arrays into direct float buffers. Every method calls
 * GLES20, so each must run on a thread with a current GL context. The texture and framebuffer
 * helpers leave binding 0 on return, so callers bind what they draw with. createFrameBuffer and
 * deleteFrameBuffer share the {framebuffer, texture} pair layout.
 */
package com.valdelix.baselibrary.egl.util;

import android.opengl.GLES20;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0 工具：着色器程序、纹理、帧缓冲、浮点缓冲
 */
public class GlUtils {

    /**
     * Three single-channel (GL_LUMINANCE) textures for the Y, U and V planes.
     */
    public static int[] createTextureYUV(int textureType) {
        int[] textures = new int[3];
        // All three names come from one call, and each then gets the same filtering and wrap
        // settings.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(textureType, texture);
            // ES 2.0 only samples textures whose sizes are not powers of two, such as chroma
            // planes, when they have no mipmap filter and clamp to the edge.
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Unbinding keeps later texture calls from changing the last of these textures by
        // accident.
        GLES20.glBindTexture(textureType, 0);
        return textures;
    }

    /**
     * Direct buffer in native order, position 0.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, so eight coordinates take 32 bytes; GLES20 reads vertex data from
        // direct buffers, and native order keeps the floats readable by the driver.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        // put leaves the position at the end; rewinding to 0 exposes the whole array to the GL
        // call that reads from it.
        buffer.position(0);
        return buffer;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On failure the info log is read before the program is deleted, and 0 is returned, which
        // GL treats as no program.
        if (status[0] != GLES20.GL_TRUE) {
            LogUtils.e("link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Deleting attached shaders only flags them, so they are freed together with the program,
        // or at once after a failed link.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * A compile error is only logged and the shader name is still returned, so the error surfaces
     * as a link failure in createProgram.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtils.e("compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * A framebuffer with an RGBA texture of width x height attached: {framebuffer, texture}.
     */
    public static int[] createFrameBuffer(int width, int height) {
        int[] fbo = new int[1];
        int[] texture = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // A null pixel pointer only allocates storage, for example 1280 x 720 x 4 = 3,686,400
        // bytes; rendering into the framebuffer fills it later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The framebuffer must be bound for the attach call to act on it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Resetting both bindings sends drawing back to the default surface until a caller binds
        // fbo[0].
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{fbo[0], texture[0]};
    }

    /**
     * Expects the pair from createFrameBuffer, with the framebuffer at index 0 and its texture at
     * index 1; null is ignored.
     */
    public static void deleteFrameBuffer(int[] frameBuffer) {
        if (frameBuffer == null) return;
        GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer[0]}, 0);
        GLES20.glDeleteTextures(1, new int[]{frameBuffer[1]}, 0);
    }
}
