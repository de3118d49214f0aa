/*
 * Opens a full-screen web page by wrapping one CommonWebViewFragment. The static invoke methods
 * pack the URL, title and three display flags into Intent extras. onCreate reads them back, lets a
 * matching deep-link URI override the URL and title, and passes everything to the fragment as its
 * arguments. Back presses go to the fragment, and the activity adds itself to Tao800Application on
 * create and removes itself on destroy.
 */
package com.fenlezo.qiaoxuan.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenlezo.qiaoxuan.common.activity.BaseActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import com.fenlezo.qiaoxuan.R;
import unnamed.StringUtils;

public class CommonWebViewActivity extends BaseActivity {
    private boolean isNeedTitle;
    private boolean isNeedBackBtn = true;
    private boolean isNeedPullRefresh = false;

    private String mCurrentUrl;
    private String titleTextFormOutSide;
    private CommonWebViewFragment commonWebViewFragment;

    /**
     * Shorthand with an empty title, the title bar and back button shown, and pull-to-refresh off.
     */
    public static void invoke(Activity activity, String url) {
        invoke(activity, url, "", true, true, false);
    }

    public static void invoke(Activity activity, String url, String titleText) {
        invoke(activity, url, titleText, true, true, false);
    }

    /**
     * The extra keys written here are the ones initExtra reads back.
     */
    public static void invoke(Activity activity, String url, String titleText, boolean isNeedTitle, boolean isNeedBackBtn
            , boolean isNeedPullRefresh) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra("intent_key_h5_fragment_url", url);
        intent.putExtra("intent_key_h5_fragment_title_text", titleText);
        intent.putExtra("intent_key_h5_fragment_need_title", isNeedTitle);
        intent.putExtra("intent_key_h5_fragment_need_back_btn", isNeedBackBtn);
        intent.putExtra("intent_key_h5_fragment_need_pull_refresh", isNeedPullRefresh);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initFragment because the fragment is placed into its
        // fragment_container. initExtra runs first because the fragment is built from the fields
        // it fills.
        setContentView(R.layout.layer_common_webview_activity);
        initExtra();
        initFragment();
        Tao800Application.addActivity(this);
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("intent_key_h5_fragment_url")) {
                mCurrentUrl = intent.getStringExtra("intent_key_h5_fragment_url");
            }
            if (intent.hasExtra("intent_key_h5_fragment_title_text")) {
                titleTextFormOutSide = intent.getStringExtra("intent_key_h5_fragment_title_text");
            }
            // With the extras absent, as in a bare deep-link intent, the title bar and back button
            // are shown and pull-to-refresh stays off.
            isNeedTitle = intent.getBooleanExtra("intent_key_h5_fragment_need_title", true);
            isNeedBackBtn = intent.getBooleanExtra("intent_key_h5_fragment_need_back_btn", true);
            isNeedPullRefresh = intent.getBooleanExtra("intent_key_h5_fragment_need_pull_refresh", false);
        }
        // Runs after the extras are read, so values from a matching deep-link URI replace them.
        initScheme(intent);
    }

    private void initScheme(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if(uri != null) {
                // Only URIs with this prefix are used. A url or title parameter that is present
                // but empty sets the field to "", while an absent one keeps the extra's value.
                if(uri.toString().startsWith("qiaoxuan://m.qiaoxuan.com/h5/web")) {
                    if (uri.getQueryParameterNames().contains("url")) {
                        mCurrentUrl = StringUtils.isEmpty(uri.getQueryParameter("url")) ? "" : uri.getQueryParameter("url");
                    }
                    if (uri.getQueryParameterNames().contains("title")) {
                        titleTextFormOutSide = StringUtils.isEmpty(uri.getQueryParameter("title")) ? "" : uri.getQueryParameter("title");
                    }
                }
            }
        }
    }

    private void initFragment() {
        commonWebViewFragment = CommonWebViewFragment.newInstance(mCurrentUrl, titleTextFormOutSide, isNeedTitle, isNeedBackBtn, isNeedPullRefresh);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, commonWebViewFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // While the fragment exists, super.onBackPressed is not called here; the fragment's
        // onBackPress goes back in web history or finishes the activity.
        if (commonWebViewFragment != null) {
            commonWebViewFragment.onBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tao800Application.removeActivity(this);
    }
}
