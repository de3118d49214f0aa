/*
 * Callbacks through which CommonBaseWebView reports page start, finish, progress, title and load
 * errors to its owner.
 */
package com.fenlezo.qiaoxuan.common.webview;

import android.webkit.WebView;

public interface BaseWebViewLoadListener {
    void OnPageStartLoadListener(WebView webView, String url);

    void OnPageFinished(WebView webView, String url);

    void onProgressChanged(int newProgress);

    void OnReceiveTitle(String title);

    void onReceivedError();
}
