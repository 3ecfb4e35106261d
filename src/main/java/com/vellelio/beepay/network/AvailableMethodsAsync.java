/*
 * Fetches the payment methods from api/available, turns the reply into a list of MethodModel
 * entries and then either opens the chosen method or lets the user pick one. A JSON object reply
 * carries a refusal, while a JSON array lists operators. A Google Play entry is put first when a
 * billing processor is set and no operator filter is active. The list and the selected index are
 * written into the shared BeePay data, where the method utilities read them.
 */
package com.vellelio.beepay.network;

import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vellelio.beepay.BeePayError;
import com.vellelio.beepay.OnBeePayFinishedListener;
import com.vellelio.beepay.R;
import com.vellelio.beepay.custom.BeePayAsyncTask;
import com.vellelio.beepay.model.MethodModel;
import com.vellelio.beepay.model.MethodParamModel;
import com.vellelio.beepay.utils.BeePayJSONParser;
import com.vellelio.beepay.utils.BeePayMethodUtils;
import com.vellelio.beepay.utils.BeePaySharedData;
import com.vellelio.beepay.utils.BeePayUtility;
import com.vellelio.beepay.views.adapters.MethodListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableMethodsAsync extends BeePayAsyncTask {
    /**
     * Filled by onPostExecute and then stored in the shared data, so the index the user picks
     * refers to this order.
     */
    ArrayList<MethodModel> methodModels = new ArrayList<>();
    /**
     * Chooses what happens after parsing: 3000 reuses the index already stored in the shared data,
     * 2000 only reports the pick to the listener, and any other value, including the default -1,
     * runs the method directly.
     */
    private int type = -1;

    public AvailableMethodsAsync() {
        super();
    }

    public AvailableMethodsAsync(int type) {
        super();
        this.type = type;
    }

    public AvailableMethodsAsync(ProgressBar progressBar) {
        super(progressBar);

    }

    @Override
    protected String doInBackground(String... strings) {
        return new BeePayJSONParser().getJSONWithDataAndUrl(BeePayUtility.createHashMap(), "api/available", activity);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        OnBeePayFinishedListener onBeePayFinishedListener = BeePaySharedData.getBeePaySharedData().getOnBeePayFinishedListener();
        try {

            // A stored operator id narrows the list to that one operator and leaves Google Play
            // out when the reply is an array.
            Boolean isFiltered = false;
            if (BeePaySharedData.getBeePaySharedData().getFilteredOperatorId() != null) {
                isFiltered = true;
            }
            // An object reply carries msg and status instead of methods. If msg mentions country,
            // it is not reported as a failure and only Google Play is offered. Either way the code
            // then goes on to the switch below with that short list.
            if (result.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(result);

                BeePayError beePayError = new BeePayError();
                beePayError.setMessage(jsonObject.getString("msg"));
                beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(Integer.parseInt(jsonObject.getString("status"))));
                if (!beePayError.getMessage().contains("country")) {
                    onBeePayFinishedListener.onFailed(beePayError);
                } else {
                    addGooglePlay();
                }
            } else {
                // Google Play is added before the loop so it sits at index 0, ahead of the
                // operators.
                JSONArray jsonArray = new JSONArray(result);
                if (!isFiltered) {
                    addGooglePlay();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MethodModel methodModel = new MethodModel();
                    methodModel.setIcon(jsonObject.getString("icon"));
                    methodModel.setId(jsonObject.getString("id"));
                    methodModel.setName(jsonObject.getString("name"));
                    methodModel.setMsg(jsonObject.getString("msg"));
                    methodModel.setCountryPrefix(jsonObject.getString("countryPrefix"));
                    methodModel.setType(jsonObject.getInt("type"));
                    // params may hold something other than an object; only an object yields a
                    // MethodParamModel, and only the keys present in it are copied.
                    if (jsonObject.get("params").getClass().equals(JSONObject.class)) {
                        MethodParamModel methodParamModel = new MethodParamModel();
                        if (jsonObject.getJSONObject("params").has("shortcode")) {
                            methodParamModel.setShortcode(jsonObject.getJSONObject("params").getString("shortcode"));
                        }
                        if (jsonObject.getJSONObject("params").has("message")) {
                            methodParamModel.setMessage(jsonObject.getJSONObject("params").getString("message"));
                        }
                        methodModel.setMethodParamModel(methodParamModel);
                    }

                    // While Play Store payment is on, no operator is listed. Example: filter id 12
                    // and reply ids 11 and 12 keep only 12, and that single entry is then opened
                    // at once.
                    if (!BeePaySharedData.getBeePaySharedData().getPlayStorePayment()) {
                        if (isFiltered) {
                            if (methodModel.getId().equals(BeePaySharedData.getBeePaySharedData().getFilteredOperatorId())) {
                                methodModels.add(methodModel);
                            }
                        } else {
                            methodModels.add(methodModel);
                        }
                    }
                }
            }

            switch (type) {
                case 3000:
                    BeePaySharedData.getBeePaySharedData().setMethodModels(methodModels);
                    // Uses the index stored by an earlier selection rather than one picked here.
                    new BeePayMethodUtils().methodAction(BeePaySharedData.getBeePaySharedData().getSelectedBeePayMethodIndex());
                    break;

                default:
                    // Two or more entries open a list dialog whose clicked position becomes the
                    // index; one entry is taken without asking; none shows a short toast.
                    if (methodModels.size() > 1) {
                        BeePayUtility.buildListAlert(activity, R.string.com_beepay_payVia_title, new MethodListAdapter(activity, methodModels), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                methodAction(which);
                            }
                        });
                    } else if (methodModels.size() == 1) {
                        methodAction(0);
                    } else {
                        Toast.makeText(activity, R.string.com_beepay_submitButton_text, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // The reply is parsed again as an object to report its msg and status. If that also
            // fails, the listener hears a failure without a message.
            try {
                JSONObject jsonObject = new JSONObject(result);

                BeePayError beePayError = new BeePayError();
                beePayError.setMessage(jsonObject.getString("msg"));
                beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(Integer.parseInt(jsonObject.getString("status"))));
                onBeePayFinishedListener.onFailed(beePayError);
            } catch (JSONException e1) {
                e1.printStackTrace();
                onBeePayFinishedListener.onFailed(new BeePayError());
            }
        } catch (Exception e) {
            // Other exceptions, such as a status that Integer.parseInt rejects, take the same
            // route; when the reply is an array, reading it as an object fails and the listener
            // gets an empty BeePayError.
            e.printStackTrace();
            try {
                JSONObject jsonObject = new JSONObject(result);

                BeePayError beePayError = new BeePayError();
                beePayError.setMessage(jsonObject.getString("msg"));
                beePayError.setBeePayErrorCode(BeePayUtility.convertBeePayErrorCode(Integer.parseInt(jsonObject.getString("status"))));
                onBeePayFinishedListener.onFailed(beePayError);
            } catch (JSONException e1) {
                e1.printStackTrace();
                onBeePayFinishedListener.onFailed(new BeePayError());
            }
        }
    }

    /**
     * Adds the entry only when a billing processor is set; without one, the list can end up empty
     * and the toast path is taken.
     */
    private void addGooglePlay() {
        if (BeePaySharedData.getBeePaySharedData().getBillingProcessor() != null) {
            MethodModel playStoreMethodModel = new MethodModel();
            playStoreMethodModel.setIcon("https://www.gstatic.com/android/market_images/web/play_logo_x2.png");
            playStoreMethodModel.setId("1");
            playStoreMethodModel.setName("Google Play");
            // Type 6 is the value methodAction maps to onMethodClick("1").
            playStoreMethodModel.setType(6);
            methodModels.add(playStoreMethodModel);
        }

    }

    /**
     * Stores the list and the picked index in the shared data first, so both branches leave the
     * same state behind.
     */
    private void methodAction(int index) {
        if (type == 2000) {
            BeePaySharedData.getBeePaySharedData().setMethodModels(methodModels);
            BeePaySharedData.getBeePaySharedData().setSelectedBeePayMethodIndex(index);
            if (BeePaySharedData.getBeePaySharedData().getOnBeePayFinishedListener() != null) {
                // For type 2000 nothing is run here: the listener receives "1" for type 6 entries
                // and "2" for any other type, and nothing is sent if no listener is set.
                switch (methodModels.get(index).getType()) {
                    case 6:
                        BeePaySharedData.getBeePaySharedData().getOnBeePayFinishedListener().onMethodClick("1");
                        break;
                    default:
                        BeePaySharedData.getBeePaySharedData().getOnBeePayFinishedListener().onMethodClick("2");
                        break;
                }
            }
        } else {
            BeePaySharedData.getBeePaySharedData().setMethodModels(methodModels);
            BeePaySharedData.getBeePaySharedData().setSelectedBeePayMethodIndex(index);
            new BeePayMethodUtils().methodAction(BeePaySharedData.getBeePaySharedData().getSelectedBeePayMethodIndex());
        }
    }
}
