package com.garnoza.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A progress dialog shown while an ad loads. */
public class ProcessDialog extends Dialog {
    public ProcessDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
