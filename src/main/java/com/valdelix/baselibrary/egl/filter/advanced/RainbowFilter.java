/*
 * Tints an image with hue bands that run across its width, and brighter pixels take more of the
 * tint. The fragment shader turns the horizontal texture coordinate into a hue and converts it to
 * RGB at full saturation and value. It then blends that colour over the sampled colour by luma
 * times intensity, and keeps the source alpha. The setters only store floats, and
 * onDrawArraysBegin uploads them to the shader each time a draw starts, so a change shows on the
 * next draw.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 彩虹滤镜 - 添加彩虹效果
 * 基于HSV颜色空间实现彩虹效果
 */
public class RainbowFilter extends AFilter {

    /**
     * Hue comes from fract, so it lies in [0,1) and floor(h*6) is a whole number from 0 to 5,
     * which means exactly one branch of hsvToRgb runs. For example, hue 0.25 gives i=1, f=0.5 and
     * q=0.5, which yields (0.5,1,0). Because the blend factor is luma times intensity, a black
     * pixel keeps its colour, while a white pixel at the default 0.5 becomes half original and
     * half rainbow.
     */
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 vCoordinate;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float uIntensity;      // 彩虹强度\n" +
            "uniform float uFrequency;      // 彩虹频率\n" +
            "uniform float uOffset;         // 彩虹偏移\n" +
            "\n" +
            "// HSV转RGB\n" +
            "vec3 hsvToRgb(float h, float s, float v) {\n" +
            "    float r = 0.0, g = 0.0, b = 0.0;\n" +
            "    float i = floor(h * 6.0);\n" +
            "    float f = h * 6.0 - i;\n" +
            "    float p = v * (1.0 - s);\n" +
            "    float q = v * (1.0 - f * s);\n" +
            "    float t = v * (1.0 - (1.0 - f) * s);\n" +
            "    \n" +
            "    if (i == 0.0) { r = v; g = t; b = p; }\n" +
            "    else if (i == 1.0) { r = q; g = v; b = p; }\n" +
            "    else if (i == 2.0) { r = p; g = v; b = t; }\n" +
            "    else if (i == 3.0) { r = p; g = q; b = v; }\n" +
            "    else if (i == 4.0) { r = t; g = p; b = v; }\n" +
            "    else if (i == 5.0) { r = v; g = p; b = q; }\n" +
            "    \n" +
            "    return vec3(r, g, b);\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    vec4 textureColor = texture2D(uTexture, vCoordinate);\n" +
            "    \n" +
            "    // 计算彩虹颜色\n" +
            "    float hue = fract(vCoordinate.x * uFrequency + uOffset);\n" +
            "    vec3 rainbowColor = hsvToRgb(hue, 1.0, 1.0);\n" +
            "    \n" +
            "    // 基于亮度调整彩虹混合强度\n" +
            "    float luminance = dot(textureColor.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float mixFactor = luminance * uIntensity;\n" +
            "    \n" +
            "    // 混合原始颜色和彩虹颜色\n" +
            "    vec3 finalColor = mix(textureColor.rgb, rainbowColor, mixFactor);\n" +
            "    \n" +
            "    gl_FragColor = vec4(finalColor, textureColor.a);\n" +
            "}";

    private float intensity = 0.5f;
    /**
     * The number of hue cycles across the texture width: the default of 2 makes hue = fract(x*2),
     * so the rainbow repeats twice from left to right.
     */
    private float frequency = 2.0f;
    /**
     * Added before fract, so only the fractional part matters: an offset of 1.0 draws the same
     * picture as 0.0, and changing it smoothly scrolls the bands.
     */
    private float offset = 0.0f;

    /**
     * These handles are looked up once, as field initializers, which Java runs after the
     * superclass constructor returns, so they use mProgram as it stands at that moment.
     */
    private int intensityHandle = GLES20.glGetUniformLocation(mProgram, "uIntensity");
    private int frequencyHandle = GLES20.glGetUniformLocation(mProgram, "uFrequency");
    private int offsetHandle = GLES20.glGetUniformLocation(mProgram, "uOffset");

    public RainbowFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public RainbowFilter() {
        this("uniform mat4 uMVPMatrix;                                           \n" +
                "attribute vec4 aPosition;                                  \n" +
                "attribute vec4 aCoordinate;                                \n" +
                "varying vec2 vCoordinate;                                  \n" +
                "void main() {                                              \n" +
                "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                "    vCoordinate =aCoordinate.xy;                           \n" +
                "}                                                          \n",
                FRAGMENT_SHADER);
    }

    @Override
    public void onDrawArraysBegin() {
        super.onDrawArraysBegin();
        // glUniform calls write to the program currently in use, so they come after the superclass
        // step of the draw.
        GLES20.glUniform1f(intensityHandle, intensity);
        GLES20.glUniform1f(frequencyHandle, frequency);
        GLES20.glUniform1f(offsetHandle, offset);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
