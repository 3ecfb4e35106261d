/*
 * Queries api/subscription and turns the reply into a listener callback: onSuccess for status "1",
 * onFailed carrying msg and status for any other status that has a msg. A non-1 reply without msg
 * produces no callback.
 */
package com.vellelio.beepay.network;

import android.util.Log;
import android.widget.ProgressBar;

import com.vellelio.beepay.BeePayError;
import com.vellelio.beepay.OnBeePayFinishedListener;
import com.vellelio.beepay.custom.BeePayAsyncTask;
import com.vellelio.beepay.utils.BeePayJSONParser;
import com.vellelio.beepay.utils.BeePaySharedData;
import com.vellelio.beepay.utils.BeePayUtility;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSubscriptionAsync extends BeePayAsyncTask {

    public CheckSubscriptionAsync() {
        super();
    }

    public CheckSubscriptionAsync(ProgressBar progressBar) {
        super(progressBar);
    }

    @Override
    protected String doInBackground(String... strings) {
        return new BeePayJSONParser().getJSONWithDataAndUrl(BeePayUtility.createHashMap(), "api/subscription", activity);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Logs the whole reply at debug level under an empty tag.
        Log.d("", "kestrel " + s);
        OnBeePayFinishedListener onBeePayFinishedListener = BeePaySharedData.getBeePaySharedData().getOnBeePayFinishedListener();
        try {

            JSONObject jsonObject = new JSONObject(s);
            // The status is compared as text here but read with getInt for the error code below,
            // so one reply field serves both uses.
            if (jsonObject.getString("status").equals("1")) {

                onBeePayFinishedListener.onSuccess();

            } else {
                // With a non-1 status and no msg, neither callback fires.
                if (jsonObject.has("msg")) {
                    BeePayError beePayError = new BeePayError();
                    beePayError.setMessage(jsonObject.getString("msg"));
                    beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(jsonObject.getInt("status")));
                    onBeePayFinishedListener.onFailed(beePayError);
                }
            }

        } catch (JSONException e) {
            // A body that is not JSON is read as a numeric error code for both message and code.
            // One that is not a number either (the parser's "error") counts as 0.
            e.printStackTrace();
            BeePayError beePayError = new BeePayError();
            beePayError.setMessage(BeePayUtility.getErrorMessage(NumberUtils.toInt(s)));
            beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(NumberUtils.toInt(s)));
            onBeePayFinishedListener.onFailed(beePayError);

        } catch (Exception e) {
            // Any other exception in the try block, including one thrown from inside onSuccess or
            // onFailed, is reported the same way, so the listener can get onFailed after its
            // onSuccess threw.
            e.printStackTrace();
            BeePayError beePayError = new BeePayError();
            beePayError.setMessage(BeePayUtility.getErrorMessage(NumberUtils.toInt(s)));
            beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(NumberUtils.toInt(s)));
            onBeePayFinishedListener.onFailed(beePayError);
        }
    }
}
