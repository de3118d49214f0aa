/*
 * Runs the screen that checks the signed-in account against WeChat before the user is sent on to
 * phone binding. A tap on the go-to-WeChat view sets the inherited waiting flag and sends a WeChat
 * login request. The matching LabelCount event brings back the authorization code, which is posted
 * to the WeChat check endpoint. A good result is stored as the login model and opens the bind page
 * with type 0. Registration with EventBus comes from BaseUserAct, so both request methods here
 * receive events, and a PhoneChangedEvent closes the screen.
 */
package com.fenlezo.qiaoxuan.common.login.act;

import android.content.Intent;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.login.act.base.BaseUserAct;
import com.fenlezo.qiaoxuan.common.login.modle.LoginModel;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PassportApi;
import unnamed.NetworkWorker;
import unnamed.PhoneChangedEvent;
import com.fenlezo.qiaoxuan.R;
import unnamed.RequestOptions;
import unnamed.AppRouter;
import unnamed.LabelCount;
import unnamed.WeChatShare;

public class WeXinVerifyActivity extends BaseUserAct {

    private TextView greetingText;
    private TextView hintText;
    private TextView goWeiXinText;

    @Override protected String getTitleText() {
        return "\u8d26\u53f7\u9a8c\u8bc1";
    }

    @Override protected int getLayoutId() {
        return R.layout.we_xin_verify_layer;
    }

    @Override protected void initData() {
    }

    @Override protected void initViews() {
        greetingText = (TextView) contentView.findViewById(R.id.wei_xin_title_1);
        hintText = (TextView) contentView.findViewById(R.id.wei_xin_title_2);
        goWeiXinText = (TextView) contentView.findViewById(R.id.go_wei_xin);
        // The greeting is set only when a user is logged in; otherwise whatever text the layout
        // defines stays in place.
        if (Tao800Application.isLoggedIn()) {
            greetingText.setText("Hi," + Tao800Application.getCurrentUser().getNickName());
        }
        hintText.setText("\u63d0\u793a\uff1a\u8bf7\u4f7f\u7528\u5f53\u524d\u8d26\u53f7\u7ed1\u5b9a\u7684\u5fae\u4fe1\u8fdb\u884c\u9a8c\u8bc1");
        goWeiXinText.setOnClickListener(this);
    }

    @Override protected void onViewClicked(int id) {
        if (id == R.id.go_wei_xin) {
            // The flag is raised before the request goes out, because request(LabelCount) drops
            // any code that arrives while the flag is false.
            setWaitingForResult(true);
            WeChatShare.sendLoginRequest();
        }
    }

    // Receives the WeChat authorization code once the user returns from WeChat
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(LabelCount event) {
        // LabelCount events posted while this screen is not waiting are ignored. The flag is
        // cleared after the call, so a second event for the same tap is not sent again.
        if (isWaitingForResult()) {
            weiXinVerify(event.label);
            setWaitingForResult(false);
        }
    }

    /**
     * Sends the same body as the base weiXinLogin but to the WeChat check URL. On success it skips
     * handleNextOperation and always opens the bind page with type 0, whatever next operation the
     * response carries.
     */
    private void weiXinVerify(String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("regSource", 1);
        map.put("loginVersion", 2);
        RequestOptions params = new RequestOptions();
        params.setForceRefresh(true);
        params.setBodyParams(map);
        NetworkWorker.getInstance().postAsync(PassportApi.checkWeChatUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int status, String result) {
                if (status == 200) {
                    if (WeXinVerifyActivity.this.checkResult(result)) {
                        WeXinVerifyActivity.this.loginModel = new LoginModel(result);
                        String url = new StringBuilder().append("qiaoxuan://m.qiaoxuan.com/mid/phone/bind")
                                .append("?type=").append("0").toString();
                        Intent intent = new Intent();
                        intent.putExtra("login_model_extra", WeXinVerifyActivity.this.loginModel);
                        AppRouter.openUrlWithIntent(WeXinVerifyActivity.this.context, url, intent);
                    }
                } else {
                    WeXinVerifyActivity.this.showHttpError(status);
                }
            }
        }, new Object[]{params});
    }

    @Override protected void handleNextOperation(RequestOptions params) {
        // Reached through the base flows such as bindPhone and submitInviteCode. Codes 1 to 3
        // behave as in the base class.
        switch (loginModel.getNextOperation()) {
            case 1:
            case 2:
            case 3:
                super.handleNextOperation(params);
                break;
            // Here code 4 reopens the bind page with type 0 and the current model, where the base
            // class would save the user and post LoginEvent.
            case 4: {
                Intent intent = new Intent();
                intent.putExtra("login_model_extra", loginModel);
                AppRouter.openUrlWithIntent(context, new StringBuilder().append("qiaoxuan://m.qiaoxuan.com/mid/phone/bind")
                        .append("?type=").append("0").toString(), intent);
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(PhoneChangedEvent event) {
        // Posted by the base onPhoneChanged after a successful changePhone, so this screen closes
        // once the phone number is updated.
        finish();
    }
}
