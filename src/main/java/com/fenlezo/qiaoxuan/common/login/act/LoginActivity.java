/*
 * Shows the login choices screen with its title bar hidden. One entry routes to a phone login
 * page. The other sends a weixin login request and waits for the result to arrive as a LabelCount
 * event. The waiting flag gates the EventBus handler, so only a result that follows a tap here
 * reaches weiXinLogin. Pressing back posts a LoginCancelEvent after the default back handling.
 */
package com.fenlezo.qiaoxuan.common.login.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.login.act.base.BaseUserAct;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.fenlezo.qiaoxuan.R;
import unnamed.AppRouter;
import unnamed.LabelCount;
import unnamed.LoginCancelEvent;
import unnamed.WeChatShare;

public class LoginActivity extends BaseUserAct {
    LinearLayout phoneLoginLayer;
    TextView loginWeixinView;
    @Override
    protected String getTitleText() {
        return "要隐藏这个标题栏";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_layer_of_home;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        initLoginViews();

    }

    @Override
    protected void onViewClicked(int id) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the bar is hidden here, the title text from getTitleText is not shown.
        titleLayout.setVisibility(View.GONE);
    }

    private void initLoginViews() {
        phoneLoginLayer= (LinearLayout) findViewById(R.id.layer_login_with_phone);
        loginWeixinView=(TextView)findViewById(R.id.login_with_wexin);
        phoneLoginLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query parameter type=1 travels with the route to the phone login page.
                String url = "qiaoxuan://m.qiaoxuan.com/mid/phone/login" + "?type=" + "1";
                AppRouter.openUrlWithIntent(LoginActivity.this, url, new Intent());
            }
        });
        loginWeixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before sending so the LabelCount handler accepts the result that comes back.
                setWaitingForResult(true);
                WeChatShare.sendLoginRequest();
            }
        });
    }

    /**
     * Runs on the main thread. The label is passed to weiXinLogin before the flag is cleared, and
     * results that arrive while not waiting are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(LabelCount result) {
        if (isWaitingForResult()) {
            String codeStr = result.label;
            weiXinLogin(codeStr);
            setWaitingForResult(false);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new LoginCancelEvent());
    }
}
