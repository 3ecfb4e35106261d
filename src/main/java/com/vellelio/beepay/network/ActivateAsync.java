/*
 * Posts the token held in the shared BeePay data to pay/UpdateMobibeesUDID on the background
 * thread and passes the reply to the base task without reading it.
 */
package com.vellelio.beepay.network;

import android.widget.ProgressBar;

import com.vellelio.beepay.custom.BeePayAsyncTask;
import com.vellelio.beepay.utils.BeePayJSONParser;
import com.vellelio.beepay.utils.BeePaySharedData;
import com.vellelio.beepay.utils.BeePayUtility;

import java.util.HashMap;

public class ActivateAsync extends BeePayAsyncTask {

    public ActivateAsync(ProgressBar progressBar) {
        super(progressBar);
    }

    public ActivateAsync() {
        super();
    }

    @Override
    protected String doInBackground(String... strings) {
        HashMap<String, String> params = BeePayUtility.createHashMap();
        params.put("token",  BeePaySharedData.getBeePaySharedData().getToken());
        return new BeePayJSONParser().getJSONWithDataAndUrl(params, "pay/UpdateMobibeesUDID", activity);
    }

    @Override
    protected void onPostExecute(String s) {
        // No handling is added beyond the base task's, so callers get no success or failure signal
        // from this task.
        super.onPostExecute(s);

    }
}
