/*
 * Gives the pull-to-refresh base a plain ListView as its refreshable child and exposes the base
 * class's header view.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.headered.PullToRefreshAdapterViewBase_2;

/**
 * The chat's message list: a ListView under the pull-to-refresh header.
 */
public class IMPullToRefreshListView extends PullToRefreshAdapterViewBase_2<ListView> {

    public IMPullToRefreshListView(Context context) {
        super(context);
    }

    public IMPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The standard android.R.id.list id lets code that looks up that id find this list. Layout
        // attributes are passed to the ListView as well.
        listView.setId(android.R.id.list);
        return listView;
    }

    public View getHeaderView() {
        // headerView is a field of the base class, handed out here so callers can reach it.
        return headerView;
    }
}
