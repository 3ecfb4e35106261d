/*
 * Sends a request to api/pendingMO built from the chosen method's id, message and shortcode, plus
 * msisdn when given. On status "1" it shows an alert built from the same MethodModel; any other
 * status with msg goes to the listener as a failure.
 */
package com.vellelio.beepay.network;

import android.widget.ProgressBar;

import com.vellelio.beepay.BeePayError;
import com.vellelio.beepay.OnBeePayFinishedListener;
import com.vellelio.beepay.R;
import com.vellelio.beepay.custom.BeePayAsyncTask;
import com.vellelio.beepay.model.MethodModel;
import com.vellelio.beepay.utils.BeePayJSONParser;
import com.vellelio.beepay.utils.BeePaySharedData;
import com.vellelio.beepay.utils.BeePayUtility;

import java.util.HashMap;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingMOAsync extends BeePayAsyncTask {

    /**
     * Supplies the operator id and the optional message and shortcode for the request, and is
     * passed to the alert on success.
     */
    private MethodModel methodModel;
    /**
     * May be null, in which case the msisdn key is left out.
     */
    private String msisdn;

    public PendingMOAsync(ProgressBar progressBar, MethodModel methodModel, String msisdn) {
        super(progressBar);
        this.methodModel = methodModel;
        this.msisdn = msisdn;
    }

    @Override
    protected String doInBackground(String... strings) {
        HashMap<String, String> params = BeePayUtility.createHashMap();
        // operator is always sent; the other keys appear only when their value is non-null.
        // Example: a model with a shortcode but no message and a null msisdn sends operator and
        // shortcode only.
        params.put("operator", methodModel.getId());

        // Checking the param model first lets methods without params skip both keys.
        if (methodModel.getMethodParamModel() != null && methodModel.getMethodParamModel().getMessage() != null) {
            params.put("message", methodModel.getMethodParamModel().getMessage());
        }

        if (methodModel.getMethodParamModel() != null && methodModel.getMethodParamModel().getShortcode() != null) {
            params.put("shortcode", methodModel.getMethodParamModel().getShortcode());
        }

        if (msisdn != null) {
            params.put("msisdn", msisdn);
        }
        return new BeePayJSONParser().getJSONWithDataAndUrl(params, "api/pendingMO", activity);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        OnBeePayFinishedListener onBeePayFinishedListener = BeePaySharedData.getBeePaySharedData().getOnBeePayFinishedListener();
        try {

            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getString("status").equals("1")) {
                // The alert content comes from the local methodModel; nothing from the reply
                // besides status is used.
                BeePayUtility.buildMessageAlert(activity, R.string.app_name, methodModel);

            } else {
                // Non-1 statuses without msg end without a callback.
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
            // Other exceptions fall back to the same code-based error.
            e.printStackTrace();
            BeePayError beePayError = new BeePayError();
            beePayError.setMessage(BeePayUtility.getErrorMessage(NumberUtils.toInt(s)));
            beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(NumberUtils.toInt(s)));
            onBeePayFinishedListener.onFailed(beePayError);
        }
    }
}
