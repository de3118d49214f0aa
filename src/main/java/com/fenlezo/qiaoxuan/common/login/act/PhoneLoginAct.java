/*
 * Logs a user in with a phone number and an SMS or voice verification code. initViews wires the
 * inputs so each change recomputes which buttons are enabled. Code requests go through the
 * inherited requestValidateCode and set 60 second countdowns counting in static timers, so a
 * reopened screen resumes a running countdown. submit checks for a code and a validate token;
 * loginWithCode then posts them to the fast-login endpoint and passes the parsed LoginModel to
 * handleNextOperation. That method either defers to the base class or opens the WeChat
 * verification screen with the model attached.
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
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.login.act.base.BaseUserAct;
import com.fenlezo.qiaoxuan.common.login.modle.LoginModel;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiStatus;
import com.fenlezo.qiaoxuan.R;
import unnamed.AppRouter;
import unnamed.NetworkWorker;
import unnamed.PassportApi;
import unnamed.PhoneUtils;
import unnamed.RequestOptions;
import unnamed.StringUtils;
import unnamed.TimeCounter;

public class PhoneLoginAct extends BaseUserAct {
    private ImageView clearButton;
    private EditText phoneInput, codeInput;
    private TextView confirmButton;
    private TextView sendCodeButton, voiceButton, voiceNotice;

    /**
     * Static, so countdowns outlive this activity; they are separate from the same-named fields of
     * the bind screen, so the two screens count down independently.
     */
    private static TimeCounter smsTimer, voiceTimer;

    @Override
    protected String getTitleText() {
        return "手机登录";
    }

    /**
     * Nothing is read from the intent; loginModel is set here only by the login response.
     */
    @Override
    protected void initData() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.phone_login_layer;
    }

    @Override
    protected void initViews() {
        confirmButton = contentView.findViewById(R.id.do_login_or_bind);
        confirmButton.setOnClickListener(this);
        phoneInput = contentView.findViewById(R.id.phone_input);
        clearButton = contentView.findViewById(R.id.phone_input_clean);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
        sendCodeButton = contentView.findViewById(R.id.countdown);
        sendCodeButton.setOnClickListener(this);
        voiceButton = contentView.findViewById(R.id.validate_voice);
        voiceButton.setOnClickListener(this);
        voiceNotice = contentView.findViewById(R.id.validate_voice_notice);
        // Builds both timers, resuming one from an earlier instance if it started less than 60 s
        // ago.
        onNegativeClick();
        startVoiceCountdown();
        codeInput = contentView.findViewById(R.id.yz_code_input);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(phoneInput.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

                // Runs on every edit and sets both code buttons from the number's validity alone,
                // without looking at the timers.
                if (phoneInput != null && PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(getColorById(R.color.goldenLow));
                    voiceButton.setEnabled(true);
                    voiceButton.setTextColor(getColorById(R.color.user_blue));
                } else {
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setTextColor(getColorById(R.color.hint_text_color));
                    voiceButton.setEnabled(false);
                    voiceButton.setTextColor(getColorById(R.color.hint_text_color));
                }
                updateLoginButton();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
    }

    /**
     * There is no protocol checkbox on this screen: a valid number and a non-empty code are enough
     * to enable confirm.
     */
    private void updateLoginButton() {
        if (phoneInput != null && PhoneUtils.isValidPhone(phoneInput.getText().toString()) && !StringUtils.isEmpty(codeInput.getText().toString())) {
            setButtonEnabled(confirmButton, true);
        } else {
            setButtonEnabled(confirmButton, false);
        }
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.do_login_or_bind) {
            // Confirm re-checks the number; the code and the validate token are checked in submit.
            if (PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                submit();
            } else {
                Toast.makeText(PhoneLoginAct.this, "检查手机号", Toast.LENGTH_SHORT).show();
            }
        }

        if (viewId == R.id.countdown) {
            if (!PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                Toast.makeText(PhoneLoginAct.this, "检查手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            // Type 1 requests an SMS code; on failure nothing changes and the button stays
            // available for a retry.
            requestValidateCode(phoneInput.getText().toString(), 1, new Callback() {
                @Override
                public void onResult(boolean success, ApiStatus apiStatus) {
                    if (success) {
                        // With the idle label that onFinish sets, a fresh timer is built and the
                        // button greyed out before counting; otherwise the current smsTimer is
                        // started as it is.
                        if (sendCodeButton.getText().equals("获取验证码")) {
                            onNegativeClick();
                            sendCodeButton.setEnabled(false);
                            sendCodeButton.setTextColor(getColorById(R.color.hint_text_color));
                        }
                        smsTimer.startCounting(true);
                    }
                }
            });
        }

        if (viewId == R.id.validate_voice) {
            if (!PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                Toast.makeText(PhoneLoginAct.this, "检查手机号", Toast.LENGTH_SHORT).show();
            } else {
                // Type 2 requests a voice code; on success the notice is hidden until the voice
                // countdown ends.
                requestValidateCode(phoneInput.getText().toString(), 2, new Callback() {
                    @Override
                    public void onResult(boolean success, ApiStatus apiStatus) {
                        if (success) {
                            if (voiceButton.getText().equals("语音验证")) {
                                startVoiceCountdown();
                                voiceButton.setEnabled(false);
                                voiceButton.setTextColor(getColorById(R.color.hint_text_color));
                                voiceNotice.setVisibility(View.GONE);
                            }
                            voiceTimer.startCounting(true);
                        }
                    }
                });
            }
        }
    }

    // 验证码时间限制处理
    public void onNegativeClick() {
        // A start 45000 ms ago leaves start + 60000 - now = 15000 ms, so the rebuilt timer runs
        // for 15 s and is resumed with startCounting(false). A missing, never-run or expired timer
        // gets the full 60000 ms and is not started here.
        if (smsTimer == null || smsTimer.firstRun) {
            startSmsTimer(60 * 1000);
        } else {
            if (smsTimer.startTime + 60 * 1000 > System.currentTimeMillis()) {
                startSmsTimer(smsTimer.startTime + 60 * 1000 - System.currentTimeMillis());
                smsTimer.startCounting(false);
            } else {
                startSmsTimer(60 * 1000);
            }
        }
    }

    public void startVoiceCountdown() {
        // Same rule as onNegativeClick, applied to the voice timer.
        if (voiceTimer == null || voiceTimer.firstRun) {
            startVoiceTimer(60 * 1000);
        } else {
            if (voiceTimer.startTime + 60 * 1000 > System.currentTimeMillis()) {
                startVoiceTimer(voiceTimer.startTime + 60 * 1000 - System.currentTimeMillis());
                voiceTimer.startCounting(false);
            } else {
                startVoiceTimer(60 * 1000);
            }
        }
    }

    private void startSmsTimer(long millisInFuture) {
        // The new counter ticks every 1000 ms and is not started here; oldTime lets onFinish tell
        // a shortened, resumed countdown from a full one.
        final long oldTime = millisInFuture;
        smsTimer = new TimeCounter(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setEnabled(false);
                // Integer division truncates: 14600 ms left shows "14 s".
                sendCodeButton.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getColorById(R.color.goldenLow));
                sendCodeButton.setText("获取验证码");
                // A shortened timer, such as the 15000 ms one above, is replaced by a fresh 60000
                // ms timer so the next request again waits a full minute.
                if (oldTime != 60 * 1000) {
                    startSmsTimer(60 * 1000);
                }
            }
        };
    }

    private void startVoiceTimer(long millisInFuture) {
        final long oldTime = millisInFuture;
        voiceTimer = new TimeCounter(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                voiceButton.setEnabled(false);
                voiceButton.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                voiceButton.setEnabled(true);
                voiceButton.setText("语音验证");
                voiceButton.setTextColor(getColorById(R.color.user_blue));
                voiceNotice.setVisibility(View.VISIBLE);
                if (oldTime != 60 * 1000) {
                    // Same re-arming as the SMS timer; the voice notice becomes visible each time
                    // a countdown ends.
                    startVoiceTimer(60 * 1000);
                }
            }
        };
    }

    // 提交验证码登录
    private void submit() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // An empty code returns with no message, since confirm is normally disabled without one.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // hasValidateToken is inherited; without it the user is asked to request a code first.
        if (!hasValidateToken) {
            Toast.makeText(PhoneLoginAct.this, "请获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        loginWithCode(phone, code);
    }

    protected void loginWithCode(final String phone, String code) {
        // The body carries the phone number, the typed code as content, the inherited
        // validateToken and step 2.
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phone);
        params.put("content", code);
        params.put("validateToken", validateToken);
        params.put("step", 2);

        final RequestOptions options = new RequestOptions();
        // The same options object is later passed on to handleNextOperation.
        options.setForceRefresh(true);
        options.setBodyParams(params);

        NetworkWorker.getInstance().postAsync(PassportApi.phoneFastLoginUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String retContent) {
                // A 200 response whose body fails checkResult leaves loginModel unchanged and
                // does nothing more here. Only non-200 codes reach showHttpError.
                if (statusCode == 200) {
                    boolean result = checkResult(retContent);
                    if (result) {
                        // The response body replaces loginModel before handleNextOperation reads
                        // its next operation.
                        loginModel = new LoginModel(retContent);
                        handleNextOperation(options);
                    }
                } else {
                    showHttpError(statusCode);
                }
            }
        }, options);

    }

    @Override
    protected void handleNextOperation(RequestOptions options) {
        // Operations 1 to 4 go to the base class, 7 opens the WeChat verification screen, and 0 or
        // any other value ends here with no action.
        switch (loginModel.getNextOperation()) {
            case 1:
            case 2:
            case 3:
            case 4:
                super.handleNextOperation(options);
                break;
            case 7://跳到微信验证页面
                String uri = "qiaoxuan://m.qiaoxuan.com/mid/phonelogin/weixin";
                Intent intent = new Intent();
                // The model travels under login_model_extra, the key PhoneLoginWeXinVerifyActivity
                // reads in initData; that screen sends this model's session token.
                intent.putExtra("login_model_extra", loginModel);
                AppRouter.openUrlWithIntent(context, uri, intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (phoneInput != null) {
            phoneInput.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdowns but keeps the static references, whose startTime the next
        // instance reads.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        if (voiceTimer != null) {
            voiceTimer.cancel();
        }
        super.onDestroy();
    }
}
