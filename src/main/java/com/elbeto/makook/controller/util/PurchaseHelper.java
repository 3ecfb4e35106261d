/*
 * Handles subscription purchase, verification and cancellation by tying the BeePay payment
 * library, Google Play billing callbacks and the app's webservice calls together. When BeePay
 * reports a chosen payment method, a SUBSCRIBE request returns a transaction id that is handed
 * back to BeePay. A Google Play purchase is then sent to the server with that id as
 * VERIFY_RECEIPT, and checkSub refreshes the cached subscription state. Cancellation goes through
 * a confirmation dialog and BeePay's cancelSubscription, then an UN_SUB request. Every server
 * reply arrives in onResponseReady, and the shared progress dialog is shown before each request
 * and dismissed in the callbacks.
 */
package com.elbeto.makook.controller.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.elbeto.makook.R;
import com.elbeto.makook.controller.enums.PaymentFilterType;
import com.elbeto.makook.controller.enums.RequestMode;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.listeners.event.LoadView;
import com.elbeto.makook.controller.server.OnResponseReady;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;
import com.elbeto.makook.model.vos.PurchasingResponse;
import com.elbeto.makook.model.vos.SubscribeResponse;
import com.elbeto.makook.model.vos.UnSubscribeResponse;
import com.elbeto.makook.view.dialogs.CustomDialog;
import com.elbeto.makook.view.dialogs.LoadingDialog;
import com.vellelio.beepay.BeePay;
import com.vellelio.beepay.BeePayError;
import com.vellelio.beepay.OnBeePayFinishedListener;

import org.greenrobot.eventbus.EventBus;

public class PurchaseHelper implements BillingProcessor.IBillingHandler, OnBeePayFinishedListener, OnResponseReady {

    public BeePay beePay;
    private Activity mContext;
    /**
     * Set from the SUBSCRIBE reply and sent with the Google Play receipt in
     * verifyGooglePlayPurchase; null until a SUBSCRIBE reply arrives.
     */
    private String transactionId;
    /**
     * Cached subscription state read in unSubscribe and checkPlayStoreSub; its transactionId is
     * what unSub sends and what the UN_SUB reply is compared against.
     */
    private CheckSubscriptionResponse checkSubscriptionResponse;
    private LoadingDialog progressDialog;
    /**
     * Decides what onSuccess does: set to true only after the user confirms cancellation, and
     * cleared again by launchPurchaseFlow.
     */
    private boolean isUnSubscribe = false;
    /**
     * Kept while a confirmation dialog is open so its click listener knows which feature to cancel
     * or buy.
     */
    private String featureId;
    private CustomDialog unSubCustomDialog, reSubCustomDialog;
    private PaymentFilterType paymentFilterType;

    private static PurchaseHelper ourInstance;

    /**
     * Returns a new helper on every call, with BeePay set up again for the given activity.
     */
    public static PurchaseHelper getInstance(Activity context) {
        if (ourInstance == null)
            ourInstance = new PurchaseHelper(context);
        return new PurchaseHelper(context);
    }

    /**
     * BeePay is initialized first, then given the Google Play or operator settings that match
     * paymentFilterType, and last gets this helper as its finish listener.
     */
    public PurchaseHelper(Activity context) {
        progressDialog = new LoadingDialog(context);
        paymentFilterType = PaymentFilterType.fromId(1);
        mContext = context;
        beePay = new BeePay(mContext);
        beePay.initialize(Constants.BEE_PAY_APP_ID, "-1");
        // Google Play billing is set up for every filter type except BEE_PAY, with this helper as
        // the billing handler.
        if (paymentFilterType != PaymentFilterType.BEE_PAY)
            beePay.initializeGooglePlay("YOUR_GOOGLE_PLAY_LICENSE_KEY", Constants.BEE_PAY_FEATURE_ID, this);
        if (paymentFilterType == PaymentFilterType.ZAIN)
            beePay.initializeFilteredOperatorId(PaymentFilterType.ZAIN.operatorId);
        if (paymentFilterType == PaymentFilterType.PLAY_STORE)
            beePay.initializeGooglePlayOnly();

        beePay.setOnBeePayFinishedListener(this);
    }

    /**
     * The generated UUID is later set through setGeneratedUUID from the SUBSCRIBE reply's
     * transaction id.
     */
    public void launchPurchaseFlow(String featureId) {
        // Cleared so that the next onSuccess reports a finished payment instead of sending UN_SUB.
        isUnSubscribe = false;
        beePay.launchPurchaseFlowWithGeneratedUUID(featureId);
        // Callers show the progress dialog just before this call, so it is closed once the flow
        // has been launched.
        progressDialog.dismiss();
    }

    /**
     * Picks an action from the cached CHECK_SUB state and does nothing if nothing is cached. For
     * example, not subscribed with an endDate opens the resubscribe dialog, while not subscribed
     * without one starts a purchase directly.
     */
    public void unSubscribe(String featureId) {

        checkSubscriptionResponse = (CheckSubscriptionResponse) CachingUtils.readValues(mContext, "CHECK_SUB");
        if (checkSubscriptionResponse != null) {
            // An error in the cached check is handled like having no subscription, and a purchase
            // starts.
            if (checkSubscriptionResponse.error == 1) {
                progressDialog.show();
                launchPurchaseFlow(featureId);
            } else {
                if (checkSubscriptionResponse.isSubscribed()) {
                    // For payment type "1" only a message is shown and no cancellation starts.
                    if (checkSubscriptionResponse.paymentType.equals("1"))
                        showToast(R.string.unSubMessage);
                    else {
                        this.featureId = featureId;
                        unSubCustomDialog = new CustomDialog(mContext, unSubOnClickListener);
                        unSubCustomDialog.setCanceledOnTouchOutside(false);
                        unSubCustomDialog.draw(R.string.app_name, R.string.unSub_message, R.string.yes,
                                R.string.no);
                        unSubCustomDialog.show();
                    }
                } else {
                    if (checkSubscriptionResponse.endDate != null) {
                        this.featureId = featureId;
                        reSubCustomDialog = new CustomDialog(mContext, reSubOnClickListener);
                        reSubCustomDialog.setCanceledOnTouchOutside(false);
                        reSubCustomDialog.draw(R.string.app_name,
                                String.format("%s", mContext.getString(R.string.sub_msg,
                                        checkSubscriptionResponse.endDate)),
                                R.string.subscribe, R.string.cancel);
                        reSubCustomDialog.show();
                    } else {
                        progressDialog.show();
                        launchPurchaseFlow(featureId);
                    }
                }

            }

        }
    }

    /**
     * The owning activity has to forward its results here so that BeePay receives them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        beePay.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        // The purchase's response data and signature go to the server together with transactionId
        // from the earlier SUBSCRIBE reply.
        verifyGooglePlayPurchase(transactionDetails.purchaseInfo.responseData,
                transactionDetails.purchaseInfo.signature);
        progressDialog.dismiss();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        progressDialog.dismiss();
    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable) {
        showToast(R.string.unknownError);
        progressDialog.dismiss();
    }

    @Override
    public void onBillingInitialized() {
        progressDialog.dismiss();
    }

    /**
     * The flag picks between sending UN_SUB after a confirmed cancellation and reporting a
     * finished payment.
     */
    @Override
    public void onSuccess() {
        progressDialog.dismiss();
        if (isUnSubscribe)
            unSub();
        else
            showToast(R.string.payingFinish);
    }

    @Override
    public void onMethodClick(String paymentMethod) {
        progressDialog.show();
        RestWebserviceTask task = new RestWebserviceTask(mContext, WebserviceType.SUBSCRIBE,
                PurchaseHelper.this, RequestMode.LIVE);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PreferencesHelper.getUserId(mContext), paymentMethod);
    }

    @Override
    public void onFailed(BeePayError error) {
        progressDialog.dismiss();
        if (error != null)
            showToast(error.getMessage());
    }

    public void onDestroy() {
        progressDialog.dismiss();
        beePay.onDestroy();
    }

    //=========================================================================
    // ---------------------------- Web Services ---------------------------
    //=========================================================================
    @Override
    public void onResponseReady(Response response) {

        // Replies with a null result are ignored, and the progress dialog stays open for them.
        if (response != null && response.result != null) {
            progressDialog.dismiss();
            switch (response.webserviceType) {
                case SUBSCRIBE:
                    SubscribeResponse subscribeResponse = (SubscribeResponse) response.result;
                    // Stored in the field so that verifyGooglePlayPurchase can send it later.
                    transactionId = subscribeResponse.transactionId;
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            beePay.setGeneratedUUID(transactionId);
                        }
                    });
                    break;
                case VERIFY_RECEIPT:
                    PurchasingResponse purchasingResponse = (PurchasingResponse) response.result;
                    if (purchasingResponse.isSuccess()) {
                        showToast(R.string.sub_successfully);
                        // A verified receipt triggers checkSub so that the cached state and views
                        // are refreshed.
                        checkSub();
                    }
                    break;
                case CHECK_SUB:
                    // This local variable shadows the field, so the field keeps the value last
                    // read from cache; only the saved cache entry changes here.
                    CheckSubscriptionResponse checkSubscriptionResponse = (CheckSubscriptionResponse) response.result;
                    CachingUtils.saveValues(mContext, checkSubscriptionResponse, "CHECK_SUB");
                    // Subscribers are told to reload from the newly cached state.
                    EventBus.getDefault().post(new LoadView());
                    break;
                case UN_SUB:
                    UnSubscribeResponse unSubscribeResponse = (UnSubscribeResponse) response.result;
                    if (unSubscribeResponse.error == 1)
                        Toast.makeText(mContext, unSubscribeResponse.msg, Toast.LENGTH_SHORT).show();
                    // Success is recognized only when the returned id equals the cached
                    // transactionId that unSub sent. The field must be set here, as unSubscribe or
                    // checkPlayStoreSub do.
                    if (unSubscribeResponse.transactionId != null &&
                            unSubscribeResponse.transactionId.equals(this.checkSubscriptionResponse.transactionId)) {
                        showToast(R.string.unSub_successfully);
                        checkSub();
                    }
                    break;
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private void showToast(int msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Arguments go in this order: user id, device id, transaction id, receipt data, signature.
     */
    private void verifyGooglePlayPurchase(String subscriptionDetails, String subscriptionSignature) {
        progressDialog.show();
        RestWebserviceTask task = new RestWebserviceTask(mContext, WebserviceType.VERIFY_RECEIPT,
                PurchaseHelper.this, RequestMode.LIVE);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PreferencesHelper.getUserId(mContext),
                AppUtils.getDeviceId(mContext), transactionId, subscriptionDetails, subscriptionSignature);
    }

    /**
     * checkSubscriptionResponse must already be loaded from cache, because its transactionId is
     * sent with the user id.
     */
    private void unSub() {
        progressDialog.show();
        RestWebserviceTask task = new RestWebserviceTask(mContext, WebserviceType.UN_SUB,
                PurchaseHelper.this, RequestMode.LIVE);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkSubscriptionResponse.transactionId,
                PreferencesHelper.getUserId(mContext));
    }

    /**
     * The reply is cached under CHECK_SUB in onResponseReady, the key that unSubscribe and
     * checkPlayStoreSub read.
     */
    public void checkSub() {
        progressDialog.show();
        RestWebserviceTask task = new RestWebserviceTask(mContext, WebserviceType.CHECK_SUB,
                this, RequestMode.LIVE);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.getDeviceId(mContext),
                PreferencesHelper.getUserId(mContext));
    }

    /**
     * Does nothing when BeePay has no billing processor. Owned purchases are reloaded from Google
     * before the list is read.
     */
    public void checkPlayStoreSub() {
        if (beePay.getBillingProcessor() != null) {
            checkSubscriptionResponse = (CheckSubscriptionResponse) CachingUtils.readValues(mContext, "CHECK_SUB");
            beePay.getBillingProcessor().loadOwnedPurchasesFromGoogle();
            // Unsubscribe on the server as soon as one owned subscription is no longer auto-renewing
            for (String sku : beePay.getBillingProcessor().listOwnedSubscriptions()) {
                TransactionDetails transactionDetails = beePay.getBillingProcessor().getSubscriptionTransactionDetails(sku);
                if (!transactionDetails.purchaseInfo.parseResponseData().autoRenewing) {
                    unSub();
                    return;
                }
            }
        }

    }

    /**
     * Only the positive button acts; any other button just closes the dialog.
     */
    private View.OnClickListener unSubOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unSubCustomDialog.dismiss();
            if (v.getId() == R.id.btn_positive) {
                // BeePay is initialized again with the cached transaction id before
                // cancelSubscription runs for the stored feature.
                beePay.initialize(Constants.BEE_PAY_APP_ID, checkSubscriptionResponse.transactionId);
                // Makes the next onSuccess send UN_SUB.
                isUnSubscribe = true;
                progressDialog.show();
                beePay.cancelSubscription(featureId);
            }
        }
    };

    /**
     * The positive button restarts the purchase flow for the stored feature.
     */
    private View.OnClickListener reSubOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reSubCustomDialog.dismiss();
            if (v.getId() == R.id.btn_positive) {
                progressDialog.show();
                launchPurchaseFlow(featureId);
            }
        }
    };
}
