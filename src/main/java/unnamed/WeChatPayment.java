/*
 * Starts a WeChat payment: buildPayReq turns the JSON payInfo into a PayReq from payment_info plus
 * the given appId, and pay hands that request to the IWXAPI. Only failures are reported here, as
 * code 2 to the handler, which must be set before pay is called.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

public class WeChatPayment extends BasePayment {
    private IWXAPI api;
    private String appId;

    public WeChatPayment(Activity activity, IWXAPI api, String appId) {
        super(activity);
        this.api = api;
        this.appId = appId;
    }

    @Override
    public void pay(String payInfo) {
        Message msg = new Message();
        // Prepared as code 2 up front so that buildPayReq can put error_msg into obj when the
        // server reports failure.
        msg.what = 2;
        try {
            PayReq req = buildPayReq(payInfo, msg);

            if (req != null) {
                api.sendReq(req);
            } else {
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            LogUtil.d("{WeiXin Pay}--> e.message = " + e.getMessage());
            e.printStackTrace();

            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    private PayReq buildPayReq(String payInfo, Message msg) {
        PayReq req = null;
        LogUtil.d("{WeiXin Pay}--> payInfo = " + payInfo);
        JsonObjectWrapper jso = new JsonObjectWrapper(payInfo);
        // Only successful equal to "1" produces a request; otherwise null is returned and the
        // error text is left in msg.
        if ("1".equalsIgnoreCase(jso.getString("successful"))) {
            JsonObjectWrapper paymentInfo = jso.getObjectOrEmpty("payment_info");
            req = new PayReq();
            req.appId = appId;
            req.partnerId = paymentInfo.getString("partnerid");
            req.prepayId = paymentInfo.getString("prepayid");
            req.nonceStr = paymentInfo.getString("noncestr");
            req.timeStamp = paymentInfo.getString("timestamp");
            req.packageValue = paymentInfo.getString("package");
            req.sign = paymentInfo.getString("sign");
            req.extData = "qiaoxuan";
        } else {
            msg.obj = jso.getString("error_msg");
        }
        return req;
    }
}
