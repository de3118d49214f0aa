/*
 * Sets up a WebView for app pages. init applies the web settings and appends the app version to
 * the user agent. It then registers a bridge object under "WebViewJavascriptBridge", copies stored
 * login cookies into the WebView cookie store and installs the clients. These clients forward
 * title, progress, page start, page finish and error events to one optional
 * BaseWebViewLoadListener. Links starting with "http" load in place, and any other scheme goes to
 * AppRouter. loadMyUrl adds a filter on file URLs before loading.
 */
package com.fenlezo.qiaoxuan.common.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlezo.qiaoxuan.common.net.AbstractCookie;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.util.Iterator;
import java.util.List;

import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.CookieDao;
import unnamed.PassportApi;
import unnamed.RequestParams;
import unnamed.StringUtils;

/**
 * 自定义WebView
 * 
 */
public class CommonBaseWebView extends WebView {

    private final static String TAG = CommonBaseWebView.class.getSimpleName();

    /**
     * Constructor context, used for the toast that loadMyUrl shows when it refuses a URL.
     */
    private Context mContext;
    /**
     * Object exposed to page scripts; created on demand when absent and replaced through
     * setJsHandler.
     */
    private JSHandler jsHandler = null;

    /**
     * Optional and null-checked in each callback; the clients read it at event time, so a listener
     * set after construction still receives later events.
     */
    private BaseWebViewLoadListener baseWebViewLoadListener;

    public CommonBaseWebView(Context context) {
        super(context);
        init(context);
    }

    public CommonBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonBaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void init(Context context) {
        mContext = context;

        setInitialScale(70);
        WebSettings webSetting = getSettings();

        webSetting.setSupportZoom(false);// 不支持缩放
        webSetting.setBuiltInZoomControls(true);// 启用内置缩放控件
        webSetting.setJavaScriptEnabled(true);// 开启javascript
        webSetting.setDomStorageEnabled(true);// 开启DOM
        webSetting.setBlockNetworkImage(false);// 不阻塞网络图片
        webSetting.setUseWideViewPort(true);// 支持viewport
        webSetting.setLoadWithOverviewMode(true);// 缩放内容以适应屏幕
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式

        // 页面渲染优先级
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The default agent string is kept, and a token with the app's version name is appended
        // after a space.
        String tao800_WebView_ua = "QXApp/" + Tao800Application.getInstance().getVersionName();
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " " + tao800_WebView_ua);
        // From API 21 on, third-party cookies and mixed content are off by default and must be
        // enabled explicitly; older versions keep their defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        setHorizontalScrollBarEnabled(false); // 不显示水平滚动条

        // The bridge and cookies are set before otherSetting installs the clients, all within
        // construction and so before any caller loads a URL.
        initJavascriptInterface();
        setPassportCookie();
        otherSetting();// 其他设定
    }

    /**
     * 设置WebView加载服务器Url监听
     *
     * @param webViewLoadListener
     */
    public void setBaseWebViewLoadListener(BaseWebViewLoadListener webViewLoadListener) {
        this.baseWebViewLoadListener = webViewLoadListener;
    }

    /**
     * 其他设定（子类可覆盖）
     */
    protected void otherSetting() {
        // A subclass that overrides otherSetting without calling super installs no clients here,
        // so the listener would get no events.
        setWebChromeClient(new WebChromeClient() {
            // 接受标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (CommonBaseWebView.this.baseWebViewLoadListener != null) {
                    CommonBaseWebView.this.baseWebViewLoadListener.OnReceiveTitle(title);
                }
            }

            // 进度改变
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (CommonBaseWebView.this.baseWebViewLoadListener != null) {
                    CommonBaseWebView.this.baseWebViewLoadListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                return super.onConsoleMessage(consoleMessage);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix test matches both http and https; returning true keeps the WebView
                // from navigating on its own, so the http branch reloads the URL explicitly.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                } else {
                    // non-http schemes are handed to the app's router
                    view.stopLoading();
                    // The router is given the Activity resolved from the view's context.
                    Activity cur = AppUtils.getActivity(view.getContext());
                    AppRouter.openUrl(cur, url);
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (CommonBaseWebView.this.baseWebViewLoadListener != null) {
                    CommonBaseWebView.this.baseWebViewLoadListener.OnPageStartLoadListener(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (CommonBaseWebView.this.baseWebViewLoadListener != null) {
                    CommonBaseWebView.this.baseWebViewLoadListener.OnPageFinished(view, url);
                }
            }

            // This overload runs on API 23 and up and the deprecated one below on older versions;
            // both report the same error callback, which has no arguments.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (CommonBaseWebView.this.baseWebViewLoadListener != null) {
                    CommonBaseWebView.this.baseWebViewLoadListener.onReceivedError();
                }

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (CommonBaseWebView.this.baseWebViewLoadListener != null) {
                    CommonBaseWebView.this.baseWebViewLoadListener.onReceivedError();
                }
            }
        });

    }

    public void setJsHandler(JSHandler handler) {
        jsHandler = handler;
        // The previous bridge is removed under the same name before the new handler is added
        // again.
        removeJavascriptInterface("WebViewJavascriptBridge");
        initJavascriptInterface();
    }

    public JSHandler getJsHandler() {
        // Returns the current bridge, creating one if none is set.
        if (jsHandler == null) {
            jsHandler = new JSHandler();
        }
        return jsHandler;
    }

    /**
     * 初始化javascript通讯
     */
    protected void initJavascriptInterface() {
        LogUtil.d(TAG, "initJavascriptInterface jsHandler == " + ((jsHandler == null) ? "null" : "not null") + "@" + this + " @" + Thread.currentThread().getId());
        if (jsHandler == null) {
            jsHandler = new JSHandler();
        }
        // A handler that is already bound to a WebView keeps that binding; only an unbound handler
        // is attached to this view.
        if (jsHandler.getWebView() == null) {
            jsHandler.setWebView(this);
        }
        addJavascriptInterface(jsHandler, "WebViewJavascriptBridge");
    }

    public void loadMyUrl(String url) {
        if (!StringUtils.isEmpty(url) && (-1 != url.toLowerCase().indexOf("file://")) && ((-1 == url.toLowerCase().indexOf("file:///android_asset")) || url.contains("..") || url.toLowerCase().contains("%2e"))) {
            LogUtil.debug("web-test", "url direciton to local file");
            AppUtils.showToast(mContext, "不允许读取本地文件，请退出！");
        } else {
            loadUrl(url);
        }
    }

    /**
     * 设置登录cookie值
     */
    public void setPassportCookie() {
        // The sync manager is created before cookies are written and synced at the end, which
        // older API levels need for cookies to persist.
        CookieSyncManager.createInstance(Tao800Application.getInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieDao cookieDao = CookieDao.getInstance();
        List<AbstractCookie> list = cookieDao.loadCookies(RequestParams.COOKIE_DOMAIN);

        if (AppUtils.isEmptyList(list)) {
            // With no stored cookies, PassportApi.clearCookies is called instead of writing
            // anything.
            PassportApi.clearCookies();
        } else {
            Iterator<?> i = list.iterator();
            while (i.hasNext()) {
                AbstractCookie citem = (AbstractCookie) i.next();
                String key = citem.getName();
                String value = citem.getValue();
                // Each cookie is written against COOKIE_URL as a bare "name=value" pair, with no
                // extra attributes.
                String skey = (key + "=" + value);
                cookieManager.setCookie(RequestParams.COOKIE_URL, skey);
            }
        }

        CookieSyncManager.getInstance().sync();
    }
}
