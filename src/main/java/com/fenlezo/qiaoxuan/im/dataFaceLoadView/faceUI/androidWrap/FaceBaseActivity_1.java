/*
 * Abstract base activity that reads launch extras, tracks foreground state and reports push-opened
 * launches. onCreate records the "from" extra, stores the subclass's getPageType, installs a new
 * Handler and passes the intent to handleIntent; onNewIntent uses handleIntent too. handleIntent
 * either reports a poll_push_event to ReportManager and stops, or marks a data URI as handled and
 * reads its goHomeAfterBack flag. onResume first hands getPendingEvent to handleEvent, then sets
 * resumed and calls onPageVisibilityChanged(true). onPause clears resumed and signals false.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.activity.BaseStatisticActivity;

import unnamed.AnalysisType;
import unnamed.ReportManager;
import unnamed.StringUtils;

/**
 *   Activity 基类
 */
public abstract class FaceBaseActivity_1 extends BaseStatisticActivity {
    public String fromSource;
    /** 业务表示符 */
    protected String stateKey = "";
    protected String stateValue = "";
    protected String stateTag = "";
    protected String stateName = "";
    /** 页面类型 */
    protected int pageType;
    protected boolean allowBack = true;// 默认允许返回上一页
    /**
     * Only handleUri changes this, from the launch URI's goHomeAfterBack query parameter.
     */
    protected boolean goHomeAfterBack = false;// 默认返回上一个页面如果栈空不返回主页
    // 页面状态
    protected boolean resumed;
    // 主线程handler
    private Handler handler;

    private String extraKey = "";


    public void setPageType(int pageType) {
        this.pageType = pageType;
    }


    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /** 未设置时创建主线程handler */
    public Handler getHandler() {
        // The handler is created lazily on the main looper if nothing has set one. onCreate
        // installs a Handler bound to the creating thread's looper first.
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;
        super.onCreate(savedInstanceState);
        intent = getIntent();
        if (intent != null) {
            // Any exception while reading the extra is printed and fromSource stays null, so
            // creation continues.
            try {
                fromSource = intent.getStringExtra("from");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 页面类型处理
        setPageType(getPageType());
        // 初始化handler
        setHandler(new Handler());
        // 处理推送信息
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 总是先处理待处理事件
        handleEvent(getPendingEvent());

        // 设置页面已经在使用状态
        setResumed(true);
        onPageVisibilityChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setResumed(false);
        onPageVisibilityChanged(false);
    }

    /** 页面显示或离开（onResume/onPause） */
    public void onPageVisibilityChanged(boolean isVisible) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void onPrepare() {

    }

    /**
     * 处理事件
     **/
    public boolean handleEvent(AnalysisType event) {
        return false;
    }

    public AnalysisType getPendingEvent() {
        return null;
    }

    /**
     *    功能:业务定义属于哪种页面
     */
    public abstract int getPageType();

    // ---------------------------------------

    /**
     * 记录是否处理启动活动的URI数据
     */
    private boolean uriHandled = false;

    private boolean enabled = true;

    public boolean isUriHandled() {
        return uriHandled;
    }


    /**
     * 标记已处理uri, 读取goHomeAfterBack参数
     */
    private void handleUri(Uri uri) {
        uriHandled = true;
        // A missing parameter gives false, so a later URI without it resets an earlier true value.
        goHomeAfterBack = uri.getBooleanQueryParameter("goHomeAfterBack", false);
    }


    /**
     * 对intent 进行处理: 获取推送数据
     */
    private void handleIntent(Intent intent) {

        if (intent == null) return;

        // pollPushEvent is overwritten on every intent, including with null. A non-empty push
        // event takes priority: after reporting, the method returns, so the data URI is not
        // examined.
        pollPushEvent = intent.getStringExtra("poll_push_event");
        if (!TextUtils.isEmpty(pollPushEvent)) {
            String pushEventChannel = intent.getStringExtra("push_event_channel");
            // The channel defaults to xmpc; otherwise pc is appended. For example, channel gt with
            // event open reports under gtpc with text d:open.
            ReportManager.report(Tao800Application.getInstance(),
                    (StringUtils.isEmpty(pushEventChannel) ? "xmpc" : pushEventChannel + "pc"),
                    "d:" + pollPushEvent);
            ReportManager.flush();
            return;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            handleUri(uri);
            return;
        }
    }

    protected String pollPushEvent;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Calls Activity.finish directly, skipping any subclass override of finish.
     */
    public void closeNow() {
        super.finish();
    }

}
