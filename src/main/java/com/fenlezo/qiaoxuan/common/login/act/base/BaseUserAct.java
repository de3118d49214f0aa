/*
 * Provides a shared frame for the login and phone screens, with a title bar, a back button and a
 * content view inflated from the subclass layout. It also holds the shared network flows: WeChat
 * login, sending a verification code, binding a phone, submitting an invite code and changing the
 * phone. Each flow posts a form body, checks the JSON result with checkResult and stores a
 * LoginModel. It then branches on the model's next-operation code through handleNextOperation. A
 * successful login saves the user and cookies and posts LoginEvent, which every registered
 * instance answers by closing. The validateToken field links requestValidateCode to the later
 * bindPhone and changePhone calls.
 */
package com.fenlezo.qiaoxuan.common.login.act.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.activity.BaseActivity;
import com.fenlezo.qiaoxuan.common.login.modle.LoginModel;
import com.fenlezo.qiaoxuan.common.login.user.QiaoUser;
import com.fenlezo.qiaoxuan.common.net.SessionCookie;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiStatus;
import unnamed.JsonObjectWrapper;
import unnamed.LoginEvent;
import unnamed.PassportApi;
import unnamed.NetworkWorker;
import unnamed.PhoneChangedEvent;
import com.fenlezo.qiaoxuan.R;
import unnamed.RequestOptions;
import unnamed.AppRouter;
import unnamed.CookieDao;
import unnamed.StringUtils;
import unnamed.AppUtils;
import unnamed.UserDao;

public abstract class BaseUserAct extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    protected View contentView;
    protected Context context;
    protected LoginModel loginModel;
    protected RelativeLayout titleLayout;
    protected String validateToken;
    private LinearLayout baseLayout;
    private int layoutId;
    /**
     * Set from the last requestValidateCode result; true only when the response data held a
     * non-empty validateToken.
     */
    protected boolean hasValidateToken = false;
    /**
     * Optional intent passed under "start_intent_after_logined". It is started when LoginEvent
     * arrives, so the user can return to what they were doing.
     */
    private Intent startIntentAfterLogin = null;
    /**
     * Backs isWaitingForResult and setWaitingForResult. Subclasses use it to accept only the
     * events that follow their own request.
     */
    private boolean waitingAuth = false;

    /**
     * Copies only name, value, domain and path into a SessionCookie; any expiry or flags on the
     * cookie are not stored. A null cookie is skipped.
     */
    private static void saveCookie(Cookie cookie) {
        if (cookie != null) {
            SessionCookie sessionCookie = new SessionCookie();
            sessionCookie.setCookieName(cookie.getName());
            sessionCookie.setCookieValue(cookie.getValue());
            sessionCookie.setDomain(cookie.getDomain());
            sessionCookie.setPath(cookie.getPath());
            CookieDao.getInstance().saveCookie(sessionCookie);
        }
    }

    // Parses a raw Set-Cookie header value and stores it as a session cookie
    public static void saveCookieHeader(String header) {
        if (!StringUtils.isEmpty(header)) {
            SessionCookie cookie = new SessionCookie();
            // The name is the text before the first '='. For "sid=abc; Path=/; Domain=.a.com;
            // HttpOnly" the name is "sid" and the value starts as "abc; Path=/; Domain=.a.com;
            // HttpOnly".
            String name = header.substring(0, header.indexOf("=")).trim();
            String value = header.substring(header.indexOf("=") + 1).trim();
            // A trailing HttpOnly flag is cut off at the last ';', so the example value becomes
            // "abc; Path=/; Domain=.a.com".
            if (!TextUtils.isEmpty(value) && value.endsWith("HttpOnly")) {
                value = value.substring(0, value.lastIndexOf(";")).trim();
            }
            String path = "";
            String domain = "";
            String[] parts = value.split(";");
            // split drops trailing empty strings, so a value made only of ';' gives no parts and
            // nothing is saved.
            if (parts.length != 0) {
                for (String part : parts) {
                    String[] pair = part.split("=");
                    if (pair.length > 1) {
                        if (pair[0].trim().equalsIgnoreCase("domain")) {
                            domain = pair[1].trim();
                        }
                        if (pair[0].trim().equalsIgnoreCase("path")) {
                            path = pair[1].trim();
                        }
                    }
                }
                cookie.setCookieName(name);
                // The stored cookie value is the first segment, "abc" in the example. The loop
                // above picks up domain ".a.com" and path "/" case-insensitively and leaves them
                // as empty strings when absent.
                cookie.setCookieValue(parts[0].trim());
                cookie.setDomain(domain);
                cookie.setPath(path);
                CookieDao.getInstance().saveCookie(cookie);
            }
        }
    }

    protected boolean isWaitingForResult() {
        return waitingAuth;
    }

    protected void setWaitingForResult(boolean waitingAuth) {
        this.waitingAuth = waitingAuth;
    }

    /**
     * The user is saved first. Then each Set-Cookie header (key matched case-insensitively) and
     * each cookie object held by the same RequestOptions used for the request is written through
     * CookieDao.
     */
    public void saveLoginInfo(QiaoUser user, RequestOptions params) {
        UserDao.getInstance().saveUser(user);
        for (Map.Entry<String, String> entry : params.getHeaders().entrySet()) {
            if (entry.getKey().equalsIgnoreCase("set-cookie")) {
                saveCookieHeader(entry.getValue());
            }
        }
        for (Cookie cookie : params.getHttpCookies()) {
            saveCookie(cookie);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // context is assigned before super.onCreate, so anything that runs from there on can
        // already use it.
        context = this;
        super.onCreate(bundle);
        setContentView(R.layout.base_user_layer);
        startIntentAfterLogin = getIntent().getParcelableExtra("start_intent_after_logined");
        // initData runs before getLayoutId and before the views exist, so subclasses must not
        // touch views in it.
        initData();
        layoutId = getLayoutId();
        initContentView();
        // Registration comes last, so events are delivered only after the views are built.
        // Subclass @Subscribe methods are picked up through this same call.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without the extra keeps the previously stored target. initData runs again
        // but initViews does not.
        if (intent.hasExtra("start_intent_after_logined")) {
            startIntentAfterLogin = intent.getParcelableExtra("start_intent_after_logined");
        }
        initData();
    }

    private void initContentView() {
        titleView = (TextView) findViewById(R.id.title_text);
        backView = (ImageView) findViewById(R.id.back);
        baseLayout = (LinearLayout) findViewById(R.id.base_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.login_base_tilte);
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        baseLayout.addView(contentView);
        backView.setOnClickListener(this);
        titleView.setText(getTitleText());
        initViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
        // Back also reaches onViewClicked after finish() is called, so subclasses see that id too.
        onViewClicked(id);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only 200, 400 and 500 produce a toast; any other status shows nothing.
     */
    protected void showHttpError(int status) {
        if (status == 200) {
            showToast("Error");
        }
        if (status == 400) {
            showToast("\u8bf7\u6c42\u53c2\u6570\u6709\u8bef");
        }
        if (status == 500) {
            showToast("\u670d\u52a1\u5668\u670d\u52a1\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5fae\u518d\u8bd5");
        }
    }

    /**
     * Routes on the model's next-operation code: 1 opens phone binding with type 1, 2 opens the
     * invite-code page, 3 shows a toast, and 4 saves the login. Other values do nothing. Pages
     * opened this way receive the model under "login_model_extra".
     */
    protected void handleNextOperation(RequestOptions params) {
        switch (loginModel.getNextOperation()) {
            case 1: {
                String url = new StringBuilder().append("qiaoxuan://m.qiaoxuan.com/mid/phone/bind").append("?type=")
                        .append("1").toString();
                Intent intent = new Intent();
                intent.putExtra("login_model_extra", loginModel);
                AppRouter.openUrlWithIntent(context, url, intent);
                break;
            }
            case 2: {
                String url = new StringBuilder().append("qiaoxuan://m.qiaoxuan.com/mid/invite/code").toString();
                Intent intent = new Intent();
                intent.putExtra("login_model_extra", loginModel);
                AppRouter.openUrlWithIntent(context, url, intent);
                break;
            }
            case 3:
                Toast.makeText(this, "\u4f60\u88ab\u5c4f\u853d\u4e86", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                onLoginSuccess(params);
                break;
            default:
                break;
        }
    }

    /**
     * The same RequestOptions is passed on to handleNextOperation, because onLoginSuccess reads
     * headers and cookies from that object when it saves the login.
     */
    protected void weiXinLogin(String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("regSource", 1);
        map.put("loginVersion", 2);
        RequestOptions params = new RequestOptions();
        params.setForceRefresh(true);
        params.setBodyParams(map);
        NetworkWorker.getInstance().postAsync(PassportApi.loginUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int status, String result) {
                if (status == 200) {
                    if (BaseUserAct.this.checkResult(result)) {
                        BaseUserAct.this.loginModel = new LoginModel(result);
                        BaseUserAct.this.handleNextOperation(params);
                    }
                } else {
                    BaseUserAct.this.showHttpError(status);
                }
            }
        }, new Object[]{params});
    }

    protected void bindPhone(String phoneNumber, String content, String sessionToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", phoneNumber);
        map.put("sessionToken", sessionToken);
        map.put("content", content);
        // validateToken is the field filled by parseValidateToken, so requestValidateCode must
        // succeed before this call or the field is sent as it stands.
        map.put("validateToken", validateToken);
        map.put("step", 2);
        RequestOptions params = new RequestOptions();
        params.setForceRefresh(true);
        params.setBodyParams(map);
        NetworkWorker.getInstance().postAsync(PassportApi.bindPhoneUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int status, String result) {
                if (status == 200) {
                    if (BaseUserAct.this.checkResult(result)) {
                        LoginModel model = new LoginModel(result);
                        // The model is adopted and routed only when the response carries a
                        // non-empty session token; otherwise nothing further happens after
                        // checkResult has shown its message.
                        if (!StringUtils.isEmpty(model.getSessionToken())) {
                            BaseUserAct.this.loginModel = model;
                            BaseUserAct.this.handleNextOperation(params);
                        }
                    }
                } else {
                    BaseUserAct.this.showHttpError(status);
                }
            }
        }, new Object[]{params});
    }

    protected void submitInviteCode(String sessionToken, String inviteCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("sessionToken", sessionToken);
        map.put("inviteCode", inviteCode);
        RequestOptions params = new RequestOptions();
        params.setForceRefresh(true);
        params.setBodyParams(map);
        NetworkWorker.getInstance().postAsync(PassportApi.inviteCodeUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int status, String result) {
                if (status == 200) {
                    if (BaseUserAct.this.checkResult(result)) {
                        LoginModel model = new LoginModel(result);
                        // Code 4 goes through handleNextOperation, which saves the login in the
                        // base class but can differ in subclasses. Code 5 saves the login
                        // directly, and any other code is ignored.
                        if (model.getNextOperation() == 4) {
                            BaseUserAct.this.loginModel = model;
                            BaseUserAct.this.handleNextOperation(params);
                        } else if (model.getNextOperation() == 5) {
                            BaseUserAct.this.loginModel = model;
                            BaseUserAct.this.onLoginSuccess(params);
                        }
                    }
                } else {
                    BaseUserAct.this.showHttpError(status);
                }
            }
        }, new Object[]{params});
    }

    protected void changePhone(String phoneNum, String content, String sessionToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNum", phoneNum);
        map.put("sessionToken", sessionToken);
        map.put("validateToken", validateToken);
        map.put("content", content);
        map.put("step", 2);
        RequestOptions params = new RequestOptions();
        params.setForceRefresh(true);
        params.setBodyParams(map);
        NetworkWorker.getInstance().postAsync(PassportApi.updatePhoneUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int status, String result) {
                if (status == 200) {
                    if (BaseUserAct.this.checkResult(result)) {
                        LoginModel model = new LoginModel(result);
                        // Only next-operation 4 counts as success. It saves the user and cookies,
                        // posts PhoneChangedEvent and shows a toast.
                        if (model.getNextOperation() == 4) {
                            BaseUserAct.this.loginModel = model;
                            BaseUserAct.this.onPhoneChanged(params);
                            AppUtils.showToast(BaseUserAct.this.context, "\u4fee\u6539\u6210\u529f");
                        }
                    }
                } else {
                    BaseUserAct.this.showHttpError(status);
                }
            }
        }, new Object[]{params});
    }

    /**
     * Posts the phone number and validation type to the verification-code endpoint. The result
     * goes to the optional callback as (token found, parsed check response).
     */
    protected void requestValidateCode(String phoneNumber, int validateType, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", phoneNumber);
        map.put("validateType", validateType);
        map.put("sourceType", "jqmqQ");
        RequestOptions params = new RequestOptions();
        params.setForceRefresh(true);
        params.setBodyParams(map);
        NetworkWorker.getInstance().postAsync(PassportApi.sendVerifyCodeUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int status, String result) {
                if (status == 200) {
                    // Called for its toast side effect; its return value is not used, so the
                    // callback's flag depends only on whether a token was found.
                    BaseUserAct.this.checkResult(result);
                    BaseUserAct.this.hasValidateToken = BaseUserAct.this.parseValidateToken(result);
                    if (callback != null) {
                        callback.onResult(BaseUserAct.this.hasValidateToken, BaseUserAct.this.parseCheckResponse(result));
                    }
                } else {
                    // On a non-200 status the token flag is reset and the callback gets (false,
                    // null).
                    BaseUserAct.this.hasValidateToken = false;
                    BaseUserAct.this.showHttpError(status);
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            }
        }, new Object[]{params});
    }

    // Shows the server's check message (except code 15) and returns whether the result code is 200
    protected boolean checkResult(String result) {
        boolean success = false;
        if (!StringUtils.isEmpty(result)) {
            try {
                JsonObjectWrapper json = new JsonObjectWrapper(result);
                if (json != null) {
                    JsonObjectWrapper data = json.optObject("data");
                    if (data != null) {
                        JsonObjectWrapper checkResponse = data.optObject("checkResponse");
                        // A checkResponse with status 15 never shows its desc; any other status
                        // shows the desc when it is non-empty. parseCheckResponse parses the whole
                        // string again to read the status.
                        if (checkResponse != null && 15 != parseCheckResponse(result).status
                                && !StringUtils.isEmpty(checkResponse.getString("desc"))) {
                            AppUtils.showToast(this, checkResponse.getString("desc"));
                        }
                    }
                    // Success depends only on the top-level code being 200, not on the
                    // checkResponse status. Missing keys or bad JSON end in the catch and return
                    // false.
                    if (json.getInt("code") == 200) {
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("\u89e3\u6790\u767b\u5f55\u76f8\u5173result\u62a5\u9519\uff1a" + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Stores data.validateToken in the field and returns true only when that value is present and
     * non-empty. Otherwise the field keeps its previous value.
     */
    protected boolean parseValidateToken(String result) {
        boolean found = false;
        if (!StringUtils.isEmpty(result)) {
            try {
                JsonObjectWrapper json = new JsonObjectWrapper(result);
                if (json != null) {
                    JsonObjectWrapper data = json.optObject("data");
                    if (data != null && data.hasKey("validateToken") && !StringUtils.isEmpty(data.getString("validateToken"))) {
                        validateToken = data.getString("validateToken");
                        found = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("\u89e3\u6790\u767b\u5f55\u76f8\u5173result\u62a5\u9519\uff1a" + e.getMessage());
            }
        }
        return found;
    }

    /**
     * Returns null for empty input, for a result without data, or when parsing throws. Otherwise
     * it wraps data.checkResponse in an ApiStatus, even when that object is absent.
     */
    protected ApiStatus parseCheckResponse(String result) {
        ApiStatus checkResponse = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JsonObjectWrapper json = new JsonObjectWrapper(result);
                if (json == null) {
                    return checkResponse;
                }
                JsonObjectWrapper data = json.optObject("data");
                if (data != null) {
                    return new ApiStatus(data.optObject("checkResponse"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("\u89e3\u6790\u767b\u5f55\u76f8\u5173result\u62a5\u9519\uff1a" + e.getMessage());
            }
            checkResponse = null;
        }
        return checkResponse;
    }

    /**
     * Posting LoginEvent makes every registered BaseUserAct, including this one, run
     * request(LoginEvent) and close.
     */
    private void onLoginSuccess(RequestOptions params) {
        saveLoginInfo(loginModel.getUserData(), params);
        EventBus.getDefault().post(new LoginEvent());
    }

    private void onPhoneChanged(RequestOptions params) {
        saveLoginInfo(loginModel.getUserData(), params);
        EventBus.getDefault().post(new PhoneChangedEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(LoginEvent event) {
        // The stored intent is started first and the model's activityUrl is opened next, when they
        // are set. The screen then finishes either way.
        if (startIntentAfterLogin != null) {
            startActivity(startIntentAfterLogin);
        }
        if (loginModel != null && !StringUtils.isEmpty(loginModel.activityUrl)) {
            AppRouter.openUrl(this, loginModel.activityUrl);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed screen stops receiving login
        // and phone events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clickable and enabled are switched together, and the text color moves between white and
     * half_white to match.
     */
    public void setButtonEnabled(TextView view, boolean enabled) {
        view.setClickable(enabled);
        view.setEnabled(enabled);
        if (enabled) {
            view.setTextColor(getResources().getColor(R.color.white));
        } else {
            view.setTextColor(getResources().getColor(R.color.half_white));
        }
    }

    public int getColorById(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * onCreate calls initData, then getLayoutId, then getTitleText and initViews while building
     * the content view; onViewClicked runs on every click, including back.
     */
    protected abstract String getTitleText();

    protected abstract void onViewClicked(int id);

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initViews();

    /**
     * Receives whether a validate token was found, plus the parsed check response, which may be
     * null.
     */
    public interface Callback {
        void onResult(boolean hasValidateToken, ApiStatus checkResponse);
    }
}
