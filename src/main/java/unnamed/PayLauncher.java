/*
 * Starts an Alipay or WeChat payment from an Activity. pay registers a PayResultReceiver for the
 * action tied to the pay type, then starts the payment through PaymentDispatcher. The dispatcher's
 * handler rebroadcasts each status code under that same action, so the receiver must be in place
 * first. Status reaches the listener only through that broadcast.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.pay.PayResultReceiver;

public class PayLauncher {
    /**
     * When WeChat is missing, a toast is shown, the page hears fail and no receiver is registered.
     */
    public static void pay(Context context, String payType, String payInfo, PayResultReceiver.PayResultListener listener) {
        if ("weixinpay".equals(payType)) {
            IWXAPI api = WeChatApiFactory.createWXApi();
            if (!api.isWXAppInstalled()) {
                AppUtils.showToast(context, "请安装微信后进行支付");
                listener.payFail();
                return;
            }
        }

        registerPayReceiver(context, payType, listener);

        // context must be an Activity; this cast comes after the receiver is already registered.
        bindPayCallback((Activity) context, payType, payInfo);
    }

    @SuppressLint("HandlerLeak")
    private static void bindPayCallback(Activity activity, String payType, String payInfo) {
        // A finishing Activity starts no payment, even though its receiver is already registered.
        if (activity instanceof Activity && !activity.isFinishing()) {
            PaymentDispatcher dispatcher = new PaymentDispatcher(activity);
            if ("alipay".equals(payType) || "weixinpay".equals(payType)) {
                // Every code, 0 included, is rebroadcast with the action the receiver of this pay
                // type listens for. WeChat sends only failures here, which its receiver reads as fail.
                dispatcher.setHandler(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Intent i = new Intent();
                        // These actions must match the ones registerPayReceiver picks.
                        i.setAction("weixinpay".equals(payType) ? "com.tencent.mm.payResult.action" : "app_pay_status_flag");
                        i.putExtra("pay_status", msg.what);
                        Tao800Application.getInstance().sendBroadcast(i);
                    }
                });
            }
            dispatcher.createPayment(payInfo, payType);
        }
    }

    private static void registerPayReceiver(Context context, String payType, PayResultReceiver.PayResultListener listener) {
        String action = "";
        // Any other pay type leaves action empty, so no receiver is registered.
        switch (payType) {
            case "alipay":
                action = "app_pay_status_flag";
                break;
            case "weixinpay":
                action = "com.tencent.mm.payResult.action";
                break;
        }
        if (!StringUtils.isEmpty(action)) {
            PayResultReceiver receiver = new PayResultReceiver(action);
            receiver.setListener(listener);
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }
}
