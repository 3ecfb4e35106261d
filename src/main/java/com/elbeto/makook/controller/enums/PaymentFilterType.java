/*
 * Pairs each payment filter with a numeric id and an operator id string; ALL, BEE_PAY and NONE
 * share operator id "-1".
 */
package com.elbeto.makook.controller.enums;

public enum PaymentFilterType {

    ALL(1, "-1"),
    BEE_PAY(2, "-1"),
    ZAIN(3, "47"),
    STATIC_BEE_PAY(4, "58"),
    PLAY_STORE(5, "57"),
    NONE(0, "-1");

    public int id;
    public String operatorId;

    PaymentFilterType(int id, String operatorId) {
        this.id = id;
        this.operatorId = operatorId;
    }

    /**
     * Linear search over values(); an unmatched id such as 9 returns NONE.
     */
    public static PaymentFilterType fromId(int id) {

        for (PaymentFilterType paymentFilterType : PaymentFilterType.values()) {
            if (paymentFilterType.id == id) {
                return paymentFilterType;
            }
        }
        return NONE;
    }

}
