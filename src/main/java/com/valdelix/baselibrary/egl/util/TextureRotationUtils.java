package com.valdelix.baselibrary.egl.util;

/**
 * 全屏四边形的顶点坐标与纹理坐标（GL_TRIANGLE_STRIP 顺序：左下、左上、右下、右上）
 */
public class TextureRotationUtils {

    public static float[] CubeVertices = {
            -1.0f, -1.0f,  // 左下
            -1.0f, 1.0f,   // 左上
            1.0f, -1.0f,   // 右下
            1.0f, 1.0f     // 右上
    };

    public static float[] TextureVertices = {
            0.0f, 0.0f,  // 左下
            0.0f, 1.0f,  // 左上
            1.0f, 0.0f,  // 右下
            1.0f, 1.0f   // 右上
    };
}
