package com.vellelio.beepay.custom;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.vellelio.beepay.utils.BeePaySharedData;

/**
 * Base of the BeePay screens. They follow the host's locale kept in BeePaySharedData.
 */
public class BeeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = BeePaySharedData.getBeePaySharedData().getLocale();
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
