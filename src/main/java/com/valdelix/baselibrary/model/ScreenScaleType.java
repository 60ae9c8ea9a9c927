package com.valdelix.baselibrary.model;

/**
 * 画面显示比例：FULL 铺满显示区域；FULL_16_TO_9 / FULL_4_TO_3 按宽铺满并保持 16:9 / 4:3，居中
 */
public enum ScreenScaleType {
    FULL(0f),
    FULL_16_TO_9(16f / 9f),
    FULL_4_TO_3(4f / 3f);

    /**
     * Width over height of the shown picture; 0 = the whole display area.
     */
    private final float ratio;

    ScreenScaleType(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }
}
