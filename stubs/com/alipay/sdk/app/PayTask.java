package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which is not served here. It is a
 * billing stand-in: no payment is ever made, and every payV2 call answers unpaid, as the SDK does
 * when the user leaves the cashier (resultStatus 6001). Only the members the app calls.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers like the SDK: the keys resultStatus, memo and result. The order is not paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未支付");
        result.put("result", "");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
