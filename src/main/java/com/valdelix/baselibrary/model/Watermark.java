/*
 * Mutable watermark settings: the text starts empty and the placement starts at bottom-right, the
 * only Direction defined. Both setters overwrite without checks.
 */
package com.valdelix.baselibrary.model;

/**
 * 照片水印：文字及其位置
 */
public class Watermark {

    public enum Direction {
        RIGHT_BOTTOM
    }

    private String text = "";
    private Direction direction = Direction.RIGHT_BOTTOM;

    public Watermark() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getText() {
        return text;
    }
}
