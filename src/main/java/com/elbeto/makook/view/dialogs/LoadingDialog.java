package com.elbeto.makook.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.elbeto.makook.R;

/**
 * A small dialog holding only a spinning progress bar, shown while a request is running.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }
}
