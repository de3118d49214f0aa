package com.fenlezo.qiaoxuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import unnamed.WeChatApiFactory;

/**
 * 微信支付回调页面：WeChat opens it with its answer to a PayReq. The result goes to
 * PayResultReceiver as the broadcast "com.tencent.mm.payResult.action" with WXPayResult
 * "success" or "fail". The page shows nothing and closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatApiFactory.createWXApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatApiFactory.createWXApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK is paid; a cancel or an error is a failure.
            Intent intent = new Intent("com.tencent.mm.payResult.action");
            intent.putExtra("WXPayResult", resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail");
            sendBroadcast(intent);
        }
    }
}
