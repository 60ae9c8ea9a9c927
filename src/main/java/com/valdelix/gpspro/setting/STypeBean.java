package com.valdelix.gpspro.setting;

/**
 * One icon of the settings popup's list: its drawable and the page it opens.
 */
public class STypeBean {

    private int res;
    private SetLayoutType type;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public SetLayoutType getType() {
        return type;
    }

    public void setType(SetLayoutType type) {
        this.type = type;
    }
}
