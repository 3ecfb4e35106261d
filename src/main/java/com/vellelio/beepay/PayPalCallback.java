package com.vellelio.beepay;

public interface PayPalCallback {
    /**
     * Call when PayPal is clicked
     */
    void onPayPalClicked();
}
