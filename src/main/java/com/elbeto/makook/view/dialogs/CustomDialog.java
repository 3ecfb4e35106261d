package com.elbeto.makook.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elbeto.makook.R;

/**
 * A question with two buttons. Both buttons call the listener given to the constructor with
 * themselves, so it tells them apart by id (btn_positive, btn_negative). The texts are set by
 * draw before the dialog is shown.
 */
public class CustomDialog extends Dialog {

    private TextView titleTextView;
    private TextView messageTextView;
    private Button positiveButton;
    private Button negativeButton;

    public CustomDialog(Activity activity, View.OnClickListener onClickListener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);

        titleTextView = (TextView) findViewById(R.id.dialog_title);
        messageTextView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);

        positiveButton.setOnClickListener(onClickListener);
        negativeButton.setOnClickListener(onClickListener);
    }

    public void draw(int title, int message, int positive, int negative) {
        draw(title, getContext().getString(message), positive, negative);
    }

    public void draw(int title, String message, int positive, int negative) {
        titleTextView.setText(title);
        messageTextView.setText(message);
        positiveButton.setText(positive);
        negativeButton.setText(negative);
    }
}
