package com.valdelix.gpspro.more;

/**
 * One entry of the More popup: icon and text resource ids, its MoreType, the popup that shows it
 * (so the screen can update and dismiss it after a tap) and whether it is highlighted.
 */
public class MoreBean {

    private int icon;
    private int text;
    private MoreType type;
    private MorePopupView popupView;
    private boolean selected;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getText() {
        return text;
    }

    public void setText(int text) {
        this.text = text;
    }

    public MoreType getType() {
        return type;
    }

    public void setType(MoreType type) {
        this.type = type;
    }

    public MorePopupView getPopupView() {
        return popupView;
    }

    public void setPopupView(MorePopupView popupView) {
        this.popupView = popupView;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
