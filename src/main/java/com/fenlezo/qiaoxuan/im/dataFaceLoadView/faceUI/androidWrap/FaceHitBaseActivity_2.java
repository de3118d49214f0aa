package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap;

import android.os.Bundle;

/**
 *   带布局的 Activity 基类
 */
public abstract class FaceHitBaseActivity_2 extends FaceBaseActivity_1 {

    /** 页面在前台（onResume 到 onPause）；setPvEnabled 随之开关 */
    protected boolean isOnTop;

    /**
     * The screen's layout, set in onCreate; 0 for a screen that sets its content itself.
     */
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }

    @Override
    protected void onResume() {
        isOnTop = true;
        setPvEnabled(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isOnTop = false;
        setPvEnabled(false);
        super.onPause();
    }

    public boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public void finishPage() {
        finish();
    }
}
