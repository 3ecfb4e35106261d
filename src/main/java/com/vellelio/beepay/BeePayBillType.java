/*
 * Request codes that BeePay and BeePayActivity switch on to choose which billing task to run.
 */
package com.vellelio.beepay;

/**
 * Billing types
 */

public class BeePayBillType {
    public static final int LAUNCH_PURCHASE_FLOW = 1000;
    public static final int CHECK_SUBSCRIPTION = 2000;
    public static final int CANCEL_SUBSCRIPTION = 3000;
    public static final int LAUNCH_PURCHASE_FLOW_WITH_GENERATED_UUID = 4000;
}
