/*
 * Asks api/unsubscribe to cancel the subscription and acts on the JSON reply. A status of "1" with
 * both msg and shortcode means the user must send a message, so an alert is built from a
 * MethodModel made here; status "1" without them is reported as success. Other statuses are
 * reported as failures only when msg is present.
 */
package com.vellelio.beepay.network;

import android.widget.ProgressBar;

import com.vellelio.beepay.BeePayError;
import com.vellelio.beepay.OnBeePayFinishedListener;
import com.vellelio.beepay.R;
import com.vellelio.beepay.custom.BeePayAsyncTask;
import com.vellelio.beepay.model.MethodModel;
import com.vellelio.beepay.model.MethodParamModel;
import com.vellelio.beepay.utils.BeePayJSONParser;
import com.vellelio.beepay.utils.BeePaySharedData;
import com.vellelio.beepay.utils.BeePayUtility;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelSubscriptionAsync extends BeePayAsyncTask {

    public CancelSubscriptionAsync() {
        super();
    }

    public CancelSubscriptionAsync(ProgressBar progressBar) {
        super(progressBar);
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the base parameter map from the utility is sent; this task adds nothing to it.
        return new BeePayJSONParser().getJSONWithDataAndUrl(BeePayUtility.createHashMap(), "api/unsubscribe", activity);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        OnBeePayFinishedListener onBeePayFinishedListener = BeePaySharedData.getBeePaySharedData().getOnBeePayFinishedListener();
        try {

            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getString("status").equals("1")) {
                if (jsonObject.has("shortcode") && jsonObject.has("msg")) {
                    String msg = jsonObject.getString("msg");
                    String shortcode = jsonObject.getString("shortcode");
                    // Five pieces joined by single spaces: the com_beepay_pleaseSend string, msg,
                    // the com_beepay_to_title string, the shortcode and the com_beepay_unsubscribe
                    // string; with msg STOP and shortcode 1234 the middle reads "STOP <to_title>
                    // 1234".
                    String messageString = String.format("%s %s %s %s %s", BeePayUtility.getString(activity, R.string.com_beepay_pleaseSend), msg, BeePayUtility.getString(activity, R.string.com_beepay_to_title), shortcode, BeePayUtility.getString(activity, R.string.com_beepay_unsubscribe));
                    MethodModel methodModel = new MethodModel();
                    methodModel.setMsg(messageString);
                    // The raw msg and shortcode are kept apart from the display text, so both
                    // travel to the alert in one MethodModel.
                    MethodParamModel methodParamModel = new MethodParamModel();
                    methodParamModel.setMessage(msg);
                    methodParamModel.setShortcode(shortcode);
                    methodModel.setMethodParamModel(methodParamModel);
                    BeePayUtility.buildMessageAlert(activity, R.string.app_name, methodModel);

                } else {
                    onBeePayFinishedListener.onSuccess();
                }
            } else {
                // A non-1 status without msg produces no callback at all.
                if (jsonObject.has("msg")) {
                    BeePayError beePayError = new BeePayError();
                    beePayError.setMessage(jsonObject.getString("msg"));
                    beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(jsonObject.getInt("status")));
                    onBeePayFinishedListener.onFailed(beePayError);
                }
            }

        } catch (JSONException e) {
            // A body that is not JSON is read as a numeric error code, which supplies both the
            // message and the error code; one that is not a number either (the parser's "error")
            // counts as 0.
            e.printStackTrace();
            BeePayError beePayError = new BeePayError();
            beePayError.setMessage(BeePayUtility.getErrorMessage(NumberUtils.toInt(s)));
            beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(NumberUtils.toInt(s)));
            onBeePayFinishedListener.onFailed(beePayError);

        } catch (Exception e) {
            // Other exceptions are turned into the same code-based error as a parse failure.
            e.printStackTrace();
            BeePayError beePayError = new BeePayError();
            beePayError.setMessage(BeePayUtility.getErrorMessage(NumberUtils.toInt(s)));
            beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(NumberUtils.toInt(s)));
            onBeePayFinishedListener.onFailed(beePayError);
        }
    }
}
