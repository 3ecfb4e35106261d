package com.vellelio.beepay;

/**
 * Available methods types which returned as callback after each billing
 */

public class BeePayMethodTypes {
    public static final int MT_BILLING_WITH_VC = 1;
    public static final int MT_BILLING_WITH_MO = 2;
    public static final int MO_BILLING = 3;
    public static final int DIRECT_BILLING = 4;
    public static final int THIRD_PARTIES_BILLING = 5;
    public static final int PLAY_STORE_BILLING = 6;
}
