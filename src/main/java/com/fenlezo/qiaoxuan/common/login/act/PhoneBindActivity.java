/*
 * Lets a user bind a phone number to an account, or replace the bound number, by entering the
 * number and an SMS or voice verification code. initData reads a login model from the intent
 * extras and a mode from a deep link's type parameter. initViews then wires the inputs so each
 * text or checkbox change recomputes which buttons are enabled. Code requests go through the
 * inherited requestValidateCode, and a success sets a 60 second countdown counting in a static
 * timer, so a later instance of the screen can resume a countdown still running from an earlier
 * one. Submitting calls the inherited bindPhone or changePhone, and a PhoneChangedEvent closes the
 * screen in change mode.
 */
package com.fenlezo.qiaoxuan.common.login.act;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.login.act.base.BaseUserAct;
import com.fenlezo.qiaoxuan.common.login.modle.LoginModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiStatus;
import unnamed.ApiUrls;
import com.fenlezo.qiaoxuan.R;
import unnamed.AppRouter;
import unnamed.PhoneChangedEvent;
import unnamed.PhoneUtils;
import unnamed.StringUtils;
import unnamed.TimeCounter;

/**
 * 绑定或修改绑定手机号
 */
public class PhoneBindActivity extends BaseUserAct {
    private ImageView clearButton;
    private EditText phoneInput, codeInput;
    private TextView confirmButton;
    private TextView sendCodeButton, voiceButton, voiceNotice;
    private CheckBox protocolCheck;
    private LinearLayout protocolLayer;
    private TextView protocolText;
    private TextView newNumberText;

    // "1" 绑定手机号，"0" 修改绑定手机号
    private String actionType = "1";

    /**
     * Static, so both timers and their startTime outlive this activity and are seen by any later
     * instance; onNegativeClick and startVoiceCountdown read them to resume a countdown instead of
     * resetting it. Each timer is replaced by a new object, not reset, whenever startSmsTimer or
     * startVoiceTimer runs.
     */
    private static TimeCounter smsTimer, voiceTimer;

    @Override
    protected String getTitleText() {
        // Only the exact value "1" gives the bind title; any other type from the deep link, not
        // just "0", gives the change title.
        if (actionType.equals("1")) {
            return "绑定手机号";
        } else {
            return "修改绑定手机号";
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The model under key login_model_extra supplies the session token that submit sends;
            // it stays null when the intent has no extras.
            loginModel = intent.getExtras() != null ? (LoginModel) intent.getExtras().get("login_model_extra") : null;
            Uri uri = intent.getData();
            // The mode is taken only from a URI beginning with this deep link prefix; any other
            // data URI leaves actionType at its default "1". A present type parameter is copied as
            // is, with no check of its value.
            if (uri != null && uri.toString().startsWith("qiaoxuan://m.qiaoxuan.com/mid/phone/bind")) {
                try {
                    String type = uri.getQueryParameter("type");
                    if (type != null) {
                        actionType = type;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_bind_or_change;
    }

    @Override
    protected void initViews() {
        confirmButton = contentView.findViewById(R.id.do_login_or_bind);
        confirmButton.setOnClickListener(this);
        newNumberText = contentView.findViewById(R.id.new_number);
        // Visibility tests for exactly "0", while the title and submit test for "1"; a type such
        // as "2" therefore gives the change title and calls changePhone while showing the protocol
        // row and hiding the new-number label.
        if (actionType.equals("0")) {
            newNumberText.setVisibility(View.VISIBLE);
        } else {
            newNumberText.setVisibility(View.GONE);
        }

        protocolCheck = contentView.findViewById(R.id.user_protocol_check);
        protocolText = contentView.findViewById(R.id.user_protocol_tv);

        protocolLayer = contentView.findViewById(R.id.layer_user_protocol);
        // In change mode the protocol row is hidden and no checkbox listener is attached, which
        // matches updateBindButton skipping the checkbox test for "0".
        if (actionType.equals("0")) {
            protocolLayer.setVisibility(View.GONE);
        } else {
            protocolLayer.setVisibility(View.VISIBLE);
            protocolText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.openUrl(context, ApiUrls.contractUrl);
                }
            });

            protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateBindButton();
                }
            });
        }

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
        // Both countdowns are rebuilt before codeInput is looked up. If a previous instance's
        // timer is still inside its 60 seconds, these calls resume it with the time left, so the
        // button shows the countdown at once.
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

                // Runs on every edit and sets both code buttons' enabled state and colour from the
                // number's validity alone; this check does not look at the timers.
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
                updateBindButton();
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
                updateBindButton();
            }
        });
    }

    /**
     * Confirm is enabled only when the number is valid and a code has been typed; outside change
     * mode ("0") the protocol box must also be ticked. Both text watchers and the checkbox
     * listener call this, so the state follows every input change.
     */
    private void updateBindButton() {
        if (actionType.equals("0")) {
            if (phoneInput != null && PhoneUtils.isValidPhone(phoneInput.getText().toString()) && !StringUtils.isEmpty(codeInput.getText().toString())) {
                setButtonEnabled(confirmButton, true);
            } else {
                setButtonEnabled(confirmButton, false);
            }
        } else {
            if (phoneInput != null && PhoneUtils.isValidPhone(phoneInput.getText().toString()) && !StringUtils.isEmpty(codeInput.getText().toString()) && protocolCheck.isChecked()) {
                setButtonEnabled(confirmButton, true);
            } else {
                setButtonEnabled(confirmButton, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (phoneInput != null) {
            // Puts focus back on the phone field whenever the screen returns to the foreground.
            phoneInput.requestFocus();
        }
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.do_login_or_bind) {
            // Confirm re-checks the number itself; the code and the validate token are checked
            // later in submit.
            if (PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                submit();
            } else {
                Toast.makeText(PhoneBindActivity.this, "检查手机号", Toast.LENGTH_SHORT).show();
            }
        }

        if (viewId == R.id.countdown) {
            if (!PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                Toast.makeText(PhoneBindActivity.this, "检查手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            // Type 1 asks for an SMS code. The callback runs after the request finishes, and on
            // failure nothing changes, so the button stays enabled for a retry.
            requestValidateCode(phoneInput.getText().toString(), 1, new Callback() {
                @Override
                public void onResult(boolean success, ApiStatus apiStatus) {
                    if (success) {
                        // When the label shows the idle text that onFinish sets, a timer is
                        // rebuilt through onNegativeClick and the button greyed out before
                        // counting; with any other label the current smsTimer is started as it is.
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
                Toast.makeText(PhoneBindActivity.this, "检查手机号", Toast.LENGTH_SHORT).show();
            } else {
                // Type 2 asks for a voice code; on success the voice button follows the same
                // pattern as the SMS button, and its notice stays hidden until the countdown ends.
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
        // Builds the SMS timer. A missing or never-run timer gets the full 60000 ms and is not
        // started here. If the last one started less than 60 s ago, the new timer gets only what
        // is left and is resumed with startCounting(false): a start 20000 ms ago gives start +
        // 60000 - now = 40000 ms. After 60 s have passed it gets the full 60000 ms again.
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

    /**
     * Each call replaces smsTimer with a new counter ticking every 1000 ms without starting it.
     * oldTime keeps the length it was built with, so onFinish can tell a shortened, resumed
     * countdown from a full one.
     */
    private void startSmsTimer(long millisInFuture) {
        final long oldTime = millisInFuture;
        smsTimer = new TimeCounter(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setEnabled(false);
                // Integer division truncates, so 59500 ms left shows "59 s".
                sendCodeButton.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getColorById(R.color.goldenLow));
                sendCodeButton.setText("获取验证码");
                // After a resumed countdown, for example one of 40000 ms, the timer is replaced by
                // a fresh 60000 ms one so the next request again waits a full minute; a
                // full-length timer is left in place.
                if (oldTime != 60 * 1000) {
                    startSmsTimer(60 * 1000);
                }
            }
        };
    }

    /**
     * Voice counterpart of startSmsTimer; its onFinish also shows the voice notice again.
     */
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
                    startVoiceTimer(60 * 1000);
                }
            }
        };
    }

    // 提交验证码，绑定或者修改绑定手机号
    private void submit() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // An empty code returns with no message; updateBindButton normally keeps confirm disabled
        // in that state.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // hasValidateToken is inherited. Without it the user is told to fetch a code first.
        if (!hasValidateToken) {
            Toast.makeText(PhoneBindActivity.this, "请获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // "1" binds through bindPhone and every other value changes the bound number. Both
        // calls send the session token of the model taken from the intent.
        if (actionType.equals("1")) {
            bindPhone(phone, code, loginModel.getSessionToken());
        } else {
            changePhone(phone, code, loginModel.getSessionToken());
        }
    }

    /**
     * Only change mode closes on PhoneChangedEvent; bind mode stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(PhoneChangedEvent change) {
        if (actionType.equals("0")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdowns but keeps the static references, so the next instance can still
        // read their startTime.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        if (voiceTimer != null) {
            voiceTimer.cancel();
        }
        super.onDestroy();
    }
}
