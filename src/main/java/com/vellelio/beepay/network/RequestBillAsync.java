/*
 * Asks api/bill to charge with the given method, adding code and msisdn when they were supplied.
 * On status "1", method type 5 continues in BeePayWebActivity at the redirect URL from the reply,
 * and every other type is reported to the listener as success. Any other status with msg is
 * reported as a failure.
 */
package com.vellelio.beepay.network;

import android.content.Intent;
import android.widget.ProgressBar;

import com.vellelio.beepay.BeePayError;
import com.vellelio.beepay.BeePayWebActivity;
import com.vellelio.beepay.OnBeePayFinishedListener;
import com.vellelio.beepay.custom.BeePayAsyncTask;
import com.vellelio.beepay.utils.BeePayJSONParser;
import com.vellelio.beepay.utils.BeePaySharedData;
import com.vellelio.beepay.utils.BeePayUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBillAsync extends BeePayAsyncTask {
    String msisdn;
    String methodId;
    String code;

    /**
     * Read only after a successful reply, to decide between the web redirect and an immediate
     * onSuccess.
     */
    int methodType;

    /**
     * The three constructors take their arguments in different orders; only this one sets code.
     */
    public RequestBillAsync(ProgressBar progressBar, String msisdn, int methodType,String code,String methodId) {
        super(progressBar);
        this.methodType = methodType;
        this.msisdn = msisdn;
        this.code = code;
        this.methodId = methodId;
    }

    public RequestBillAsync(ProgressBar progressBar, int methodType,String msisdn, String methodId) {
        super(progressBar);
        this.methodType = methodType;
        this.msisdn = msisdn;
        this.methodId = methodId;
    }

    /**
     * Leaves msisdn and code null, so neither key is sent.
     */
    public RequestBillAsync(ProgressBar progressBar, int methodType, String methodId) {
        super(progressBar);
        this.methodType = methodType;
        this.methodId = methodId;

    }


    @Override
    protected String doInBackground(String... strings) {
        HashMap<String, String> params = BeePayUtility.createHashMap();
        // String concatenation turns a null methodId into the text "null" rather than dropping the
        // key.
        params.put("method", ""+methodId);
        if(code != null){
            params.put("code", code);
        }
        if(msisdn != null){
            params.put("msisdn", msisdn);
        }
        return new BeePayJSONParser().getJSONWithDataAndUrl(params, "api/bill", activity);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        OnBeePayFinishedListener onBeePayFinishedListener = BeePaySharedData.getBeePaySharedData().getOnBeePayFinishedListener();
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getString("status").equals("1")) {
                switch (methodType) {
                    // card payments continue in a web page
                    case 5:
                        // If params is present but not an object, getJSONObject throws and the
                        // catch below only prints it; with no redirect key, type 5 finishes
                        // without any callback.
                        if (jsonObject.has("params") && jsonObject.getJSONObject("params") != null && jsonObject.getJSONObject("params").has("redirect")) {
                            Intent intent = new Intent(activity, BeePayWebActivity.class);
                            intent.putExtra("url", jsonObject.getJSONObject("params").getString("redirect"));
                            // Request code 0 is what the activity's onActivityResult receives when
                            // the web page closes.
                            activity.startActivityForResult(intent, 0);
                        }
                        break;
                    default:
                        onBeePayFinishedListener.onSuccess();
                        break;
                }
            }else {
                if (jsonObject.has("msg")) {
                    BeePayError beePayError = new BeePayError();
                    beePayError.setMessage(jsonObject.getString("msg"));
                    beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(jsonObject.getInt("status")));
                    onBeePayFinishedListener.onFailed(beePayError);
                }
            }
        } catch (JSONException e) {
            // Parse failures and other exceptions are only printed; the listener is not told.
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
