/*
 * Wraps the activity's content in a BaseLayout built from a layout resource; initBaseLayout must
 * run before showTitle, which reads the layout field.
 */
package com.fenlezo.qiaoxuan.common.activity;

import com.fenlezo.qiaoxuan.common.views.BaseLayout;

public class BaseViewActivity extends BaseActivity {
	protected BaseLayout baseLayout;

	protected void showTitle(String title) {
		baseLayout.setTitle(title);
	}

	protected void initBaseLayout(int resId, boolean hasTitle) {
		baseLayout = new BaseLayout(this, resId, null, hasTitle);
		setContentView(baseLayout);
	}
}
