/*
 * Registers the activity as its own load-error listener on the container layout; layout must
 * already be set by initLayout when this onCreate reaches that line.
 */
package com.fenlezo.qiaoxuan.common.activity;

import android.os.Bundle;

import com.fenlezo.qiaoxuan.common.views.BaseLayout;

public abstract class BaseRecyclerViewActivity extends BaseDataLoadedActivity implements BaseLayout.OnLoadErrorListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout.setOnLoadErrorListener(this);
    }
}
