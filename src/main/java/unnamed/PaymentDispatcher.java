/*
 * Picks the payment class for a pay type, hands it the handler and starts it with payInfo.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class PaymentDispatcher {
    private Activity activity;
    private Handler handler;

    public PaymentDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public BasePayment createPayment(String payInfo, String payType) {
        BasePayment payment = null;
        // Empty payInfo returns null and starts nothing; an exception from pay is printed, and the
        // payment is still returned.
        if (!StringUtils.isEmpty(payInfo)) {
            try {
                payment = createPaymentByType(payType);
                payment.setHandler(handler);
                payment.pay(payInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return payment;
    }

    private BasePayment createPaymentByType(String payType) {
        BasePayment result;
        // Every type other than weixinpay, unknown ones included, falls to Alipay.
        if ("weixinpay".equals(payType)) {
            IWXAPI api = WeChatApiFactory.createWXApi();
            result = new WeChatPayment(activity, api, "YOUR_WECHAT_APP_ID");
        } else {
            result = new AlipayPayment(activity);
        }

        return result;
    }
}
