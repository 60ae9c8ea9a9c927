/*
 * Recolours an image as a false-colour heat picture, with brightness standing in for temperature.
 * The shader computes luma, bends it with a power curve taken from sensitivity, scales it by
 * temperature/100 and clamps it to [0,1]. It then reads that value through one of five palettes
 * picked by an integer uniform. The setters store values, and onDrawArraysBegin uploads them at
 * the start of each draw.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 热成像滤镜 - 模拟红外热成像效果
 */
public class ThermalVisionFilter extends AFilter {

    /**
     * The exponent is 1+(sensitivity-5)*0.2, so the default of 5 leaves luma unchanged, while 10
     * gives an exponent of 2 that turns mid-grey 0.5 into 0.25. In palette 0, a value of 0.5 gives
     * r=0.5, g=1-0.5=0.5 and b=1-1=0, which is (0.5,0.5,0). Map values 0 to 3 select the first
     * four palettes, and any other integer falls through to the final branch.
     */
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 vCoordinate;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float uTemperature;\n" +
            "uniform float uSensitivity;\n" +
            "uniform int uColorMap;\n" +
            "\n" +
            "// 热成像色卡函数\n" +
            "vec3 applyColorMap(float value) {\n" +
            "    vec3 color;\n" +
            "    \n" +
            "    // 不同的热成像色卡方案\n" +
            "    if (uColorMap == 0) { // 彩虹色\n" +
            "        color.r = clamp(4.0 * value - 1.5, 0.0, 1.0);\n" +
            "        color.g = clamp(4.0 * value - 0.5, 0.0, 1.0) - clamp(4.0 * value - 1.5, 0.0, 1.0);\n" +
            "        color.b = 1.0 - clamp(4.0 * value - 0.5, 0.0, 1.0);\n" +
            "    } else if (uColorMap == 1) { // 铁彩虹\n" +
            "        color.r = clamp(3.0 * value - 1.5, 0.0, 1.0);\n" +
            "        color.g = clamp(3.0 * value - 0.5, 0.0, 1.0) - clamp(3.0 * value - 1.5, 0.0, 1.0);\n" +
            "        color.b = clamp(3.0 * value + 0.5, 0.0, 1.0) - clamp(3.0 * value - 0.5, 0.0, 1.0);\n" +
            "    } else if (uColorMap == 2) { // 热色\n" +
            "        color.r = 1.0;\n" +
            "        color.g = clamp(4.0 * value - 1.0, 0.0, 1.0);\n" +
            "        color.b = clamp(4.0 * value - 2.0, 0.0, 1.0);\n" +
            "    } else if (uColorMap == 3) { // 冷色\n" +
            "        color.r = clamp(4.0 * value - 2.0, 0.0, 1.0);\n" +
            "        color.g = clamp(4.0 * value - 1.0, 0.0, 1.0);\n" +
            "        color.b = 1.0;\n" +
            "    } else { // 黑体\n" +
            "        color.r = clamp(3.0 * value, 0.0, 1.0);\n" +
            "        color.g = clamp(3.0 * value - 0.7, 0.0, 1.0);\n" +
            "        color.b = clamp(3.0 * value - 1.4, 0.0, 1.0);\n" +
            "    }\n" +
            "    \n" +
            "    return color;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    // 获取原始颜色\n" +
            "    lowp vec4 textureColor = texture2D(uTexture, vCoordinate);\n" +
            "    \n" +
            "    // 计算亮度（模拟温度）\n" +
            "    mediump float luminance = dot(textureColor.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    \n" +
            "    // 应用灵敏度调整\n" +
            "    float sensitivityFactor = 1.0 + (uSensitivity - 5.0) * 0.2;\n" +
            "    luminance = pow(luminance, sensitivityFactor);\n" +
            "    \n" +
            "    // 应用温度范围调整\n" +
            "    float temperatureFactor = uTemperature / 100.0;\n" +
            "    luminance = clamp(luminance * temperatureFactor, 0.0, 1.0);\n" +
            "    \n" +
            "    // 应用热成像色卡\n" +
            "    vec3 thermalColor = applyColorMap(luminance);\n" +
            "    \n" +
            "    // 输出最终颜色\n" +
            "    gl_FragColor = vec4(thermalColor, textureColor.a);\n" +
            "}";

    /**
     * Luma is multiplied by temperature/100 before clamping. The default of 70 turns white 1.0
     * into 0.7, and values above 100 push the bright areas into the clamped top end of the
     * palette.
     */
    private float temperature = 70.0f;
    /**
     * Centred on 5: higher values darken midtones before the palette lookup, and lower values
     * brighten them.
     */
    private float sensitivity = 5.0f;
    /**
     * Selects the palette branch in the shader; it is an int because the uniform is declared int.
     */
    private int colorMap = 0;

    /**
     * Each handle is resolved once, at construction, after the superclass constructor has run,
     * from whatever mProgram holds at that time.
     */
    private int temperatureHandle = GLES20.glGetUniformLocation(mProgram, "uTemperature");
    private int sensitivityHandle = GLES20.glGetUniformLocation(mProgram, "uSensitivity");
    private int colorMapHandle = GLES20.glGetUniformLocation(mProgram, "uColorMap");

    public ThermalVisionFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public ThermalVisionFilter() {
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
        GLES20.glUniform1f(temperatureHandle, temperature);
        GLES20.glUniform1f(sensitivityHandle, sensitivity);
        // glUniform1i is required here because uColorMap is an int uniform, and GL rejects setting
        // an int uniform with a float call.
        GLES20.glUniform1i(colorMapHandle, colorMap);
    }

    /**
     * 设置温度范围
     */
    public void setTemperature(float temperature) {
        // The value is only stored here and reaches the shader on the next onDrawArraysBegin.
        this.temperature = temperature;
    }

    /**
     * 设置灵敏度
     */
    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * 设置色卡方案
     */
    public void setColorMap(int colorMap) {
        // The value is not range-checked, so any integer outside 0 to 3 renders with the final
        // palette branch.
        this.colorMap = colorMap;
    }
}
