/*
 * Gives subclass fragments a shared BaseLayout field, which initLayout builds from a layout
 * resource id.
 */
package com.fenlezo.qiaoxuan.common.fragment;

import android.content.Context;

import com.fenlezo.qiaoxuan.common.views.BaseLayout;

public class BaseContainerFragment extends BaseFragment {
    protected BaseLayout layout;

    protected void initLayout(Context context, int layoutId, boolean appendable) {
        layout = new BaseLayout(context, layoutId, null, appendable);
    }
}
