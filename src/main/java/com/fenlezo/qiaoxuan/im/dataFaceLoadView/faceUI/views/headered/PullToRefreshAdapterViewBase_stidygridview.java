/*
 * Base for a pull-to-refresh AbsListView built on PullToRefreshBase_2 that adds a jump back to the
 * first item and an empty view kept in a FrameLayout. setEmptyView replaces any earlier empty view
 * and then hands the new one to the list, which shows it while its adapter is empty.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.headered;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.pulltorefresh.PullToRefreshBase_2;

public abstract class PullToRefreshAdapterViewBase_stidygridview<T extends AbsListView> extends PullToRefreshBase_2<T> {

    private View emptyView;
    private FrameLayout emptyContainer;

    public PullToRefreshAdapterViewBase_stidygridview(Context context) {
        super(context);
    }


    public PullToRefreshAdapterViewBase_stidygridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackToTopView() {
        if(refreshableView instanceof ListView)
            ((ListView)refreshableView).setSelection(0);
        else if(refreshableView instanceof GridView)
            ((GridView)refreshableView).setSelection(0);
    }

    /**
     * 设置EmptyView到自身
     * 
     */
    public final void setEmptyView(View newEmptyView) {
        // The old view leaves the container first, so only one empty view is attached; null just
        // clears it.
        if (null != emptyView) {
            emptyContainer.removeView(emptyView);
        }

        if (null != newEmptyView) {
            // A view that still has a parent cannot be added to another ViewGroup, so it is
            // detached first.
            ViewParent newEmptyViewParent = newEmptyView.getParent();
            if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
                ((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
            }
            emptyContainer.addView(newEmptyView,
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }

        emptyView = newEmptyView;
        ((AbsListView)refreshableView).setEmptyView(newEmptyView);
    }

}
