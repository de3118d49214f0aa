/*
 * Base for the app's activities. On each incoming intent, whether from onCreate or onNewIntent, it
 * either reports that a push notification was opened or records whether a deep link asked to
 * return home on exit, and finish() then opens the home route when that was asked. It also gives
 * subclasses one main-thread Handler, built lazily.
 */
package com.fenlezo.qiaoxuan.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import unnamed.ReportManager;
import unnamed.AppRouter;
import unnamed.StringUtils;

public class BaseActivity extends BaseStatisticActivity {
    private Handler handler;

    protected boolean goHomeAfterBack = false;
    private boolean hasDeepLink = false;

    protected String pollPushEvent;

    public Handler getHandler() {
        if (null == handler) {
            handler = new Handler(getMainLooper());
        }
        return handler;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            pollPushEvent = intent.getStringExtra("poll_push_event");
            if(!TextUtils.isEmpty(pollPushEvent)){
                String channel = intent.getStringExtra("push_event_channel");
                // A channel of "hw" reports under "hwpc"; with no channel the report goes under
                // "xmpc".
                String ch = !StringUtils.isEmpty(channel) ? channel + "pc" : "xmpc";
                ReportManager.report(Tao800Application.getInstance(), ch, "d:" + pollPushEvent);
                ReportManager.flush();
            }else {
                Uri data = intent.getData();
                if(data != null){
                    handleUri(data);
                }
            }
        }
    }

    private void handleUri(Uri uri){
        // hasDeepLink is never reset, and a push intent skips this step, so a later intent without
        // a URI keeps the earlier goHomeAfterBack.
        hasDeepLink = true;
        // Android's getBooleanQueryParameter treats "false" or "0" as false and any other present
        // value as true; an absent parameter gives false.
        goHomeAfterBack = uri.getBooleanQueryParameter("goHomeAfterBack", false);
    }

    @Override
    public void finish() {
        if (hasDeepLink && goHomeAfterBack && !getClass().getSimpleName().equals("MainActivity")) {
            AppRouter.openUrl(this, "qiaoxuan://m.qiaoxuan.com/mid/app/home");
        }
        super.finish();
    }
}
