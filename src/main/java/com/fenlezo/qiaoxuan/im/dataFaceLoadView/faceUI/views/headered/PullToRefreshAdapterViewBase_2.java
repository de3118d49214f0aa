/*
 * Hosts a scrolling AbsListView for the pull-to-refresh base and decides when a pull may start at
 * the top or at the bottom. addContentView puts the list in a FrameLayout that setEmptyView also
 * uses, so it must run before any empty view is set. isReadyForPullStart and isReadyForPullEnd
 * read the list's scroll position through updateHeaderState and isReadyForPull, and both refuse a
 * pull when getMode() returns 4.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.share.components.PullToRefreshBase;

import unnamed.DisplayUtils;

public abstract class PullToRefreshAdapterViewBase_2<T extends AbsListView> extends
        PullToRefreshBase<T> {

    private View emptyView;
    private FrameLayout emptyContainer;

    public PullToRefreshAdapterViewBase_2(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase_2(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshAdapterViewBase_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Jumps back to the first position; a view that is neither a ListView nor a GridView is left
     * unchanged.
     */
    public void setBackToTopView() {
        if (refreshableView instanceof ListView)
            ((ListView) refreshableView).setSelection(0);
        else if (refreshableView instanceof GridView)
            ((GridView) refreshableView).setSelection(0);
    }

    /**
     * 设置EmptyView到自身
     */
    public final void setEmptyView(View newEmptyView) {
        // The old empty view leaves the container before the new one is added, so at most one is
        // attached; passing null just clears it.
        if (null != emptyView) {
            emptyContainer.removeView(emptyView);
        }

        if (null != newEmptyView) {
            // A view can have only one parent, so it is detached from its current ViewGroup first;
            // addView would otherwise throw IllegalStateException.
            ViewParent newEmptyViewParent = newEmptyView.getParent();
            if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
                ((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
            }
            emptyContainer.addView(newEmptyView,
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }

        // AbsListView then shows this view in place of the list while its adapter is empty.
        emptyView = newEmptyView;
        ((AbsListView) refreshableView).setEmptyView(newEmptyView);
    }

    /**
     * The container gets LinearLayout params with zero height and weight 1, so it takes the space
     * its siblings leave over.
     */
    @Override
    protected void addContentView(Context context, T source) {
        emptyContainer = new FrameLayout(context);
        emptyContainer.addView(source, ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT);
        addView(emptyContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                0, 1.0f));
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (getMode() == 4) {
            LogUtil.d("ybj", "MODE_DISABLE");
            return false;
        } else {
            LogUtil.d("ybj", "isFirstItemVisible()" + updateHeaderState());
            return updateHeaderState();
        }
    }

    /**
     * Returns true when a pull from the top may start, and an empty list counts as at the top.
     * With position 0 or 1 first visible, child 0 must not sit more than 2 dp above the list's
     * top. At 3x density (2 dp = 6 px) with a list top of 0, a child top of -5 passes and -10 does
     * not. Position 2 counts only when isDisabledWhileBusy is set, and then child 2 is checked
     * against a plain 2 px margin. Any later position returns false.
     */
    public boolean updateHeaderState() {
        boolean b;
        LogUtil.d("ybj2", "isMargeTop=" + isDisabledWhileBusy);
        LogUtil.d("ybj", "refreshableView.getFirstVisiblePosition()" + refreshableView.getFirstVisiblePosition());
        LogUtil.d("ybj2", "refreshableView.getFirstVisiblePosition():" + refreshableView.getFirstVisiblePosition());
        if (refreshableView.getCount() == 0) {
            b = true;
            LogUtil.d("ybj", "isFirstItemVisible" + b);
        } else {
            if (refreshableView.getFirstVisiblePosition() == 0) {
                View firstVisibleChild = refreshableView.getChildAt(0);
                LogUtil.d("ybj", "firstVisibleChild" + firstVisibleChild);
                if (firstVisibleChild != null) {
                    LogUtil.d("ybj2", "firstVisibleChild.getTop():" + firstVisibleChild.getTop());
                    LogUtil.d("ybj2", "refreshableView.getTop():" + refreshableView.getTop());

                    boolean firNew = (firstVisibleChild.getTop() >= refreshableView.getTop());
                    LogUtil.d("ybj", "firstVisibleChild.getTop() >= refreshableView.getTop()" + firNew);


                    b = (firstVisibleChild.getTop() + DisplayUtils.dpToPx(getContext(), 2.0F) < refreshableView.getTop()) ? false : true;
                } else {
                    b = false;
                    LogUtil.d("ybj", "refreshableView.getFirstVisiblePosition()" + refreshableView.getFirstVisiblePosition());
                }
            } else if (refreshableView.getFirstVisiblePosition() == 1) {
                View firstVisibleChild = refreshableView.getChildAt(0);
                LogUtil.d("ybj", "firstVisibleChild" + firstVisibleChild);
                if (firstVisibleChild != null) {
                    LogUtil.d("ybj2", "firstVisibleChild.getTop():" + firstVisibleChild.getTop());
                    LogUtil.d("ybj2", "refreshableView.getTop():" + refreshableView.getTop());

                    boolean firNew = (firstVisibleChild.getTop() >= refreshableView.getTop());
                    LogUtil.d("ybj", "firstVisibleChild.getTop() >= refreshableView.getTop()" + firNew);


                    b = (firstVisibleChild.getTop() + DisplayUtils.dpToPx(getContext(), 2.0F) < refreshableView.getTop()) ? false : true;
                } else {
                    b = false;
                    LogUtil.d("ybj", "refreshableView.getFirstVisiblePosition()" + refreshableView.getFirstVisiblePosition());
                }
            } else if (refreshableView.getFirstVisiblePosition() == 2 && isDisabledWhileBusy) {
                View firstVisibleChild = refreshableView.getChildAt(2);
                LogUtil.d("ybj2", "firstVisibleChild" + firstVisibleChild);
                if (firstVisibleChild != null) {
                    LogUtil.d("ybj2", "firstVisibleChild.getTop():" + firstVisibleChild.getTop());
                    LogUtil.d("ybj2", "refreshableView.getTop():" + refreshableView.getTop());

                    boolean firNew = (firstVisibleChild.getTop() >= refreshableView.getTop());
                    LogUtil.d("ybj", "firstVisibleChild.getTop() >= refreshableView.getTop()" + firNew);


                    b = (firstVisibleChild.getTop() + 2 <= refreshableView.getTop()) ? false : true;
                } else {
                    b = false;
                    LogUtil.d("ybj", "refreshableView.getFirstVisiblePosition()" + refreshableView.getFirstVisiblePosition());
                }
            } else {
                b = false;
                LogUtil.d("ybj", "refreshableView.getFirstVisiblePosition()" + refreshableView.getFirstVisiblePosition());
            }
        }
        return b;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        if (getMode() == 4) {
            return false;
        } else {
            return isReadyForPull();
        }
    }

    /**
     * Returns true when the last item is fully in view: count - 1 must be the last visible
     * position, and that child's bottom must not pass the list's bottom. An empty list is always
     * ready.
     */
    public boolean isReadyForPull() {
        int visibileLastIndex = refreshableView.getLastVisiblePosition();
        int count = refreshableView.getCount();
        if (count == 0) {
            return true;
        } else if (visibileLastIndex == (count - 1)) {
            // getChildAt counts on-screen children, so the adapter position is shifted by the
            // first visible one: first 10 and last 19 give child 9.
            final int childIndex = visibileLastIndex - refreshableView.getFirstVisiblePosition();
            final View lastVisibleChild = refreshableView.getChildAt(childIndex);
            if (null != lastVisibleChild) {
                return lastVisibleChild.getBottom() <= refreshableView.getBottom();
            }
        }
        return false;
    }
}
