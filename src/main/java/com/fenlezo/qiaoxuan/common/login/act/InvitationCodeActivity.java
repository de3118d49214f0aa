/*
 * Collects an invitation code and submits it with the session token from the LoginModel passed in
 * the launching intent. initData reads the model from the intent extras, and initViews wires the
 * input, the clear button and two buttons and pre-fills any default code. The confirm button posts
 * the code; a qualifying reply replaces loginModel and builds an InviteInfo from the reply's user
 * data for the dialog. The dialog's positive button then calls submitInviteCode with the new
 * model's session token and that code. The other button opens an in-app route.
 */
package com.fenlezo.qiaoxuan.common.login.act;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.login.act.base.BaseUserAct;
import com.fenlezo.qiaoxuan.common.login.modle.LoginModel;

import java.util.HashMap;
import java.util.Map;

import com.fenlezo.qiaoxuan.R;
import unnamed.AppRouter;
import unnamed.InviteCodeDialog;
import unnamed.NetworkWorker;
import unnamed.PassportApi;
import unnamed.RequestOptions;
import unnamed.StringUtils;

public class InvitationCodeActivity extends BaseUserAct implements InviteCodeDialog.ButtonCallback {
    private EditText codeInput;
    private ImageView clearButton;
    private TextView confirmButton;
    private TextView goTutorButton;
    /**
     * Built from the reply's user data just before the dialog is shown; onPositiveClick reads its
     * code.
     */
    private InvitationCodeActivity.InviteInfo inviteInfo;


    @Override
    protected String getTitleText() {
        return "填写邀请码";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.input_invitation_code;
    }

    @Override
    protected void initData() {
        Intent i= getIntent();
        if(i!=null){
            // loginModel is set only from the login_model_extra entry; when the intent has no
            // extras it is null.
            loginModel=i.getExtras()!=null?(LoginModel) i.getExtras().get("login_model_extra"):null;
        }
    }

    @Override
    protected void initViews() {
        codeInput = (EditText) contentView.findViewById(R.id.code_input);
        clearButton = (ImageView) contentView.findViewById(R.id.phone_input_clean);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeInput.setText("");
            }
        });

        confirmButton = (TextView) contentView.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        goTutorButton = (TextView) contentView.findViewById(R.id.go_tutor);
        goTutorButton.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button and confirm button track the field: hidden and disabled while
                // it is empty, shown and enabled once it has text.
                if (StringUtils.isEmpty(codeInput.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                    setButtonEnabled(confirmButton, false);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    setButtonEnabled(confirmButton, true);
                }
            }
        });

        // Setting the default code fires the watcher above, so the confirm button starts out
        // enabled.
        if (loginModel != null && !StringUtils.isEmpty(loginModel.defaultInviteCode)) {
            codeInput.setText(loginModel.defaultInviteCode);
        }
    }

    @Override
    protected void onViewClicked(int id) {
        if (id == R.id.confirm_btn) {  //输入邀请码"确定"按钮
            // The watcher already disables the button for empty input; this check also stops an
            // empty code from being posted from this handler.
            if (TextUtils.isEmpty(codeInput.getText().toString())) {
                showToast("请输入邀请码");
                return;
            }
            showToast("获取邀请人信息中...");
            // The session token comes from the model read in initData, or from a reply that has
            // since replaced it.
            submitInviteCode2(codeInput.getText().toString(), loginModel.getSessionToken());

        }
        if (id == R.id.go_tutor) {
            String url = "qiaoxuan://m.qiaoxuan.com/mid/contact/tutor";
            // Routes to another in-app page through AppRouter using the scheme URL above, with an
            // empty intent.
            AppRouter.openUrlWithIntent(context, url, new Intent());
        }
    }

    private void showInviteDialog(InviteInfo inviteCodeInfo) {
        // setCallback returns the dialog, so show is chained; this activity receives both button
        // clicks.
        InviteCodeDialog dialog = new InviteCodeDialog(this, inviteCodeInfo);
        dialog.setCallback(this).show();
    }


    /**
     * Forces a fresh request. On 200 the body must parse as a successful login with next operation
     * 4 before the dialog appears; any other 200 result shows nothing. A non-200 code goes to
     * showHttpError.
     */
    private void submitInviteCode2(String inviteCode, String sessionToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("inviteCode", inviteCode);
        params.put("sessionToken", sessionToken);
        RequestOptions options = new RequestOptions();
        options.setForceRefresh(true);
        options.setBodyParams(params);
        NetworkWorker.getInstance().postAsync(PassportApi.getInviteUserUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int code, String content) {
                if (code == 200) {
                    boolean success = checkResult(content);
                    if (success) {
                        LoginModel newModel = new LoginModel(content);
                        if (newModel.getNextOperation() == 4) {
                            // loginModel is replaced only on this path, so the later positive
                            // click uses the new model's session token.
                            loginModel = newModel;
                            inviteInfo = new InviteInfo(loginModel);
                            showInviteDialog(inviteInfo);
                        }
                    }
                } else {
                    showHttpError(code);
                }
            }
        }, options);
    }


    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onPositiveClick() {
        // Passes the session token first and the code second, the reverse of submitInviteCode2's
        // argument order.
        submitInviteCode(loginModel.getSessionToken(), inviteInfo.getInviteCode2());
    }


    public class InviteInfo {
        private String nickName = "";
        private String imgUrl = "";
        private String inviteCode = "";

        /**
         * All three fields keep their empty-string defaults when the model has no user data.
         */
        public InviteInfo(LoginModel model) {
            if (model.getUserData() != null) {
                nickName = model.getUserData().getNickName();
                imgUrl = model.getUserData().getImgUrl();
                inviteCode = model.getUserData().getInviteCode();
            }
        }

        public String getNickName2() {
            return nickName;
        }

        public String getImgUrl2() {
            return imgUrl;
        }

        public String getInviteCode2() {
            return inviteCode;
        }
    }
}
