package com.fenlezo.qiaoxuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppUtils;
import unnamed.LabelCount;
import unnamed.WeChatShare;

/**
 * 微信回调页面：WeChat opens it with its answer to a login (SendAuth) or a share
 * (SendMessageToWX). The login code goes to the screen waiting for it as a LabelCount, the share
 * result to ShareResultReceiver as its broadcast. The page shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShare.getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatShare.getApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Only a granted login carries a code; a denied or cancelled one leaves the screen waiting.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new LabelCount(((SendAuth.Resp) resp).code, resp.errCode));
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                AppUtils.sendShareSuccessBroadcast();
            } else {
                sendBroadcast(new Intent("app_share_failed_flag"));
            }
        }
    }
}
