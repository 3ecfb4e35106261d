package com.vellelio.beepay;

import java.util.ArrayList;
import java.util.List;

/**
 * A BeePay listener keeping what it hears, in order: "click TYPE", "success", "failed MESSAGE",
 * and each failure's code.
 */
class Heard extends ArrayList<String> implements OnBeePayFinishedListener {

    final List<BeePayErrorCode> codes = new ArrayList<>();

    @Override
    public void onMethodClick(String methodType) {
        add("click " + methodType);
    }

    @Override
    public void onSuccess() {
        add("success");
    }

    @Override
    public void onFailed(BeePayError error) {
        add("failed " + error.getMessage());
        codes.add(error.getBeePayErrorCode());
    }
}
