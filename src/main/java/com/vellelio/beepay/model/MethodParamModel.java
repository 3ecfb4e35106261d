package com.vellelio.beepay.model;

/**
 * Parameters of a payment method: the SMS shortcode and the message to send to it.
 */
public class MethodParamModel {
    private String shortcode;
    private String message;

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
