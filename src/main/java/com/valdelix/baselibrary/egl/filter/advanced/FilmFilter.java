/*
 * Applies a film-style colour grade to a texture through a GLES 2.0 shader pair built on AFilter.
 * Parameters are held in Java fields, changed by single setters or by the ten preset methods, and
 * uploaded as uniforms in onDrawArraysBegin, so a change shows on the next draw. The constructor
 * looks up uniform locations in the program built by the superclass, then applies the Fuji
 * negative preset, so a new instance never runs with the field initialisers. The blur's texel step
 * comes from textureSize, which onDisplayChanged or setTextureSize fills; both entries stay 0
 * until one of them runs.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 胶片风格滤镜
 * 
 * 模拟经典胶片质感的滤镜效果，包括颜色调整、对比度变化、胶片颗粒和轻微锐化
 */
public class FilmFilter extends AFilter {

    /**
     * Passes position through uMVPMatrix and forwards only the xy of aCoordinate, which is the
     * coordinate the fragment shader samples, seeds grain with and centres the 3x3 blur on. This
     * class never sets uMVPMatrix itself.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                           \n" +
            "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aCoordinate;                                \n" +
            "varying vec2 vCoordinate;                                  \n" +
            "void main() {                                              \n" +
            "    gl_Position = uMVPMatrix * aPosition;                  \n" +
            "    vCoordinate =aCoordinate.xy;                           \n" +
            "}                                                          \n";

    /**
     * Steps run in a fixed order: film curve, saturation, contrast, grain, sharpening, tint. In
     * the film curves, a negative mix weight toward luminance gray pushes colour away from gray
     * and so boosts saturation; a positive one pulls toward gray. For example, -0.05 gives result
     * + 0.05 * (result - gray). Exponents below 1 lift midtones, so 0.5^0.9 is about 0.536. Grain
     * only ever brightens, because rand is in [0,1) and is scaled by intensity and (0.5 +
     * luminance). So 0.07 at luminance 0.5 adds up to 0.07. Grain is keyed to the texture
     * coordinate, so its pattern stays fixed per pixel across frames. Sharpening adds the
     * luminance of the source's detail, the texel less its 3x3 blur (weights sum to 1), so gray
     * stays gray: at 0.1, color + 0.1 * luma(texel - blurred). Tint scales each channel by 0.8 +
     * 0.2 * tint, so 1.05 becomes x1.01. Texels with
     * alpha below 0.1 skip all of this and are output as sampled.
     */
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 vCoordinate;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform int uFilmType;             // 胶片类型\n" +
            "uniform float uSaturation;         // 饱和度\n" +
            "uniform float uContrast;           // 对比度\n" +
            "uniform float uGrainIntensity;     // 颗粒强度\n" +
            "uniform float uSharpness;          // 锐度\n" +
            "uniform vec3 uColorTint;           // 色彩倾向\n" +
            "uniform vec2 uTextureSize;         // 纹理尺寸（从Java传入）\n" +
            "\n" +
            "// 胶片颗粒生成\n" +
            "float rand(vec2 co) {\n" +
            "    return fract(sin(dot(co.xy, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            "\n" +
            "// 高斯模糊 (用于锐度计算)\n" +
            "vec3 gaussianBlur(vec2 texCoord) {\n" +
            "    // 使用传入的纹理尺寸计算偏移（替代不兼容的textureSize）\n" +
            "    vec2 offset = vec2(1.0) / uTextureSize;\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(-offset.x, -offset.y)).rgb * 0.0625;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(-offset.x, 0.0)).rgb * 0.125;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(-offset.x, offset.y)).rgb * 0.0625;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(0.0, -offset.y)).rgb * 0.125;\n" +
            "    sum += texture2D(uTexture, texCoord).rgb * 0.25;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(0.0, offset.y)).rgb * 0.125;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(offset.x, -offset.y)).rgb * 0.0625;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(offset.x, 0.0)).rgb * 0.125;\n" +
            "    sum += texture2D(uTexture, texCoord + vec2(offset.x, offset.y)).rgb * 0.0625;\n" +
            "    return sum;\n" +
            "}\n" +
            "\n" +
            "// 应用胶片特性（补充所有10种类型）\n" +
            "vec3 applyFilmCharacteristics(vec3 color, int filmType) {\n" +
            "    vec3 result = color;\n" +
            "    \n" +
            "    if (filmType == 0) {\n" +
            "        // 柯达Portra: 平滑肤色, 绿色和蓝色更鲜艳\n" +
            "        result.r = clamp(pow(result.r, 0.95), 0.0, 1.0);\n" +
            "        result.g = clamp(pow(result.g, 0.98), 0.0, 1.0);\n" +
            "        result.b = clamp(pow(result.b, 0.92), 0.0, 1.0);\n" +
            "        result = mix(result, vec3(dot(result, vec3(0.299, 0.587, 0.114))), -0.05);\n" +
            "    }\n" +
            "    else if (filmType == 1) {\n" +
            "        // 富士Provia: 高对比度, 红色更鲜艳\n" +
            "        result.r = clamp(pow(result.r, 0.9), 0.0, 1.0);\n" +
            "        result.g = clamp(pow(result.g, 0.95), 0.0, 1.0);\n" +
            "        result.b = clamp(pow(result.b, 1.05), 0.0, 1.0);\n" +
            "        result = mix(result, vec3(dot(result, vec3(0.299, 0.587, 0.114))), -0.1);\n" +
            "    }\n" +
            "    else if (filmType == 2) {\n" +
            "        // 爱克发Vision: 柔和色彩, 低对比度\n" +
            "        result.r = clamp(pow(result.r, 1.05), 0.0, 1.0);\n" +
            "        result.g = clamp(pow(result.g, 1.02), 0.0, 1.0);\n" +
            "        result.b = clamp(pow(result.b, 0.98), 0.0, 1.0);\n" +
            "        result = mix(result, vec3(dot(result, vec3(0.299, 0.587, 0.114))), 0.05);\n" +
            "    }\n" +
            "    else if (filmType == 3) {\n" +
            "        // 伊尔福黑白: 高对比度黑白\n" +
            "        float luminance = dot(result, vec3(0.299, 0.587, 0.114));\n" +
            "        luminance = clamp(pow(luminance, 0.85), 0.0, 1.0);\n" +
            "        result = vec3(luminance);\n" +
            "    }\n" +
            "    else if (filmType == 4) {\n" +
            "        // 柯达克罗姆: 高饱和度, 独特的色彩平衡\n" +
            "        result.r = clamp(pow(result.r, 0.92), 0.0, 1.0);\n" +
            "        result.g = clamp(pow(result.g, 0.98), 0.0, 1.0);\n" +
            "        result.b = clamp(pow(result.b, 1.08), 0.0, 1.0);\n" +
            "        result = mix(result, vec3(dot(result, vec3(0.299, 0.587, 0.114))), -0.15);\n" +
            "    }\n" +
            "    else if (filmType == 5) {\n" +
            "        // 富士负片: 高对比度, 鲜艳的绿色和蓝色\n" +
            "        result.r = clamp(pow(result.r, 0.95), 0.0, 1.0);\n" +
            "        result.g = clamp(pow(result.g, 0.9), 0.0, 1.0);\n" +
            "        result.b = clamp(pow(result.b, 0.92), 0.0, 1.0);\n" +
            "        result = mix(result, vec3(dot(result, vec3(0.299, 0.587, 0.114))), -0.08);\n" +
            "    }\n" +
            "    else if (filmType == 6) {\n" +
            "        // 柯达Portra 400: 高感, 暖色调\n" +
            "        result.r = clamp(pow(result.r, 0.94), 0.0, 1.0);\n" +
            "        result.g = clamp(pow(result.g, 0.97), 0.0, 1.0);\n" +
            "        result.b = clamp(pow(result.b, 0.93), 0.0, 1.0);\n" +
            "        result = mix(result, vec3(dot(result, vec3(0.299, 0.587, 0.114))), -0.06);\n" +
            "    }\n" +
            "    else if (filmType == 7) {\n" +
            "        // 富士Superia: 高饱和, 明亮色彩\n" +
            "        result.r = clamp(pow(result.r, 0.9), 0.0, 1.0);\n" +
            "        result.g = clamp(pow(result.g, 0.93), 0.0, 1.0);\n" +
            "        result.b = clamp(pow(result.b, 0.93), 0.0, 1.0);\n" +
            "        result = mix(result, vec3(dot(result, vec3(0.299, 0.587, 0.114))), -0.12);\n" +
            "    }\n" +
            "    else if (filmType == 8) {\n" +
            "        // 伊尔福Pan F: 低对比黑白\n" +
            "        float luminance = dot(result, vec3(0.299, 0.587, 0.114));\n" +
            "        luminance = clamp(pow(luminance, 0.95), 0.0, 1.0);\n" +
            "        result = vec3(luminance);\n" +
            "    }\n" +
            "    else if (filmType == 9) {\n" +
            "        // 柯达金胶卷: 暖色调, 高饱和\n" +
            "        result.r = clamp(pow(result.r, 0.93), 0.0, 1.0);\n" +
            "        result.g = clamp(pow(result.g, 0.96), 0.0, 1.0);\n" +
            "        result.b = clamp(pow(result.b, 1.0), 0.0, 1.0);\n" +
            "        result = mix(result, vec3(dot(result, vec3(0.299, 0.587, 0.114))), -0.07);\n" +
            "    }\n" +
            "    \n" +
            "    return result;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    vec4 textureColor = texture2D(uTexture, vCoordinate);\n" +
            "    if (textureColor.a < 0.1) { // 处理透明区域\n" +
            "        gl_FragColor = textureColor;\n" +
            "        return;\n" +
            "    }\n" +
            "    \n" +
            "    // 应用胶片特性\n" +
            "    vec3 color = applyFilmCharacteristics(textureColor.rgb, uFilmType);\n" +
            "    \n" +
            "    // 调整饱和度\n" +
            "    float luminance = dot(color, vec3(0.299, 0.587, 0.114));\n" +
            "    color = mix(vec3(luminance), color, uSaturation);\n" +
            "    \n" +
            "    // 调整对比度（钳位避免溢出）\n" +
            "    color = clamp((color - 0.5) * uContrast + 0.5, 0.0, 1.0);\n" +
            "    \n" +
            "    // 添加胶片颗粒（钳位避免溢出）\n" +
            "    float grain = rand(vCoordinate * 1000.0) * uGrainIntensity * (0.5 + luminance);\n" +
            "    color = clamp(color + grain, 0.0, 1.0);\n" +
            "    \n" +
            "    // 调整锐度\n" +
            "    vec3 blurred = gaussianBlur(vCoordinate);\n" +
            "    color = color + uSharpness * vec3(dot(textureColor.rgb - blurred, vec3(0.299, 0.587, 0.114)));\n" +
            "    color = clamp(color, 0.0, 1.0);\n" +
            "    \n" +
            "    // 应用色彩倾向\n" +
            "    color = mix(color, color * uColorTint, 0.2);\n" +
            "    color = clamp(color, 0.0, 1.0);\n" +
            "    \n" +
            "    gl_FragColor = vec4(color, textureColor.a);\n" +
            "}";

    // 胶片类型
    public static final int FILM_KODAK_PORTRA = 0;    // 柯达Portra (经典人像)
    /**
     * These values select the branches of applyFilmCharacteristics. Any int outside 0 to 9 matches
     * no branch, so the film curve leaves the colour unchanged, but saturation, contrast, grain,
     * sharpening and tint still apply.
     */
    public static final int FILM_FUJI_PROVIA = 1;     // 富士Provia (高饱和度)
    public static final int FILM_AGFA_VISION = 2;     // 爱克发Vision (柔和色彩)
    public static final int FILM_ILFORD_BLACK_WHITE = 3; // 伊尔福黑白 (高对比度)
    public static final int FILM_KODACHROME = 4;      // 柯达克罗姆 (独特色彩)
    public static final int FILM_FUJI_NEGATIVE = 5;   // 富士负片 (鲜艳色彩)
    public static final int FILM_PORTRA_400 = 6;      // 柯达Portra 400 (高感)
    public static final int FILM_FUJI_SUPERIA = 7;    // 富士Superia (日常胶片)
    public static final int FILM_ILFORD_PAN_F = 8;    // 伊尔福Pan F (经典黑白)
    public static final int FILM_KODAK_GOLD = 9;      // 柯达金胶卷 (暖色调)

    /**
     * Uniform locations in mProgram. A location is -1 when the linked program has no active
     * uniform of that name, and a glUniform call on -1 is ignored, so a custom shader without that
     * uniform just drops the parameter.
     */
    private int filmTypeHandle;
    private int saturationHandle;
    private int contrastHandle;
    private int grainIntensityHandle;
    private int sharpnessHandle;
    private int colorTintHandle;
    private int textureSizeHandle;   // 纹理尺寸句柄

    /**
     * The constructor calls setFujiNegative, so these initial values are replaced before the first
     * draw.
     */
    private int filmType = FILM_KODAK_PORTRA;
    private float saturation = 1.0f;
    private float contrast = 1.0f;
    private float grainIntensity = 0.05f;
    private float sharpness = 0.1f;
    /**
     * setColorTint changes this array in place. A tint of 0.95 scales its channel by 0.8 + 0.2 *
     * 0.95 = 0.99.
     */
    private float[] colorTint = {1.0f, 1.0f, 1.0f};
    /**
     * Width and height as floats for uTextureSize. The shader uses 1 / size as the blur step, so
     * these must hold the sampled texture's resolution for the step to be one texel.
     */
    private float[] textureSize = new float[2];  // 纹理尺寸数组

    /**
     * The uniform lookups need the mProgram that the superclass constructor builds, so they must
     * come after super(). Shaders passed in should declare the same uniform names, or the matching
     * setters have no effect. The preset is applied last so the fields hold its values before the
     * first draw.
     */
    public FilmFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        filmTypeHandle = GLES20.glGetUniformLocation(mProgram, "uFilmType");
        saturationHandle = GLES20.glGetUniformLocation(mProgram, "uSaturation");
        contrastHandle = GLES20.glGetUniformLocation(mProgram, "uContrast");
        grainIntensityHandle = GLES20.glGetUniformLocation(mProgram, "uGrainIntensity");
        sharpnessHandle = GLES20.glGetUniformLocation(mProgram, "uSharpness");
        colorTintHandle = GLES20.glGetUniformLocation(mProgram, "uColorTint");
        textureSizeHandle = GLES20.glGetUniformLocation(mProgram, "uTextureSize");

        // 默认采用富士负片效果
        setFujiNegative();
    }

    /**
     * Uses the built-in shaders, whose uniform names match every lookup in the main constructor.
     */
    public FilmFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onDrawArraysBegin() {
        // The superclass runs first. The glUniform calls below write to whichever program is in
        // use, so they depend on mProgram being current at this point.
        super.onDrawArraysBegin();
        GLES20.glUniform1i(filmTypeHandle, filmType);
        GLES20.glUniform1f(saturationHandle, saturation);
        GLES20.glUniform1f(contrastHandle, contrast);
        GLES20.glUniform1f(grainIntensityHandle, grainIntensity);
        GLES20.glUniform1f(sharpnessHandle, sharpness);
        // A count of 1 with offset 0 uploads colorTint[0..2] as one vec3. The vec2 call below does
        // the same with two floats from textureSize.
        GLES20.glUniform3fv(colorTintHandle, 1, colorTint, 0);
        GLES20.glUniform2fv(textureSizeHandle, 1, textureSize, 0);
    }

    @Override
    public void onDisplayChanged(int width, int height) {
        super.onDisplayChanged(width, height);
        // The display size stands in for the texture size. For example, a 1080x1920 display gives
        // blur steps of 1/1080 and 1/1920, which are one texel only if the texture has that
        // resolution too.
        setTextureSize(width, height);  // 显示尺寸变化时更新纹理尺寸
    }

    /**
     * 设置纹理尺寸（用于锐度计算）
     */
    public void setTextureSize(int width, int height) {
        // The ints widen to float. No check for zero, which would make the shader's 1 / size step
        // infinite.
        textureSize[0] = width;
        textureSize[1] = height;
    }

    // 设置参数方法
    public void setFilmType(int filmType) {
        // No range check. Values outside 0 to 9 give no film curve, as noted on the constants.
        this.filmType = filmType;
    }

    public void setSaturation(float saturation) {
        // The shader uses mix(gray, color, saturation): 0 gives pure luminance gray, 1 leaves the
        // colour as it is, and values above 1 push it away from gray. For example, at 1.15 a
        // channel of 0.6 over gray 0.5 becomes 0.5 + 1.15 * 0.1 = 0.615.
        this.saturation = saturation;
    }

    public void setContrast(float contrast) {
        // Scales distance from 0.5, then clamps. At 1.1, 0.8 becomes 0.5 + 0.3 * 1.1 = 0.83 and
        // 0.2 becomes 0.17. Values below 1 flatten toward 0.5.
        this.contrast = contrast;
    }

    public void setGrainIntensity(float intensity) {
        // Upper bound of grain added per pixel, before the (0.5 + luminance) weight. A value of 0
        // disables grain.
        this.grainIntensity = intensity;
    }

    public void setSharpness(float sharpness) {
        // Weight on the luminance of the source's detail. A value of 0 disables sharpening and a
        // negative value softens. Because the detail is taken from the unfiltered texel, it stays
        // independent of the grading steps before it.
        this.sharpness = sharpness;
    }

    /**
     * Values above 1 warm a channel and values below 1 cool it, each damped to 20% by the shader's
     * mix. Components are stored as given, without clamping.
     */
    public void setColorTint(float red, float green, float blue) {
        colorTint[0] = red;
        colorTint[1] = green;
        colorTint[2] = blue;
    }

    // 预设参数方法
    public void setKodakPortra() {
        // Each preset sets all six parameters, so switching presets fully replaces the previous
        // look. textureSize is left alone. A saturation of 1.05 adds 5% distance from gray on top
        // of the curve's own boost.
        setFilmType(FILM_KODAK_PORTRA);
        setSaturation(1.05f);
        setContrast(1.02f);
        setGrainIntensity(0.05f);
        setSharpness(0.1f);
        setColorTint(1.0f, 1.0f, 1.0f);
    }

    public void setFujiProvia() {
        // Tint 1.05/1.0/0.95 becomes channel factors 1.01/1.0/0.99, a slight warm shift.
        setFilmType(FILM_FUJI_PROVIA);
        setSaturation(1.1f);
        setContrast(1.1f);
        setGrainIntensity(0.06f);
        setSharpness(0.15f);
        setColorTint(1.05f, 1.0f, 0.95f);
    }

    public void setAgfaVision() {
        // Here saturation and contrast below 1 pull colour toward gray and midtones. This combines
        // with the curve's positive 0.05 mix, which also desaturates.
        setFilmType(FILM_AGFA_VISION);
        setSaturation(0.95f);
        setContrast(0.95f);
        setGrainIntensity(0.04f);
        setSharpness(0.05f);
        setColorTint(1.0f, 1.0f, 1.05f);
    }

    public void setIlfordBlackWhite() {
        // The type 3 curve already outputs gray, so saturation 0.0 changes nothing, and the
        // neutral tint keeps the result gray. Contrast 1.2 maps 0.7 to 0.74.
        setFilmType(FILM_ILFORD_BLACK_WHITE);
        setSaturation(0.0f);
        setContrast(1.2f);
        setGrainIntensity(0.1f);
        setSharpness(0.2f);
        setColorTint(1.0f, 1.0f, 1.0f);
    }

    public void setKodachrome() {
        // The blue tint of 0.9 becomes a factor of 0.98. Together with the curve's blue exponent
        // of 1.08, this darkens blues relative to reds.
        setFilmType(FILM_KODACHROME);
        setSaturation(1.2f);
        setContrast(1.1f);
        setGrainIntensity(0.04f);
        setSharpness(0.1f);
        setColorTint(1.05f, 1.0f, 0.9f);
    }

    public void setFujiNegative() {
        // This is the preset the constructor applies by default. Its grain of 0.07 can add up to
        // 0.105 at luminance 1.0.
        setFilmType(FILM_FUJI_NEGATIVE);
        setSaturation(1.15f);
        setContrast(1.1f);
        setGrainIntensity(0.07f);
        setSharpness(0.12f);
        setColorTint(0.95f, 1.0f, 1.05f);
    }

    public void setPortra400() {
        // The tint is the same as in setFujiProvia, with lower saturation and contrast.
        setFilmType(FILM_PORTRA_400);
        setSaturation(1.08f);
        setContrast(1.03f);
        setGrainIntensity(0.06f);
        setSharpness(0.1f);
        setColorTint(1.05f, 1.0f, 0.95f);
    }

    public void setFujiSuperia() {
        // The strongest saturation and contrast of the colour presets, with no tint.
        setFilmType(FILM_FUJI_SUPERIA);
        setSaturation(1.2f);
        setContrast(1.15f);
        setGrainIntensity(0.05f);
        setSharpness(0.15f);
        setColorTint(1.0f, 1.0f, 1.0f);
    }

    public void setIlfordPanF() {
        // Monochrome like setIlfordBlackWhite, but contrast is close to 1 and grain is lighter.
        setFilmType(FILM_ILFORD_PAN_F);
        setSaturation(0.0f);
        setContrast(1.05f);
        setGrainIntensity(0.06f);
        setSharpness(0.1f);
        setColorTint(1.0f, 1.0f, 1.0f);
    }

    public void setKodakGold() {
        setFilmType(FILM_KODAK_GOLD);
        setSaturation(1.08f);
        setContrast(1.05f);
        setGrainIntensity(0.05f);
        setSharpness(0.1f);
        // Tint factors of 1.016/1.006/0.99 give the warmest balance of the presets.
        setColorTint(1.08f, 1.03f, 0.95f);
    }
}
