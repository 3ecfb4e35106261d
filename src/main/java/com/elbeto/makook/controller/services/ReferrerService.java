package com.elbeto.makook.controller.services;

import android.app.IntentService;
import android.content.Intent;

import com.elbeto.makook.controller.util.Constants;
import com.vellelio.beepay.BeePay;
import com.vellelio.beepay.utils.BeePaySharedData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the install referrer handed over by InstallReferrerReceiver, a URL-encoded query string
 * such as "request_id=123&token=abc", and passes its request id and token to
 * BeePay.activateApp.
 */
public class ReferrerService extends IntentService {

    private static final String REFERRER_EXTRA = "referrer";
    private static final String REQUEST_ID_PARAM = "request_id";
    private static final String TOKEN_PARAM = "token";

    public ReferrerService() {
        super(ReferrerService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> params = parseQuery(intent.getStringExtra(REFERRER_EXTRA));
        String requestId = params.get(REQUEST_ID_PARAM);
        String token = params.get(TOKEN_PARAM);
        // A referrer without them (an install not started by BeePay) activates nothing.
        if (requestId != null && token != null) {
            BeePaySharedData.getBeePaySharedData().setApplicationID(Constants.BEE_PAY_APP_ID);
            BeePay.activateApp(requestId, token);
        }
    }

    /**
     * Splits name=value pairs joined by "&" and decodes both sides.
     */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals == -1 ? pair : pair.substring(0, equals);
            String value = equals == -1 ? "" : pair.substring(equals + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return params;
    }
}
