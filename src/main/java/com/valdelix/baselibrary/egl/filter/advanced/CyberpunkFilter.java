/*
 * Applies a stylised colour effect on top of AFilter: the fragment shader raises contrast, pushes
 * colours away from grey, blends in a blurred copy of the texture, and darkens alternate
 * horizontal bands. Four float fields hold the effect strengths. The setters only store them, and
 * onDrawArraysBegin uploads them to the shader uniforms on every draw, so a change shows on the
 * next frame. Every construction applies the strongest preset, which replaces the declared
 * defaults.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 赛博朋克滤镜实现
 */
public class CyberpunkFilter extends AFilter {

    // 顶点着色器
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                           \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aCoordinate;                                \n" +
                    "varying vec2 vCoordinate;                                  \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    vCoordinate =aCoordinate.xy;                           \n" +
                    "}                                                          \n";

    // 片段着色器
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 vCoordinate;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float uContrast;         // 对比度\n" +
            "uniform float uVibrance;         // 鲜艳度\n" +
            "uniform float uGlowIntensity;    // 发光强度\n" +
            "uniform float uScanlineIntensity; // 扫描线强度\n" +

            "\n// 增强对比度\n" +
            "vec3 adjustContrast(vec3 color, float contrast) {\n" +
            "    return (color - 0.5) * contrast + 0.5;\n" +
            "}\n" +

            "\n// 增强鲜艳度\n" +
            "vec3 adjustVibrance(vec3 color, float vibrance) {\n" +
            "    float average = (color.r + color.g + color.b) / 3.0;\n" +
            "    float maxChannel = max(color.r, max(color.g, color.b));\n" +
            "    float vibranceFactor = (maxChannel - average) * (vibrance * 3.0);\n" +
            "    return color + (color - vec3(average)) * vibranceFactor;\n" +
            "}\n" +

            "\n// 霓虹发光效果 - 修改版\n" +
            "vec3 addGlow(vec2 texCoord) {\n" +
            "    vec2 offset = vec2(0.003);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    \n" +
            "    // 采样周围像素\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(-offset.x, -offset.y)).rgb * 0.0625;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(-offset.x, 0.0)).rgb * 0.125;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(-offset.x, offset.y)).rgb * 0.0625;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(0.0, -offset.y)).rgb * 0.125;\n" +
            "    sum += texture2D(uTexture, texCoord).rgb * 0.25;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(0.0, offset.y)).rgb * 0.125;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(offset.x, -offset.y)).rgb * 0.0625;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(offset.x, 0.0)).rgb * 0.125;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(offset.x, offset.y)).rgb * 0.0625;\n" +
            "    \n" +
            "    return sum;\n" +
            "}\n" +

            "\n// 添加扫描线 - 修改版\n" +
            "float addScanlines(vec2 texCoord) {\n" +
            "    float scanline = mod(floor(texCoord.y * 100.0), 2.0);\n" +
            "    return scanline * uScanlineIntensity;\n" +
            "}\n" +

            "\nvoid main() {\n" +
            "    vec4 textureColor = texture2D(uTexture, vCoordinate);\n" +
            "    \n" +
            "    // 增强对比度\n" +
            "    vec3 color = adjustContrast(textureColor.rgb, uContrast);\n" +
            "    \n" +
            "    // 增强鲜艳度\n" +
            "    color = adjustVibrance(color, uVibrance);\n" +
            "    \n" +
            "    // 添加霓虹发光效果\n" +
            "    vec3 glow = addGlow(vCoordinate);\n" +
            "    color = mix(color, glow, uGlowIntensity * 0.5);\n" +
            "    \n" +
            "    // 添加扫描线\n" +
            "    float scanline = addScanlines(vCoordinate);\n" +
            "    color = mix(color, color * 0.9, scanline); // 变暗而非完全变黑\n" +
            "    \n" +
            "    gl_FragColor = vec4(color, textureColor.a);\n" +
            "}";

    // 赛博朋克效果参数
    private float contrast = 1.2f;          // 对比度增强
    /**
     * These starting values never reach the shader as declared, because every constructor path
     * runs setCyberpunkMax, which replaces all four.
     */
    private float vibrance = 0.7f;          // 鲜艳度增强
    private float glowIntensity = 0.4f;     // 发光强度
    private float scanlineIntensity = 0.15f; // 扫描线强度

    // 句柄
    private int contrastHandle = GLES20.glGetUniformLocation(mProgram, "uContrast");
    /**
     * Field initializers run after the superclass constructor returns, so these lookups use the
     * program it built. A uniform missing from custom shaders yields -1, and GL ignores
     * glUniform1f at location -1, so the matching setter then has no visible effect.
     */
    private int vibranceHandle = GLES20.glGetUniformLocation(mProgram, "uVibrance");
    private int glowIntensityHandle = GLES20.glGetUniformLocation(mProgram, "uGlowIntensity");
    private int scanlineIntensityHandle = GLES20.glGetUniformLocation(mProgram, "uScanlineIntensity");

    public CyberpunkFilter(String vsh, String fsh) {
        super(vsh, fsh);
        setCyberpunkMax();     // 强烈赛博朋克效果
    }

    /**
     * Uses the built-in shaders, whose uniform names match the handles looked up in the fields.
     */
    public CyberpunkFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Calls the superclass step first, then sets all four uniforms for each draw; the values are
     * read from the fields at draw time, so setters may be called between frames.
     */
    @Override
    public void onDrawArraysBegin() {
        super.onDrawArraysBegin();
        GLES20.glUniform1f(contrastHandle, contrast);
        GLES20.glUniform1f(vibranceHandle, vibrance);
        GLES20.glUniform1f(glowIntensityHandle, glowIntensity);
        GLES20.glUniform1f(scanlineIntensityHandle, scanlineIntensity);
    }

    // 最大强度
    public void setCyberpunkMax() {
        // Contrast maps each channel c to (c - 0.5) * 1.8 + 0.5, with no clamp in the shader: 0.7
        // becomes 0.86 and 0.2 becomes -0.04.
        setContrast(1.8f);           // 高对比度
        // The shader factor is (max - average) * 3 * vibrance, which is positive for positive
        // values, so channels move away from the average, more so in already coloured areas.
        // E.g. (0.8, 0.4, 0.3) at 0.9: the average is 0.5, the factor is 0.81, and red becomes
        // 1.043.
        setVibrance(0.9f);           // 高鲜艳度
        // The glow is a 3x3 blur with weights 1/16, 1/8 and 1/4 that sum to 1, sampled 0.003
        // texture units apart; it is mixed in at half this intensity, so 0.7 gives 35 percent blur
        // and 65 percent adjusted colour.
        setGlowIntensity(0.7f);      // 较强发光
        // Bands alternate every 0.01 of texture height, since floor(y * 100) mod 2 is 0 or 1. In
        // odd bands the colour is mixed toward 90 percent of itself by this value, so 0.3 scales
        // it by 1 - 0.3 * 0.1 = 0.97.
        setScanlineIntensity(0.3f);  // 适中的扫描线，不会过于暗淡
    }

    /**
     * The setters store values without range checks; each takes effect at the next
     * onDrawArraysBegin.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
    }

    public void setGlowIntensity(float glowIntensity) {
        this.glowIntensity = glowIntensity;
    }

    public void setScanlineIntensity(float scanlineIntensity) {
        this.scanlineIntensity = scanlineIntensity;
    }
}
