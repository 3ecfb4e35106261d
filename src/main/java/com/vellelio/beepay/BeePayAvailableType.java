package com.vellelio.beepay;

/**
 * BeePayAvailableType: Available types for Launch Purchase Flow only
 */

public class BeePayAvailableType {
    /**
     * Available types
     */
    public static final int LAUNCH_PURCHASE_FLOW = 1000;
    public static final int LAUNCH_PURCHASE_FLOW_WITH_GENERATED_UUID = 2000;
    public static final int CONTINUE_LAUNCH_PURCHASE_FLOW = 3000;
}
