// Replaces the unpublished photoalbum library's dialog.LoadingDialog: a small modal spinner.
// The app only declares a field of this type.
package com.photoalbum.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
