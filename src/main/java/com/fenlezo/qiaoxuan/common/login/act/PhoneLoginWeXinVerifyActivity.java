/*
 * Opened from phone login when the response's next operation is 7, it sends a WeChat login request
 * once the protocol box is ticked. The code that comes back in a LabelCount event is posted,
 * together with the session token from the phone-login model, to the register endpoint. initData
 * must receive that model through login_model_extra, because loginWithWeXinCode reads its token. A
 * waiting flag set on each click makes only the first event after that click count.
 */
package com.fenlezo.qiaoxuan.common.login.act;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.login.act.base.BaseUserAct;
import com.fenlezo.qiaoxuan.common.login.modle.LoginModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiUrls;
import com.fenlezo.qiaoxuan.R;
import unnamed.AppRouter;
import unnamed.LabelCount;
import unnamed.NetworkWorker;
import unnamed.PassportApi;
import unnamed.RequestOptions;
import unnamed.WeChatShare;

/**
 * 发送微信登录请求，绑定微信账号
 */
public class PhoneLoginWeXinVerifyActivity extends BaseUserAct {
    private TextView weXinButton;

    private CheckBox protocolCheck;
    private TextView protocolText;


    @Override
    protected String getTitleText() {
        return "微信账号绑定";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_login_we_xin_verify_layer;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            loginModel = intent.getExtras() != null ? (LoginModel) intent.getExtras().get("login_model_extra") : null;
        }
    }

    @Override
    protected void initViews() {
        weXinButton = contentView.findViewById(R.id.go_wei_xin);
        weXinButton.setOnClickListener(this);

        protocolCheck = contentView.findViewById(R.id.user_protocol_check);
        protocolText = contentView.findViewById(R.id.user_protocol_tv);

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openUrl(context, ApiUrls.contractUrl);
            }
        });

        protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onNegativeClick();
            }
        });
    }

    /**
     * Enables the WeChat button only while the protocol box is ticked; it is not called from
     * initViews, so until the first toggle the button keeps the state it starts with.
     */
    private void onNegativeClick() {
        if (protocolCheck.isChecked()) {
            setButtonEnabled(weXinButton, true);
        } else {
            setButtonEnabled(weXinButton, false);
        }

    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.go_wei_xin) {
            // The flag is set before the request so the event handler accepts the code it brings
            // back.
            setWaitingForResult(true);
            WeChatShare.sendLoginRequest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(LabelCount labelCount) {
        // 用微信返回的code调用后台登录接口
        if (isWaitingForResult()) {
            loginWithWeXinCode(labelCount.label);
            setWaitingForResult(false);
        }
    }

    private void loginWithWeXinCode(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        // regSource 1 and loginVersion 2 are sent as fixed values; the session token comes from
        // the model handed over by the phone login screen.
        params.put("regSource", 1);
        params.put("loginVersion", 2);
        params.put("sessionToken", loginModel.sessionToken);

        final RequestOptions options = new RequestOptions();
        options.setForceRefresh(true);
        options.setBodyParams(params);

        NetworkWorker.getInstance().postAsync(PassportApi.phoneRegisterUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String retContent) {
                if (statusCode == 200) {
                    boolean result = checkResult(retContent);
                    if (result) {
                        LoginModel tmpModel = new LoginModel(retContent);
                        // A result whose next operation is 0 is dropped: loginModel is kept and
                        // nothing further runs. Any other value replaces the model and goes to the
                        // base handleNextOperation, which this class does not override.
                        if (tmpModel.getNextOperation() != 0) {
                            loginModel = tmpModel;
                            handleNextOperation(options);
                        }
                    }
                } else {
                    // Non-200 status codes go to the inherited error display.
                    showHttpError(statusCode);
                }
            }
        }, options);
    }

}
