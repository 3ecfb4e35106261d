/*
 * Full-screen transparent activity that reads a billing type from its launch intent and starts the
 * matching asynchronous task. It makes itself the shared activity and passes its progress bar to
 * the purchase and check tasks.
 */
package com.vellelio.beepay;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.vellelio.beepay.custom.BeeActivity;
import com.vellelio.beepay.network.AvailableMethodsAsync;
import com.vellelio.beepay.network.CancelSubscriptionAsync;
import com.vellelio.beepay.network.CheckSubscriptionAsync;
import com.vellelio.beepay.utils.BeePaySharedData;

@SuppressLint("InlinedApi")
public class BeePayActivity extends BeeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // requestWindowFeature has to run before setContentView; below Jelly Bean full screen uses
        // window flags, while later versions lay the content out behind the system bars instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.com_beepay_activity_main);
        BeePaySharedData.getBeePaySharedData().setLang(getResources().getString(R.string.com_beepay_lang));
        // The intent must carry extras with a "billtype" int; a missing extras bundle throws, and
        // a missing key reads as 0, which matches no case below.
        int billType = getIntent().getExtras().getInt("billtype");
        launchMethod(billType);
    }

    /**
     * Method Call for each billing type
     *
     * @param billType Get billing type
     */
    private void launchMethod(int billType) {
        BeePaySharedData.getBeePaySharedData().setActivity(this);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Only the purchase, check and cancel codes are handled; the generated-UUID code 4000 and
        // any other value start no task.
        switch (billType) {
            case BeePayBillType.LAUNCH_PURCHASE_FLOW:
                new AvailableMethodsAsync(progressBar).execute("");
                break;
            case BeePayBillType.CHECK_SUBSCRIPTION:
                new CheckSubscriptionAsync(progressBar).execute("");
                break;
            case BeePayBillType.CANCEL_SUBSCRIPTION:
                new CancelSubscriptionAsync().execute("");
                break;
        }
    }
}
