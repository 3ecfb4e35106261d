/*
 * Runs one web service request on a background thread and delivers results through OnResponseReady
 * on the main thread. Depending on RequestMode it first replays the stored body for the request as
 * a CACHED Response, then fetches live, parses and delivers a LIVE Response. A live body that
 * parses to non-null is stored under the same request key for later cached reads. Without a
 * listener the task answers itself, which ignores every result.
 */
package com.elbeto.makook.controller.server;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elbeto.makook.controller.enums.RequestMode;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.enums.ResponseMode;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.util.AppUtils;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.model.vos.SimpleResponse;

public class RestWebserviceTask extends AsyncTask<String, Void, Void> implements OnResponseReady {

    private WebserviceType mWebserviceType;

    private OnResponseReady mOnResponseReady;

    private Context mContext;

    /**
     * -1 marks no cached body; it stays -1 unless a cached mode read the cache, so a LIVE-only
     * task reports no cached data.
     */
    private int cachedHash = -1;

    private RequestMode mRequestMode;

    public RestWebserviceTask(Context context, WebserviceType webserviceType) {
        mContext = context;
        mWebserviceType = webserviceType;
        mOnResponseReady = this;
        mRequestMode = RequestMode.LIVE;
    }

    public RestWebserviceTask(Context context, WebserviceType webserviceType, OnResponseReady onResponseReady) {
        this(context, webserviceType);
        mOnResponseReady = onResponseReady;
    }

    public RestWebserviceTask(Context context, WebserviceType webserviceType, OnResponseReady onResponseReady, RequestMode requestMode) {
        this(context, webserviceType, onResponseReady);
        mRequestMode = requestMode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        RestWebService restWebService = new RestWebService(mContext, mWebserviceType);
        // One key serves both the cache read below and the cache write at the end.
        final String requestKey = AppUtils.getRequestKey(mWebserviceType, params);

        //Get and parse cached response if mode is CACHED or CACHED_THEN_LIVE to return the data
        if (mRequestMode == RequestMode.CACHED || mRequestMode == RequestMode.CACHED_THEN_LIVE) {
            String cachedData = CachingUtils.getCachedData(mContext, requestKey);

            cachedHash = cachedData == null ? -1 : cachedData.hashCode();

            boolean cachedRequestExists = cachedHash != -1;

            Object output = restWebService.parse(cachedData);
            // The CACHED response always carries success status, even when nothing was cached and
            // output is null; the cached-data flag tells the cases apart. Its status code,
            // durations and URL are 0, 0 and empty.
            done(new Response(mWebserviceType, restWebService.getParamsMap(params), ResponseMode.CACHED, output, Response.Status.STATUS_SUCCESS, cachedData, 0, false, cachedRequestExists, 0, 0, ""));
        }

        //Unless mode is LIVE or CACHED_THEN_LIVE the method will be stopped
        if (mRequestMode != RequestMode.LIVE && mRequestMode != RequestMode.CACHED_THEN_LIVE) return null;

        // If mode is CACHED_THEN_LIVE or LIVE, send the request
        long requestStartTime = System.currentTimeMillis();
        // Reached only in LIVE and CACHED_THEN_LIVE modes; the measured time covers sending and
        // reading the whole body, since call returns only after the body is a string.
        SimpleResponse simpleResponse = restWebService.call(params);

        long requestDuration = System.currentTimeMillis() - requestStartTime;

        //Hash of the live response, compared with the cached one to check whether the data has changed
        int hash = simpleResponse.response == null ? -1 : simpleResponse.response.hashCode();

        boolean liveResponseExists = hash != -1;

        boolean isHashSame = hash == cachedHash;

        // Changed means a live body exists and its hash differs from the cached one; in LIVE mode
        // cachedHash is -1, so any live body counts as changed. Equal hashes are taken as equal
        // data without comparing strings.
        boolean newRequestHasBeenModified = liveResponseExists && !isHashSame;

        boolean cachedRequestExists = cachedHash != -1;

        long parsingStartTime = System.currentTimeMillis();

        Object output = restWebService.parse(simpleResponse.response);

        long parsingDuration = System.currentTimeMillis() - parsingStartTime;

        done(new Response(mWebserviceType, restWebService.getParamsMap(params), ResponseMode.LIVE, output, output == null ? Response.Status.STATUS_FAILED : Response.Status.STATUS_SUCCESS, simpleResponse.response, simpleResponse.responseCode, newRequestHasBeenModified, cachedRequestExists, requestDuration, parsingDuration, restWebService.fullUrl));

        // Bodies that fail to parse are never cached, so any earlier cached copy stays.
        if (output == null) return null;

        CachingUtils.cacheDataAsync(mContext, simpleResponse.response, requestKey);

        return null;
    }

    private void done(final Response response) {

        // Posts to the main looper so listeners can touch views; isCancelled is checked when the
        // post runs, so cancelling after delivery was queued still suppresses it.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnResponseReady != null && !isCancelled()) {
                    mOnResponseReady.onResponseReady(response);
                }
            }
        });
    }

    @Override
    public void onResponseReady(Response response) {
        //noop
    }

    public WebserviceType getWebserviceType() {
        return mWebserviceType;
    }

}
