/*
 * An invisible activity that reads the URI from the intent that launched it. A supported URI gets
 * a go-home parameter appended and is passed to the app router together with the original intent;
 * an unsupported one shows a toast. The activity then finishes in onCreate, so it never stays on
 * screen, and an intent without data only finishes.
 */
package com.fenlezo.qiaoxuan.common.scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.StringUtils;

/**
 * 打开scheme,activity
 * scheme跳转拦截页面，Activity不可见，只为了获取intent
 */

public class SchemeInterceptor extends Activity {

    private boolean schemeCheckEnabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        finish();
    }


    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String schemeUrl = intent.getData().toString();
            if (!isSchemeSupported(schemeUrl)) {
                //不支持的scheme
                Toast.makeText(this, "此scheme不对外支持", Toast.LENGTH_SHORT).show();

            } else {
                schemeUrl = AppUtils.appendGoHomeParam(schemeUrl, true);
                AppRouter.openUrlWithIntent(SchemeInterceptor.this, schemeUrl, intent);
            }
        }
    }

    //判断是否支持此scheme
    private boolean isSchemeSupported(String scheme) {
        // While schemeCheckEnabled is false every URL passes. When it is true, only an empty URL
        // fails and triggers the toast.
        return !schemeCheckEnabled || !StringUtils.isEmpty(scheme);
    }

}
