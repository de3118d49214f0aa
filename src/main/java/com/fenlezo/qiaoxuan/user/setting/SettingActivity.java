/*
 * Settings screen for the signed-in user. onCreate builds the layout, finds the views and fills in
 * portrait, nickname, phone and version, then starts a check that may relabel the payment-password
 * row. Row taps go through onClick, which opens app or web routes, runs the update check, or posts
 * a logout request whose JSON reply decides whether the local session is cleared. Two hidden tap
 * gestures on the title bar show a build toast or an email dialog. The activity stays registered
 * on EventBus from onCreate until onDestroy, so user-info changes made elsewhere redraw the
 * header.
 */
package com.fenlezo.qiaoxuan.user.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.activity.BaseContainerViewActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.common.views.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.ApiUrls;
import unnamed.BindEmailDialog;
import unnamed.ChannelHelper;
import unnamed.EventTracker;
import unnamed.ImageLoader;
import unnamed.JsonObjectWrapper;
import unnamed.LogoutEvent;
import unnamed.NetworkWorker;
import unnamed.PassportApi;
import unnamed.RequestOptions;
import unnamed.RequestParams;
import com.fenlezo.qiaoxuan.R;
import unnamed.ShowEmailDialog;
import unnamed.StringUtils;
import unnamed.UpdateChecker;
import unnamed.UpdateDialog;
import unnamed.UpdateInfo;
import unnamed.UserInfoChangedEvent;

public class SettingActivity extends BaseContainerViewActivity implements View.OnClickListener {
    TextView nickName;
    TextView versionCode;
    TextView payPassword;
    TextView phoneNum;
    TextView logout;
    RelativeLayout setPaymentPasswordLayout;
    RelativeLayout changeBindPhoneLayout;
    RelativeLayout currentVersionLayout;
    RelativeLayout privacyPolicyLayout;
    CircleImageView userPortrait;

    /**
     * Number of taps the hidden right-button gesture needs. clickTimes holds the uptime of the
     * last this many taps, with the oldest at index 0.
     */
    private final int clickWindowSize = 10;
    private long[] clickTimes = new long[clickWindowSize];
    /**
     * Same sliding window for the title-text gesture, sized for six taps.
     */
    private long[] titleClickTimes=new long[6];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPvEnabled(true);
        // initLayout must run before initViews, which looks up every view through layout.
        initLayout(R.layout.layer_settings, true);
        setPageTitle("设置");
        initViews();
        checkIntentData();
        // refreshUserInfo writes to the views found in initViews, so this call has to come after
        // it.
        refreshUserInfo();
        // This registration pairs with the unregister in onDestroy. Without it,
        // request(UserInfoChangedEvent) is never delivered.
        EventBus.getDefault().register(this);

    }

    private void checkIntentData() {
        Intent intent = getIntent();
        if (null != intent && null != intent.getData()) {
            // nothing is read from the intent data
        }
    }

    private void refreshUserInfo() {
        // When nobody is logged in nothing is filled in, so every label, including the version,
        // keeps whatever the layout defines.
        if (Tao800Application.isLoggedIn()) {
            loadUserInfo();
            versionCode.setText(Tao800Application.getInstance().getVersionName());
            // The row starts as "set payment password". checkPayPasswordStatus may later switch it
            // to "change payment password", and onClick reads this text to pick the page mode.
            payPassword.setText("设置支付密码");
            checkPayPasswordStatus();
        }
    }

    private void loadUserInfo() {
        // The portrait loads asynchronously. On failure the default header drawable is shown
        // instead.
        ImageLoader.loadBitmap(this, Tao800Application.getCurrentUser().getImgUrl(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                userPortrait.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Throwable e) {
                userPortrait.setImageResource(R.drawable.default_user_header);
            }
        });
        nickName.setText(Tao800Application.getCurrentUser().getNickName());
        phoneNum.setText(Tao800Application.getCurrentUser().getPhoneNumber());
    }

    @WorkerThread
    public void checkPayPasswordStatus() {
        // The network call runs inside the runnable handed to runInBackground. The label change is
        // posted back through payPassword.post so that it happens on the view's UI thread.
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("publicKey", "YOUR_PUBLIC_KEY");
                    params.put("callback", "json");
                    String urlString = ApiUrls.buildUrl(params.build(), ApiUrls.isSetPwdUrl);
                    String strJson = NetworkWorker.getInstance().getSync(urlString);
                    if (!TextUtils.isEmpty(strJson)) {
                        JsonObjectWrapper jsonObj = new JsonObjectWrapper(strJson);
                        String status = jsonObj.getString("is_success");
                        // pwd_status值为1时表示已设置支付密码
                        int pwd_status = jsonObj.getIntOrZero("pwd_status");
                        // The label changes only when the success flag is "T" and pwd_status is 1.
                        // Any other reply, an empty body or an exception leaves "set payment
                        // password" in place.
                        if ("T".equals(status)) {
                            if (pwd_status == 1) {
                                payPassword.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        payPassword.setText("修改支付密码");
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        nickName = (TextView) layout.findViewById(R.id.nick_name_tv);
        versionCode = (TextView) layout.findViewById(R.id.version_code_tv);
        payPassword = (TextView) layout.findViewById(R.id.tv_set_pay_password);
        phoneNum = (TextView) layout.findViewById(R.id.phone_num_tv);
        logout = (TextView) layout.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        setPaymentPasswordLayout = (RelativeLayout) layout.findViewById(R.id.set_payment_password);
        setPaymentPasswordLayout.setOnClickListener(this);
        privacyPolicyLayout = (RelativeLayout) layout.findViewById(R.id.privacy_policy_layout);
        privacyPolicyLayout.setOnClickListener(this);
        changeBindPhoneLayout = (RelativeLayout) layout.findViewById(R.id.change_bind_phone_num);
        changeBindPhoneLayout.setOnClickListener(this);
        currentVersionLayout = (RelativeLayout) layout.findViewById(R.id.current_version);
        currentVersionLayout.setOnClickListener(this);
        userPortrait = (CircleImageView) layout.findViewById(R.id.user_setting_portrait);
        layout.setBackButtonVisible(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout.setRightText(" ", R.color.transparent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the window left by one, which drops the oldest tap, then stores the
                // current tap in the last slot.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Fires when the tap ten taps back happened within the last 2000 ms. For example,
                // ten taps 150 ms apart span 1350 ms, so the check passes. Slots not yet filled
                // hold 0, which fails the test once uptime is past 2000 ms.
                if (clickTimes[0] >= SystemClock.uptimeMillis() - 2000) {
                    Toast.makeText(SettingActivity.this,
                            "亲,被你发现了呦~\nbuild time:19-7-19 15:49:10\npid : " + ChannelHelper.channelId,
                            Toast.LENGTH_LONG).show();

                    clickTimes =null;
                    // A fresh zeroed window means a whole new run of ten quick taps is needed to
                    // show the toast again.
                    clickTimes = new long[clickWindowSize];
                }
            }
        });
        layout.setMainTitleTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.arraycopy(titleClickTimes, 1, titleClickTimes, 0, titleClickTimes.length - 1);
                titleClickTimes[titleClickTimes.length - 1] = SystemClock.uptimeMillis();
                // Same window test, but for six taps within 2000 ms. Passing it opens the account
                // dialog and resets the window.
                if (titleClickTimes[0] >= SystemClock.uptimeMillis() - 2000) {

                    showAccountDialog();
                    titleClickTimes =null;
                    titleClickTimes = new long[6];
                }
            }
        });

    }

    private void showAccountDialog() {
        // With no current user, or a current user with an empty email, the bind-email dialog
        // opens. Otherwise the dialog that shows the email opens.
        if (Tao800Application.getCurrentUser()==null||AppUtils.isEmptyOrNull(Tao800Application.getCurrentUser().getEmail())){
            new BindEmailDialog(SettingActivity.this).show();
        }else {
            new ShowEmailDialog(SettingActivity.this).show();
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.set_payment_password) {
            // Mode flag appended to setPwdUrl. It is 1 when the label reads "change payment
            // password", so a set password opens setPwdUrl + "1"; otherwise the URL ends in "0".
            int isShow = "修改支付密码".equals(payPassword.getText().toString()) ? 1 : 0;
            AppRouter.openUrl(SettingActivity.this, ApiUrls.setPwdUrl + isShow);
            trackEvent("password");
        } else if (viewId == R.id.change_bind_phone_num) {
            AppRouter.openUrl(SettingActivity.this, "qiaoxuan://m.qiaoxuan.com/mid/weixin");
            trackEvent("iphone");
        } else if (viewId == R.id.current_version) {
            checkUpdate();
        } else if (viewId == R.id.logout) {
            logout();
            trackEvent("logout");
        } else if (viewId == R.id.privacy_policy_layout) {
            AppRouter.openUrl(SettingActivity.this, ApiUrls.legalAgreementUrl);
        }
    }

    private void trackEvent(String event) {
        // Every tracked tap reports the same fixed extra values; only the event name differs.
        EventTracker.reportEvent(event, "1", "1", "", "page_exchange");
    }

    //检查更新
    public void checkUpdate() {

        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                UpdateInfo updateinfo = null;
                // The fetch runs inside the runInBackground runnable, so any UI work below goes
                // through runOnUiThread.
                updateinfo = UpdateChecker.fetchUpdateInfo(SettingActivity.this);
                // A null result or missing params ends silently, with neither dialog nor
                // toast.
                if (updateinfo != null && updateinfo.params != null) {
                    // When isVersionMismatch returns false, the update dialog is shown. When it
                    // returns true, a toast says the app is already the latest version.
                    if (!UpdateChecker.isVersionMismatch(updateinfo.params.versionCode)) {
                        showUpdateDialog(SettingActivity.this,
                                updateinfo);

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showToast(SettingActivity.this, "当前已是最新版本");
                            }
                        });

                    }
                }
            }
        });
    }

    //更新dialog
    public void showUpdateDialog(final Activity activity,
                                 final UpdateInfo info) {
        // The dialog is built on the activity's UI thread because checkUpdate calls this method
        // from the runInBackground runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new UpdateDialog(activity, info).show();
            }
        });
    }


    protected void logout() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The logout body carries regSource 1 and is sent as a POST through the options object.
        dataMap.put("regSource", 1);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.setPost(true);
        requestOptions.setBodyParams(dataMap);

        NetworkWorker.getInstance().postAsync(PassportApi.logoutUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int responseCode, String responseString) {
                // Only a 200 code with a non-empty body is parsed. Any other code, or an empty
                // body, shows a try-again-later toast.
                if (responseCode == 200 && !StringUtils.isEmpty(responseString)) {
                    handleLogoutResult(responseString);
                } else {
                    AppUtils.showToast(SettingActivity.this, "操作失败，请稍后再试");
                }
            }
        }, new Object[]{requestOptions});
    }


    protected void handleLogoutResult(String result) {
        try {
            JsonObjectWrapper json = new JsonObjectWrapper(result);
            if (json != null) {
                JsonObjectWrapper dataNode = json.optObject("data");
                if (dataNode != null) {
                    // nextOperation 4 is the only value that ends the session: local logout,
                    // navigation home, a LogoutEvent for other subscribers, then this screen
                    // closes. Any other value shows checkResponse's desc if it is non-empty, and
                    // otherwise does nothing.
                    if (dataNode.getIntOrZero("nextOperation") == 4) {
                        Tao800Application.logout();
                        AppRouter.openUrl(SettingActivity.this, "qiaoxuan://m.qiaoxuan.com/mid/app/home");
                        EventBus.getDefault().post(new LogoutEvent());
                        finish();
                        AppUtils.showToast(SettingActivity.this, "已退出登录");
                    } else {
                        JsonObjectWrapper checkResponse = (JsonObjectWrapper) dataNode.optObject("checkResponse");
                        if (checkResponse != null) {
                            if (!StringUtils.isEmpty(checkResponse.getString("desc"))) {
                                AppUtils.showToast(SettingActivity.this, checkResponse.getString("desc"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures are only logged. The user stays on this screen and sees no message.
            e.printStackTrace();
            LogUtil.d("解析登录相关result报错：" + e.getMessage());
        }
    }

    /**
     * Delivered on the main thread, so loadUserInfo can touch views directly. It rereads the
     * current user and ignores the event's contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(UserInfoChangedEvent event) {
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so that EventBus no longer holds the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
