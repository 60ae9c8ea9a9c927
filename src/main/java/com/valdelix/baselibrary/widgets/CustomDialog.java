package com.valdelix.baselibrary.widgets;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog of the app.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }
}
