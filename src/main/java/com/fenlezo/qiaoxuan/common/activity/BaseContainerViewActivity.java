/*
 * Wraps a subclass's layout resource in a BaseLayout that becomes the content view; layout stays
 * null until initLayout runs, so setPageTitle must be called after it.
 */
package com.fenlezo.qiaoxuan.common.activity;

import com.fenlezo.qiaoxuan.common.views.BaseLayout;

/**
 * 外层容器打包的类
 */
public class BaseContainerViewActivity extends BaseActivity {
    protected BaseLayout layout;

    protected void setPageTitle(String title) {
        layout.setTitle(title);
    }

    protected void initLayout(int resId, boolean needLogin) {
        layout = new BaseLayout(this, resId, null, needLogin);
        setContentView(layout);
    }
}
