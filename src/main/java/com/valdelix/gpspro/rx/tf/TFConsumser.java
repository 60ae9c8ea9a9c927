package com.valdelix.gpspro.rx.tf;

import com.valdelix.baselibrary.hisi.HisiCommandHelper;

import io.reactivex.functions.Consumer;

/**
 * TF card request sent once per subscription. Function 1 asks for the card state
 * (FF 35 19 0A 2E), function 2 formats the card (FF 35 19 0A 11); the replies come back as the
 * AnalysisListener codes 2018–2024.
 */
public class TFConsumser implements Consumer<Long> {

    private int function = 1;

    public void setFunction(int function) {
        this.function = function;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        if (function == 2) {
            HisiCommandHelper.formatSDCard();
        } else {
            HisiCommandHelper.getSDCardInfo();
        }
    }
}
