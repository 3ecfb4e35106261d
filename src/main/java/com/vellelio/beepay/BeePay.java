/*
 * Public entry point of the billing library: the host activity creates one instance, calls
 * initialize and optionally the Google Play setup, then starts purchase, check or cancel flows by
 * feature ID. Every setter and launch call copies its value into the BeePaySharedData singleton,
 * and each flow runs as an asynchronous task created without IDs of its own, so the values must be
 * set before a flow starts. The host also forwards onActivityResult and onDestroy so the Play
 * billing processor can handle results and be released.
 */
package com.vellelio.beepay;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.vellelio.beepay.network.ActivateAsync;
import com.vellelio.beepay.network.AvailableMethodsAsync;
import com.vellelio.beepay.network.CancelSubscriptionAsync;
import com.vellelio.beepay.network.CheckSubscriptionAsync;
import com.vellelio.beepay.utils.BeePaySharedData;

/**
 * Class to make library's feature available trough an easy way
 */

public class BeePay {
    /**
     * Variables
     */
    private Activity activity;
    protected String applicationID;
    protected String featureID;
    protected String uniqueUserID;
    private BillingProcessor billingProcessor;
    private OnBeePayFinishedListener onBeePayFinishedListener;

    /**
     * Null until initializeGooglePlay has run.
     */
    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    /**
     * constructor
     *
     * @param activity: application activity
     */
    public BeePay(Activity activity) {
        this.activity = activity;
        // The device locale and the activity go into shared data at construction, before any flow
        // can start.
        BeePaySharedData.getBeePaySharedData().setLocale(activity.getResources().getConfiguration().locale);
        BeePaySharedData.getBeePaySharedData().setActivity(activity);
    }

    /**
     * initialize BeePay
     *
     * @param applicationID application ID
     * @param uniqueUserID  unique user ID
     */
    public void initialize(String applicationID, String uniqueUserID) {
        this.applicationID = applicationID;
        this.uniqueUserID = uniqueUserID;
        BeePaySharedData.getBeePaySharedData().setApplicationID(applicationID);
        BeePaySharedData.getBeePaySharedData().setUniqueUserID(uniqueUserID);
    }

    /**
     * initialize Google Play
     *
     * @param playStoreKey PlayStore KEY
     * @param featureId    Feature ID
     */
    public void initializeGooglePlay(String playStoreKey, String featureId, BillingProcessor.IBillingHandler billingHandler) {
        // Each call makes a new BillingProcessor from the host activity, the store key and the
        // given handler, and stores the same instance both here and in shared data.
        billingProcessor = new BillingProcessor(activity, playStoreKey, billingHandler);
        BeePaySharedData.getBeePaySharedData().setPlayStoreFeatureID(featureId);
        BeePaySharedData.getBeePaySharedData().setBillingProcessor(billingProcessor);
    }

    /**
     * initialize filtered opetator id
     *
     * @param operatorId operator Id
     */

    public void initializeFilteredOperatorId(String operatorId) {
        BeePaySharedData.getBeePaySharedData().setFilteredOperatorId(operatorId);
    }

    /**
     * initialize Google PlayStore Payment only
     */
    public void initializeGooglePlayOnly() {
        BeePaySharedData.getBeePaySharedData().setPlayStorePayment(true);
    }

    /**
     * Only RESULT_OK responses reach the billing processor, so initializeGooglePlay must have run
     * before a successful result arrives, or billingProcessor is still null.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (responseCode == Activity.RESULT_OK) {
            if (billingProcessor.handleActivityResult(requestCode, responseCode, intent)) {
            }
        }
    }

    public void onDestroy() {
        // Reads the processor from shared data rather than the field, and skips release when
        // Google Play was never set up.
        if (BeePaySharedData.getBeePaySharedData().getBillingProcessor() != null)
            BeePaySharedData.getBeePaySharedData().getBillingProcessor().release();
    }

    /**
     * Launch available libraries and methods interface
     *
     * @param featureID get feature ID
     */
    public void launchPurchaseFlow(String featureID) {
        this.featureID = featureID;
        BeePaySharedData.getBeePaySharedData().setFeatureID(featureID);
        startBeePayActivity(1000);
    }

    /**
     * Launch available libraries and methods interface with optional generated UUID
     *
     * @param featureID get feature ID
     */
    public void launchPurchaseFlowWithGeneratedUUID(String featureID) {
        this.featureID = featureID;
        BeePaySharedData.getBeePaySharedData().setFeatureID(featureID);
        startBeePayActivity(4000);
    }

    /**
     * Cancel Subscription asynchronous
     *
     * @param featureID get feature ID
     */
    public void cancelSubscription(String featureID) {
        this.featureID = featureID;
        BeePaySharedData.getBeePaySharedData().setFeatureID(featureID);
        startBeePayActivity(3000);
    }

    /**
     * Check Subscription asynchronous
     *
     * @param featureID get feature ID
     */
    public void checkSubscription(String featureID) {
        this.featureID = featureID;
        BeePaySharedData.getBeePaySharedData().setFeatureID(featureID);
        startBeePayActivity(2000);
    }

    /**
     * @param billType call available types
     */
    private void startBeePayActivity(int billType) {
        // The code picks the task to run, matching BeePayBillType, and any other code starts
        // nothing; for 4000 the available-methods task is given 2000, the BeePayAvailableType
        // value for a purchase flow with generated UUID.
        switch (billType) {
            case 1000:
                new AvailableMethodsAsync().execute("");
                break;
            case 2000:
                new CheckSubscriptionAsync().execute("");
                break;
            case 3000:
                new CancelSubscriptionAsync().execute("");
                break;
            case 4000:
                new AvailableMethodsAsync(2000).execute("");
                break;
        }

    }

    /**
     * Stores the generated ID as the user ID, then resumes the purchase flow by running the
     * available-methods task with 3000, the BeePayAvailableType value for continuing it.
     */
    public void setGeneratedUUID(String uuid) {
        this.uniqueUserID = uuid;
        BeePaySharedData.getBeePaySharedData().setUniqueUserID(uuid);
        new AvailableMethodsAsync(3000).execute("");
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
        BeePaySharedData.getBeePaySharedData().setApplicationID(applicationID);
    }

    public void setFeatureID(String featureID) {
        this.featureID = featureID;
        BeePaySharedData.getBeePaySharedData().setFeatureID(featureID);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        BeePaySharedData.getBeePaySharedData().setActivity(activity);
    }

    public void setUniqueUserID(String uniqueUserID) {
        this.uniqueUserID = uniqueUserID;
        BeePaySharedData.getBeePaySharedData().setUniqueUserID(uniqueUserID);
    }

    public OnBeePayFinishedListener getOnBeePayFinishedListener() {
        return this.onBeePayFinishedListener;
    }

    public void setOnBeePayFinishedListener(OnBeePayFinishedListener onBeePayFinishedListener) {
        this.onBeePayFinishedListener = onBeePayFinishedListener;
        BeePaySharedData.getBeePaySharedData().setOnBeePayFinishedListener(onBeePayFinishedListener);
    }

    /**
     * Static, so it needs no instance: the request ID is stored as the unique user ID and the
     * token goes into shared data before the activation task runs.
     */
    public static void activateApp(String requestId, String token) {
        BeePaySharedData.getBeePaySharedData().setUniqueUserID(requestId);
        BeePaySharedData.getBeePaySharedData().setToken(token);
        new ActivateAsync().execute("");
    }
}
