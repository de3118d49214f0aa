/*
 * Starts an Alipay payment from a JSON payInfo and reports progress to the handler set on the base
 * class. pay posts code 0, turns payInfo into an order string with buildOrderInfo, which also
 * stores publicKey, and runs PayTask.payV2 on a new thread. The result map comes back through
 * handler2 to handleResult. handleResult pulls out the memo and, when a public key was supplied,
 * lets PaymentResultChecker decide the final code (1, 2 or 3) that is sent with the memo.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.net.URLEncoder;
import java.util.Map;

public class AlipayPayment extends BasePayment {
    /**
     * Set from pub_key on each buildOrderInfo call; when it is null, results are reported as code
     * 2 without any signature check.
     */
    protected String publicKey = null;
    private String sdkVersion;

    public AlipayPayment(Activity activity) {
        super(activity);
    }

    @Override
    public void pay(final String payInfo) {
        // Code 0 goes out before parsing, so listeners hear it even when the order data is then
        // rejected.
        Message msg = new Message();
        msg.what = 0;
        sendMessage(msg);

        try {
            final String orderInfo = buildOrderInfo(payInfo);
            // payV2 waits for the payment to finish, so it runs on its own thread and hands the
            // result map to handler2; an exception there is only printed, so no final code is
            // sent.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        PayTask alipay = new PayTask(activity);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        sdkVersion = alipay.getVersion();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler2.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            msg = new Message();
            msg.obj = "未检测到支付宝控件";
            msg.what = 2;
            sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult alipayResult = new PayResult((Map<String, String>) msg.obj);
                    String result = alipayResult.getResult();
                    String resultStatus = alipayResult.getResultStatus();
                    String memo = alipayResult.getMemo();
                    handleResult(resultStatus, memo, result);
                    break;
                }
            }
        }
    };

    public void handleResult(String resultStatus, String memo, String result) {
        try {
            String key2 = "memo=";
            String key3 = ";result=";

            // For status 9000, memo ok and result x, this yields
            // resultStatus={9000};memo={ok};result={x}, the form PaymentResultChecker parses.
            String resultPay = "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";

            // start lands just after memo= and end at ;result=, so the slice is {ok}, which
            // becomes ok once the braces are removed.
            int start = resultPay.indexOf(key2) + key2.length();
            int end = resultPay.indexOf(key3);

            String payMemo = key2;
            if (end > start) {
                payMemo = resultPay.substring(start, end);
            }

            memo = payMemo;
            memo = memo.replaceAll("\\{|\\}", "");

            Message msg = new Message();
            if (publicKey == null) {
                msg.what = 2;
                msg.obj = memo;
                sendMessage(msg);
            } else {
                PaymentResultChecker alipayRC = new PaymentResultChecker(resultPay, publicKey);
                int resultPayStatus = alipayRC.getResultStatus();
                // Checker status 2 (verified) maps to 1, 3 stays 3, and 1 or any other value maps
                // to 2.
                if (resultPayStatus == 1) {
                    msg.what = 2;
                } else if (resultPayStatus == 2) {
                    msg.what = 1;
                } else if (resultPayStatus == 3) {
                    msg.what = 3;
                } else {
                    msg.what = 2;
                }
                msg.obj = memo;
                sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Message msg = new Message();
            msg.what = 2;
            msg.obj = e.getMessage();
            sendMessage(msg);
        }
    }

    /**
     * Returns the string handed to PayTask: orderStr as given, or else key="value" pairs joined by
     * &. Throws when successful is not "1", using error_msg as the message.
     */
    protected String buildOrderInfo(String payInfo) throws Exception {
        JsonObjectWrapper jso = new JsonObjectWrapper(payInfo);
        // This is read before the success check, so publicKey is replaced even when the call then
        // throws.
        publicKey = jso.getStringOrDefault("pub_key", (String) null);

        if (!"1".equals(jso.getString("successful"))) {
            String error = jso.getString("error_msg");
            throw new Exception(error);
        }

        JsonObjectWrapper paymentInfo = jso.getObjectOrEmpty("payment_info");

        String params;
        if (paymentInfo.hasKey("orderStr")) {
            params = paymentInfo.getString("orderStr");
        } else {
            String partner = paymentInfo.getString("partner");
            String seller = paymentInfo.getString("seller");
            String tradeNo = paymentInfo.getString("out_trade_no");
            String tradeSubject = paymentInfo.getString("subject");
            String tradeBody = paymentInfo.getString("body");
            String price = paymentInfo.getString("total_fee");
            String notifyURL = paymentInfo.getString("notify_url");
            String sign = paymentInfo.getString("sign");
            // Removes the four-character text backslash, r, backslash, n, not real line breaks,
            // before the signature is URL-encoded.
            sign = sign.replace("\\r\\n", "");
            String signType = paymentInfo.getString("sign_type");

            //签约合作者身份ID
            params = "partner=" + "\"" + partner + "\"";
            //签约卖家支付宝账号
            params += "&";
            params += "seller=" + "\"" + seller + "\"";
            //商户网站唯一订单号
            params += "&";
            params += "out_trade_no=" + "\"" + tradeNo + "\"";
            //商品名称
            params += "&";
            params += "subject=" + "\"" + tradeSubject + "\"";
            //商品详情
            params += "&";
            params += "body=" + "\"" + tradeBody + "\"";
            //商品金额
            params += "&";
            params += "total_fee=" + "\"" + price + "\"";
            //服务器异步通知页面路径
            params += "&";
            params += "notify_url=" + "\"" + notifyURL + "\"";

            //用户签名，URL 编码
            params += "&sign=" + "\"" + URLEncoder.encode(sign, "utf-8") + "\"";

            //签名方式
            params += "&sign_type=" + "\"" + signType + "\"";
        }

        LogUtil.d("pay params = " + params);
        return params;
    }

    /**
     * Messages are dropped when no handler was set.
     */
    protected void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
