/*
 * Bridges a WebView page to native features: the page calls callHandler with a handler name, a
 * JSON parameter string and the name of a JavaScript callback, and reflection forwards these to
 * the method of that name. Handlers parse the parameters with JsonObjectWrapper, act through the
 * app's routing, payment, sharing, storage, tracking and search-history helpers, and reply by
 * evaluating the callback in the page through nativeCallBackJs. setWebView must run before any
 * handler, because it sets both the WebView and the Activity that handlers use. Two callback names
 * are kept across calls, so the host screen can fire them later on page reappearance or a back
 * press.
 */
package com.fenlezo.qiaoxuan.common.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenlezo.qiaoxuan.common.activity.BaseStatisticActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.pay.PayResultReceiver;
import com.fenlezo.qiaoxuan.common.permission.view.PermissionsActivity;
import com.fenlezo.qiaoxuan.common.share.ShareInfo;
import com.fenlezo.qiaoxuan.common.share.ShareResultReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import unnamed.AppRouter;
import unnamed.DeviceInfo;
import unnamed.ImageLoader;
import unnamed.ImageViewerDialog;
import unnamed.IntHolder;
import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;
import unnamed.NetworkWorker;
import unnamed.ApiUrls;
import unnamed.BitmapSaver;
import unnamed.ChannelHelper;
import unnamed.DisplayUtils;
import unnamed.PagePosManager;
import unnamed.PageViewInfo;
import unnamed.PageViewTracker;
import unnamed.PayLauncher;
import unnamed.RequestParams;
import unnamed.SearchHistory;
import unnamed.ShareHelper;
import unnamed.PrefStore;
import unnamed.StatisticEvent;
import unnamed.StringUtils;
import unnamed.AppUtils;
import unnamed.UserDao;

/**
 * Handles each bridge call with a pair of strings: params, usually a JSON text, and
 * callBackMethod, the name of a global JavaScript function. A handler that has nothing to report
 * ignores the callback. Most handlers print and swallow their exceptions, so the page gets no
 * reply on failure.
 */
public class JSHandler implements JSInterface {
    /**
     * Callback stored by view_didappear; reCallBackDidAppear calls it once and clears it.
     */
    private String mDidappearCallBackMethod;
    /**
     * Callback stored by registerBackPressed; it is never cleared, so every later back press
     * reaches it.
     */
    private String mRegisterBackPressedCallBackMethod;

    /**
     * Entry point from the page. For example, callHandler("copy", "{\"textContent\":\"abc\"}",
     * "onCopied") runs copy with those two strings. Any lookup or invocation error is printed and
     * dropped, so the page gets no reply.
     */
    @JavascriptInterface
    public void callHandler(String handlerName, String params, String callbackName) {
        try {
            // getMethod searches public methods by name, including inherited ones, with exactly
            // two String parameters. A public two-String method added to this class or a subclass
            // can therefore be reached from the page with no other registration.
            Method method = getClass().getMethod(handlerName, new Class[]{String.class, String.class});
            method.setAccessible(true);// the fragment's handler is an anonymous subclass: ART calls its public methods, the JVM only when accessible
            method.invoke(this, new Object[]{params, callbackName});
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields stay null until setWebView runs. While mActivity is null, nativeCallBackJs
     * returns without doing anything.
     */
    private WebView mWebView = null;
    private Activity mActivity = null;

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The Activity comes from the WebView's context, so the WebView must already be attached to an
     * Activity-backed context when this runs.
     */
    public void setWebView(WebView mWebView) {
        this.mWebView = mWebView;
        mActivity = AppUtils.getActivity(mWebView.getContext());
    }

    /**
     * Sends one string argument to a JavaScript function. For example, params {"status":"success"}
     * and callback onPay give javascript: onPay("{\"status\":\"success\"}"). The page receives a
     * string and must parse it itself. Nothing is sent when the Activity is missing or finishing,
     * or when either argument is empty.
     */
    public void nativeCallBackJs(String params, String callBackMethod) {
        if (mActivity == null || mActivity.isFinishing() || StringUtils.isEmpty(callBackMethod) || StringUtils.isEmpty(params)) {
            return;
        }
        // The data goes in as a quoted JS string literal, so quotes or script in it stay text.
        final String url = "javascript: " + callBackMethod + "(" + JSONObject.quote(params) + ")";
        // Bridge calls arrive on a non-UI thread, and WebView.loadUrl has to run on the UI thread,
        // so the load is posted there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Calls a JavaScript function with no arguments. Unlike the other variant, it also checks the
     * WebView for null just before loading.
     */
    public void nativeCallBackJs(String callBackMethod) {
        if (mActivity == null || mActivity.isFinishing() || StringUtils.isEmpty(callBackMethod)) {
            return;
        }
        final String url = "javascript: " + callBackMethod + "()";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mWebView) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    @Override
    public void loadpage(String params, String callBackMethod) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            String url = "", title = "";
            if (json.hasKey("url")) {
                url = json.getString("url");
            }
            if (json.hasKey("title")) {
                title = json.getString("title");
            }
            boolean needTitle = json.getBooleanOrDefault("showTitleBar", true);
            Intent intent = new Intent();
            intent.putExtra("intent_key_h5_fragment_url", url);
            intent.putExtra("intent_key_h5_fragment_title_text", title);
            intent.putExtra("intent_key_h5_fragment_need_title", needTitle);
            AppRouter.openUrlWithIntent(mActivity, "qiaoxuan://m.qiaoxuan.com/h5/web", intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(String params, String callBackMethod) {

    }

    @Override
    public void weixin_pay(String params, String callBackMethod) {
        // The callback name is copied into a final local so that the anonymous listener can
        // capture it.
        final String callback = callBackMethod;
        // The channel name tells PayLauncher which payment to start. The page receives
        // {"status":"success"} or {"status":"fail"} through its callback when the result arrives.
        PayLauncher.pay(mActivity, "weixinpay", params, new PayResultReceiver.PayResultListener() {
            @Override
            public void paySuccess() {
                nativeCallBackJs("{\"status\":\"success\"}", callback);
            }

            @Override
            public void payFail() {
                nativeCallBackJs("{\"status\":\"fail\"}", callback);
            }
        });
    }

    @Override
    public void ali_pay(String params, String callBackMethod) {
        final String callback = callBackMethod;
        PayLauncher.pay(mActivity, "alipay", params, new PayResultReceiver.PayResultListener() {

            @Override
            public void paySuccess() {
                nativeCallBackJs("{\"status\":\"success\"}", callback);
            }

            @Override
            public void payFail() {
                nativeCallBackJs("{\"status\":\"fail\"}", callback);
            }
        });
    }

    @Override
    public void goto_home(String params, String callBackMethod) {
        try {
            String tab = "home";
            if(!StringUtils.isEmpty(params)) {
                JsonObjectWrapper json = new JsonObjectWrapper(params);
                if (json != null && json.hasKey("tab")) {
                    tab = json.getString("tab");
                }
            }
            String url = "qiaoxuan://m.qiaoxuan.com/mid/app/home"+"?tab="+tab;
            AppRouter.openUrl(mActivity, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void get_allmethod(String params, String callBackMethod) {
        if (StringUtils.isEmpty(callBackMethod)) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        Method[] methods = JSInterface.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            requestParams.put(methods[i].getName(), "true");
        }
        nativeCallBackJs(ApiUrls.toJson(requestParams.build()), callBackMethod);
    }

    @Override
    public void get_nativeinfo(String params, String callBackMethod) {
        nativeCallBackJs(get_nativeinfo(), callBackMethod);
    }

    /**
     * Builds a flat JSON object of device, location, app and user fields. lng, lat and cityId are
     * read back from saved preferences rather than measured. phone, userid and usertype are empty
     * strings when the user is logged out, and phone and userid are also empty when the stored
     * value is empty.
     */
    public String get_nativeinfo() {
        TelephonyManager tm = (TelephonyManager) Tao800Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        RequestParams requestParams = new RequestParams();
        // If any step throws, the catch still returns the keys put so far, so the page may receive
        // a partial object and must tolerate missing keys.
        try {
            requestParams.put("source", "qiaoxuan");
            requestParams.put("qx_new", "1");
            requestParams.put("mobileno", Build.MODEL);
            requestParams.put("deviceId", DeviceInfo.getDeviceId2());
            requestParams.put("lng", PrefStore.getString2("lng_history"));
            requestParams.put("lat", PrefStore.getString2("lat_history"));
            requestParams.put("cityId", PrefStore.getString2("cityid"));
            requestParams.put("resolution", DisplayUtils.screenWidth + "x" + DisplayUtils.screenHeight);
            requestParams.put("sysversion", Build.VERSION.RELEASE);
            requestParams.put("version", Tao800Application.getInstance().getVersionName());
            requestParams.put("platform", "android");
            requestParams.put("mac", DeviceInfo.getMacAddress2());
            requestParams.put("operators", tm.getNetworkOperator());
            if (!Tao800Application.isLoggedIn() || AppUtils.isEmptyOrNull(Tao800Application.getCurrentUser().getPhoneNumber())) {
                requestParams.put("phone", "");
            } else {
                requestParams.put("phone", Tao800Application.getCurrentUser().getPhoneNumber());
            }
            requestParams.put("channelId", ChannelHelper.channelId);
            if (!Tao800Application.isLoggedIn() || AppUtils.isEmptyOrNull(Tao800Application.getCurrentUser().getId())) {
                requestParams.put("userid", "");
            } else {
                requestParams.put("userid", Tao800Application.getCurrentUser().getId());
            }
            if (Tao800Application.isLoggedIn()) {
                requestParams.put("usertype", Tao800Application.getCurrentUser().getRoleId());
            } else {
                requestParams.put("usertype", "");
            }
            requestParams.put("refer", PagePosManager.getCurrentPosValue());
            return ApiUrls.toJson(requestParams.build());
        } catch (Exception e) {
            return ApiUrls.toJson(requestParams.build());
        }

    }


    @Override
    public void open_imagewidget(String params, String callBackMethod) {
        try {
            int index = 0;
            String indexText = "";
            ArrayList<String> imageUrls = new ArrayList<>();
            if (!AppUtils.isEmptyOrNull(params)) {
                JsonObjectWrapper json = new JsonObjectWrapper(params);
                if (json == null) {
                    return;
                }
                if (json.hasKey("index")) {
                    indexText = json.getString("index");
                }
                if (json.hasKey("image_data")) {
                    JsonArrayWrapper jsonArray = json.getArrayOrEmpty("image_data");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObjectWrapper jsonObject = jsonArray.getObject(i);
                        if (jsonObject.hasKey("picurl")) {
                            imageUrls.add(jsonObject.getString("picurl"));
                        }
                    }
                }
            }
            if (!indexText.equals("")) {
                // A non-numeric index throws NumberFormatException here, and the catch below means
                // no viewer opens. A missing index leaves the start at 0.
                index = Integer.parseInt(indexText);
            }
            // Nothing is shown when no entry had a picurl.
            if (imageUrls.size() > 0) {
                final int showIndex = index;// the bridge's thread is no UI thread: the viewer opens on the UI thread
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageViewerDialog dialog = new ImageViewerDialog(mActivity, imageUrls, showIndex);
                        dialog.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void open_cameraWidget(String params, String callBackMethod) {
    }

    @Override
    public void start_upload(String params, String callBackMethod) {
    }

    @Override
    public void refresh_userRole(String params, String callBackMethod) {
        if (!Tao800Application.isLoggedIn()) {
            return;
        }
        // The request runs on a background thread after 3000 ms and uses a synchronous GET, which
        // is why it stays off the calling thread.
        Tao800Application.runInBackgroundDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    String response = NetworkWorker.getInstance().getSync(ApiUrls.vipDetailUrl);
                    if (!StringUtils.isEmpty(response)) {
                        JsonObjectWrapper json = new JsonObjectWrapper(response);
                        // Processing continues only for a response shaped like
                        // {"meta":{"msg":"success"},"results":{"vipInfo":{"vipLevel":...}}}. Any
                        // missing level ends the run without changes.
                        if (json == null
                                || !json.hasKey("meta")
                                || !json.hasKey("results")) {
                            return;
                        }
                        JsonObjectWrapper meta = json.optObject("meta");
                        if (meta == null || !meta.hasKey("msg")
                                || !"success".equals(meta.getString("msg"))) {
                            return;
                        }
                        JsonObjectWrapper results = json.optObject("results");
                        if (results == null || !results.hasKey("vipInfo")) {
                            return;
                        }
                        JsonObjectWrapper vipInfo = results.optObject("vipInfo");
                        if (vipInfo == null || !vipInfo.hasKey("vipLevel")) {
                            return;
                        }
                        if (vipInfo.hasKey("vipLevel")) {
                            // The stored role id is written only when it differs. For example,
                            // vipLevel 3 against a stored role of 1 updates it to 3.
                            int level = vipInfo.getIntOrZero("vipLevel");
                            if (level != Tao800Application.getCurrentUser().getRoleId()) {
                                UserDao.getInstance().updateRoleId(level);
                            }
                        }
                        // Level 1 by default, 2 when isVipNow is 1. The level is saved only if
                        // isVipNow is present and the value changed. For example, isVipNow 0 with
                        // a stored level of 2 sets it to 1.
                        int status = 1;
                        if (vipInfo.hasKey("isVipNow")) {
                            if (vipInfo.getIntOrZero("isVipNow") == 1) {
                                status = 2;
                            }
                            if (status != Tao800Application.getCurrentUser().getUserLevel()) {
                                UserDao.getInstance().updateUserLevel(status);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    @Override
    public void issupport_scheme(String params, String callBackMethod) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            int urlkey = 0;
            if (json.hasKey("urlkey")) {
                urlkey = json.getIntOrZero("urlkey");
            }
            int result = AppRouter.isRouteCodeRegistered(urlkey) ? 0 : 1;
            nativeCallBackJs(result + "", callBackMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void set_title(String params, String callBackMethod) {

    }

    @Override
    public void goback(String params, String callBackMethod) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivity.finish();
    }

    @Override
    public void savePic(String params, String callBackMethod) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonArrayWrapper jsonArray = new JsonArrayWrapper(params);
            if (jsonArray == null || jsonArray.size() <= 0) {
                return;
            }
            // When storage permission is denied, only the permission screen opens and nothing is
            // saved; the page must call again after it is granted.
            if (Tao800Application.getDataManager().anyPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")) {
                PermissionsActivity.startWithPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                // Cleared at the start of each call, so at most one success toast is shown per
                // call, on whichever image saves first.
                hasShowSaveImageToast = false;
                AppUtils.showToast(mActivity, "保存中…");
                for (int i = 0, size = jsonArray.size(); i < size; i++) {
                    final String url = jsonArray.getStringOrEmpty(i);
                    if (!StringUtils.isEmpty(url)) {
                        saveOnePic(url, new SaveImageListener() {

                            @Override
                            public void isSaveImageSuccess(boolean isSuccess) {
                                if (isSuccess && !hasShowSaveImageToast) {
                                    AppUtils.showToast(mActivity, "保存成功");
                                    hasShowSaveImageToast = true;
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every listener that savePic creates and reset by each savePic call.
     */
    boolean hasShowSaveImageToast = false;

    /**
     * Receives the result of one image save: true only when the gallery save reported success.
     */
    interface SaveImageListener {
        public void isSaveImageSuccess(boolean isSuccess);
    }

    /**
     * Loads the image on a background thread, then saves it to the gallery. The listener gets
     * false when loading fails. If the save itself throws, the exception is printed and the
     * listener is never called.
     */
    private void saveOnePic(final String url, final SaveImageListener listener) {
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadBitmap(mActivity, url, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        try {
                            boolean save = BitmapSaver.saveToGalleryWithTip(bitmap, mActivity, false);
                            if (listener != null) {
                                listener.isSaveImageSuccess(save);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(Throwable t) {
                        if (listener != null) {
                            listener.isSaveImageSuccess(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void copy(String params, String callBackMethod) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            if (json.hasKey("textContent")) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", json.getString("textContent"));
                clipboard.setPrimaryClip(clipData);
                if (json.getIntOrDefault("hideToast", 0) == 0) {// hideToast 不传或传0时弹出复制成功
                    AppUtils.showToast(mActivity, "复制成功");
                }
                if (!StringUtils.isEmpty(callBackMethod)) {
                    nativeCallBackJs(callBackMethod);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share_material(String params, String callBackMethod) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            // With storage permission denied, the permission screen opens, "fail" is sent right
            // away, and nothing is copied or saved.
            if (Tao800Application.getDataManager().anyPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")) {
                PermissionsActivity.startWithPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
                JsonObjectWrapper jsonObject1 = new JsonObjectWrapper();
                jsonObject1.putString("status", "fail");
                nativeCallBackJs(jsonObject1.toString(), callBackMethod);
            } else {
                if (json.hasKey("textContent")) {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("text", json.getString("textContent"));
                    clipboard.setPrimaryClip(clipData);
                }
                // Without a pic key, the text is still copied, but no reply is sent.
                if (json.hasKey("pic")) {
                    saveOnePic(json.getString("pic"), new SaveImageListener() {

                        @Override
                        public void isSaveImageSuccess(boolean isSuccess) {
                            // The failure toast sits inside the callback check, so a call with no
                            // callback name shows no toast even when saving fails.
                            if (!StringUtils.isEmpty(callBackMethod)) {
                                JsonObjectWrapper jsonObject1 = new JsonObjectWrapper();
                                jsonObject1.putString("status", isSuccess ? "success" : "fail");
                                nativeCallBackJs(jsonObject1.toString(), callBackMethod);
                                if (!isSuccess) {
                                    AppUtils.showToast(mActivity, "保存失败");
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void get_pay_message(String params, String callBackMethod) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("platform_type", "android");
        requestParams.put("product_type", "qx_new");
        requestParams.put("ver", Tao800Application.getInstance().getVersionName());
        requestParams.put("pay_type", "alipayapp,weixinapp12,wx-platform-alipay,wx-platform-weixin");
        nativeCallBackJs(ApiUrls.toJson(requestParams.build()), callBackMethod);
    }


    @Override
    public void openShareDialog(String params, String callBackMethod) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            ShareInfo shareInfo = new ShareInfo(json);
            final ShareResultReceiver mShareResultReceiver;
            ShareHelper.showShareDialog(mActivity, shareInfo);
            if (!StringUtils.isEmpty(callBackMethod)) {
                mShareResultReceiver = new ShareResultReceiver();
                mShareResultReceiver.register(mActivity);
                mShareResultReceiver.setCallback(new ShareResultReceiver.ResultCallback() {
                    @Override
                    public void shareSuccess() {
                        nativeCallBackJs("1", callBackMethod);//当成功的时候返回1
                        if (mShareResultReceiver != null) {
                            mShareResultReceiver.unregister(mActivity);
                        }
                    }

                    @Override
                    public void shareFailed() {
                        nativeCallBackJs("0", callBackMethod);//当分享失败的时候返回0
                        if (mShareResultReceiver != null) {
                            mShareResultReceiver.unregister(mActivity);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void open_share(String params, String callBackMethod) {

    }

    @Override
    public void view_didappear(String params, String callBackMethod) {
        mDidappearCallBackMethod = callBackMethod;
    }


    /**
     * Fires the stored reappear callback once and clears it. Later calls do nothing until the page
     * registers again.
     */
    public void reCallBackDidAppear() {
        if (!StringUtils.isEmpty(mDidappearCallBackMethod)) {
            nativeCallBackJs(mDidappearCallBackMethod);
            mDidappearCallBackMethod = null;
        }
    }

    @Override
    public void registerBackPressed(String params, String callBackMethod) {
        mRegisterBackPressedCallBackMethod = callBackMethod;
    }


    /**
     * Returns true after calling the page's back handler, and false when none is registered. The
     * stored name is kept, so each later back press returns true as well.
     */
    public boolean reCallBackRegisterBackPresser() {
        if (StringUtils.isEmpty(mRegisterBackPressedCallBackMethod)) {
            return false;
        }
        nativeCallBackJs(mRegisterBackPressedCallBackMethod);
        return true;
    }

    @Override
    public void updateCartNum(String params, String callBackMethod) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            if (json.hasKey("num")) {
                int num = json.getIntOrZero("num");
                EventBus.getDefault().post(new IntHolder(num));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void titiebar_config_button(String params, String callBackMethod) {

    }

    @Override
    public void titlebar_config_imgbtn(String params, String callBackMethod) {

    }

    @Override
    public void destroy_history(String params, String callBackMethod) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            int num = 0;// 关闭多少层界面
            if (json.hasKey("hisnum")) {
                num = json.getIntOrZero("hisnum");
            }
            Tao800Application.finishActivities(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tracklogs(String params, String callBackMethod) {
        try {
            if (AppUtils.isEmptyOrNull(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            // The inner catch keeps a failure while reading fields or dispatching from escaping;
            // the effect is the same as the outer catch.
            try {
                final StatisticEvent model = new StatisticEvent();
                model.posType = json.getString("pos_type");
                model.posValue = json.getString("pos_value");
                model.modelIndex = json.getString("model_index");
                model.modelItemIndex = json.getString("model_item_index");
                model.modelId = json.getString("model_id");
                model.modelName = json.getString("model_name");
                model.sourceType = json.getString("sourcetype");
                model.visitType = json.getString("visit_type");
                model.refer = json.getString("refer");
                if (json.hasKey("zid")) {
                    model.zid = json.getString("zid");
                }
                if (model.visitType.equals("page_view")) {
                    if (mActivity instanceof BaseStatisticActivity) {
                        ((BaseStatisticActivity) mActivity).setPvEnabled(true);
                    }

                    // The anonymous page info reads the model fields when called, and the object
                    // name comes from the Activity's toString.
                    PageViewTracker.onPageEnter(new PageViewInfo() {


                        @Override
                        public String getObjectName() {
                            return mActivity.toString();
                        }

                        @Override
                        public String getPosType() {
                            return model.posType;
                        }

                        @Override
                        public String getPageId() {
                            return model.posValue;
                        }

                        @Override
                        public boolean delayPV() {
                            return false;
                        }
                    });
                } else {
                    PageViewTracker.dispatch(model, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void searchInfo(String params, String callBackMethod) {
        try {
            if (AppUtils.isEmptyOrNull(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            if (json.hasKey("type")) {
                if ("get".equals(json.getString("type"))) {
                    getSearchData(json, callBackMethod);
                } else if ("save".equals(json.getString("type"))) {
                    saveSearchData(json, callBackMethod);
                } else if ("del".equals(json.getString("type"))) {
                    delSearchData(json, callBackMethod);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty data array clears the whole history; otherwise only the listed keywords are
     * removed. A reply with no arguments is always sent.
     */
    private void delSearchData(JsonObjectWrapper json, String callBackMethod) {
        JsonArrayWrapper arr = json.getArray("data");
        if (arr.size() <= 0) {
            SearchHistory.clearSearchHistory();
        } else {
            SearchHistory.removeSearchKeywords(arr);
        }
        nativeCallBackJs(callBackMethod);
    }

    /**
     * Wraps the stored history in {"results":[...]}. An empty stored history gives {"results":[]}.
     */
    private void getSearchData(JsonObjectWrapper json, String callBackMethod) {
        JsonArrayWrapper arr = AppUtils.isEmptyOrNull(SearchHistory.getSearchHistory()) ? new JsonArrayWrapper() : new JsonArrayWrapper(SearchHistory.getSearchHistory());
        JsonObjectWrapper result = new JsonObjectWrapper();
        result.putArray("results", arr);
        nativeCallBackJs(result.toString(), callBackMethod);

    }

    /**
     * Keywords are saved and a reply is sent only for a non-empty data array. Otherwise the page
     * gets no reply.
     */
    private void saveSearchData(JsonObjectWrapper json, String callBackMethod) {
        if (json.hasKey("data")) {
            JsonArrayWrapper arr = json.getArray("data");
            if (arr != null && arr.size() > 0) {
                SearchHistory.addSearchKeywords(arr);
                nativeCallBackJs(callBackMethod);
            }
        }
    }

    @Override
    public void openThirdPartyApp(String params, String callBackMethod) {
        try {
            if (AppUtils.isEmptyOrNull(params)) {
                return;
            }
            JsonObjectWrapper json = new JsonObjectWrapper(params);
            if (json == null) {
                return;
            }
            if (json.hasKey("platform")) {
                boolean launched = json.getIntOrZero("platform") == 1 && jumpToOtherApp("com.tencent.mm", "未安装微信客户端");
                nativeCallBackJs(launched ? "{\"status\":\"success\"}" : "{\"status\":\"fail\"}", callBackMethod);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转第三方App
     */
    private boolean jumpToOtherApp(String packageName, String error) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity. In that case the error toast is shown and false is returned.
        PackageManager packageManager = mActivity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            AppUtils.showToast(mActivity, error);
            return false;
        } else {
            mActivity.startActivity(intent);
            return true;
        }
    }

}
