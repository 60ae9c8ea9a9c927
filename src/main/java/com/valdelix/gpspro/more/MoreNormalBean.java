package com.valdelix.gpspro.more;

/**
 * One entry of MorePopupNormalView. A tap posts the bean on RxBus; the receiver reads the type and
 * updates the popup through getPopupView().
 */
public class MoreNormalBean {
    private int icon;
    private int text;
    private MoreNormalType type;
    private MorePopupNormalView popupView;
    private boolean isSelected;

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

    public MoreNormalType getType() {
        return type;
    }

    public void setType(MoreNormalType type) {
        this.type = type;
    }

    public MorePopupNormalView getPopupView() {
        return popupView;
    }

    public void setPopupView(MorePopupNormalView popupView) {
        this.popupView = popupView;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
