/*
 * BroadcastReceiver that turns a payment broadcast into a paySuccess or payFail call on its
 * listener and then unregisters itself. The action passed to the constructor, not the incoming
 * intent, decides how the intent is read.
 */
package com.fenlezo.qiaoxuan.common.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用于监听支付情况的Receiver，统一处理微信及App支付的回调结果。
 */
public class PayResultReceiver extends BroadcastReceiver {

    private PayResultListener listener;
    private String action;

    public PayResultReceiver(String action){
        this.action = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (action){
            //微信支付结果通知渠道
            case "com.tencent.mm.payResult.action":
                String result = intent.getStringExtra("WXPayResult");
                // Matched case-insensitively; any other value, a missing extra included, counts as
                // failure.
                if ("success".equalsIgnoreCase(result)) {
                    notifySuccess(context);
                } else {
                    notifyFailure(context);
                }
                break;
            //App支付结果通知渠道
            case "app_pay_status_flag":
                if ("app_pay_status_flag".equals(intent.getAction())){
                    // Status 1 is success and 2, 3 and 4 are failures. 0, which is also the
                    // default when the extra is absent, and any other value are ignored, so the
                    // receiver stays registered.
                    int payStatus = intent.getIntExtra("pay_status", 0);
                    switch (payStatus){
                        case 1:
                            notifySuccess(context);
                            break;

                        case 2:

                        case 3:
                            notifyFailure(context);
                            break;

                        case 4:
                            notifyFailure(context);
                            break;

                        default:
                            break;
                    }
                }
                break;

            default : break;
        }

    }

    protected void notifySuccess(Context context){
        if (listener!=null){
            listener.paySuccess();
            // Unregistering happens only when a listener exists, so with no listener the result is
            // dropped and the receiver keeps listening.
            context.unregisterReceiver(this);
        }
    }

    protected void notifyFailure(Context context){
        if (listener!=null){
            listener.payFail();
            context.unregisterReceiver(this);
        }
    }

    public void setListener(PayResultListener listener) {
        this.listener = listener;
    }


    public static interface PayResultListener{
        void paySuccess();

        void payFail();
    }
}
