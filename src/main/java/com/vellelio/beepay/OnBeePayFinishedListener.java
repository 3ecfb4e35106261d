package com.vellelio.beepay;

/**
 * Call back to get method click and end of Carrier Billing, Google Play or Third Parties Payments
 */

public interface OnBeePayFinishedListener {
    /**
     * Call every time when method click appears
     *
     * @param methodType Get method type
     */
    void onMethodClick(String methodType);

    /**
     * Call when Carrier Billing, Google Play or Third Parties Payments is successfully finished
     */
    void onSuccess();

    /**
     * Call when Carrier Billing, Google Play or Third Parties Payments is wrong or interrupted
     *
     * @param errorType Get error type
     */
    void onFailed(BeePayError errorType);
}
