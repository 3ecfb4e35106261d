/*
 * Mutable holder pairing an error code with a message, both null until set, of the type passed to
 * OnBeePayFinishedListener.onFailed.
 */
package com.vellelio.beepay;

public class BeePayError {
    BeePayErrorCode beePayErrorCode;
    String message;

    public BeePayErrorCode getBeePayErrorCode() {
        return beePayErrorCode;
    }

    public void setBeePayErrorCode(BeePayErrorCode beePayErrorCode) {
        this.beePayErrorCode = beePayErrorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
