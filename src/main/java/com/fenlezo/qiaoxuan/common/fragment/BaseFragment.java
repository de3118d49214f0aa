/*
 * Base fragment that records the host activity and context in onAttach, registers with EventBus on
 * request, and turns a LoginEvent into a page refresh. The refresh runs at once, or is deferred to
 * the next onResume when refreshOnPosType is on. Page-view tracking is switched on through
 * setResumeTrackEnabled by either setPvEnabled or setMainTabVisible. Subclasses override
 * onViewReady for one-time setup and onRefresh to reload data.
 */
package com.fenlezo.qiaoxuan.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.LoginEvent;

/**
 * 所有页面fragment的基类：持有宿主activity/context，管理EventBus注册、页面统计开关和登录后的刷新。
 */
public class BaseFragment extends BaseStatisticFragment {
    /**
     * Set in onAttach. Both stay null until the fragment is attached.
     */
    protected Activity activity;
    protected Context context;

    /**
     * Holds the last value passed to setEventBusEnabled. Registration itself is always checked
     * with isRegistered, because EventBus rejects registering the same subscriber twice.
     */
    private boolean eventBusEnabled = false;
    /**
     * Only stored. Passing false does not switch resume tracking off again.
     */
    private boolean mainTabVisible = false;
    /**
     * true时登录状态变化只标记刷新，等页面重新显示时再刷新（主tab里的页面由MainActivity在切换时触发）。
     */
    private boolean refreshOnPosType = false;
    /**
     * Set by markNeedRefresh and consumed by the next onResume, so several login events before a
     * resume cause one refresh.
     */
    private boolean needRefresh = false;
    /**
     * Lives on the fragment instance, not the view, so onViewReady fires once per instance even
     * when the view is rebuilt.
     */
    private boolean viewReady = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    /**
     * 页面统计：打开后每次onResume记一次页面访问。
     */
    public void setPvEnabled(boolean pvEnabled) {
        setResumeTrackEnabled(pvEnabled);
    }

    /**
     * 打开后本fragment的@Subscribe方法（包括登录事件）才能收到事件，onDestroy时注销。
     */
    public void setEventBusEnabled(boolean enabled) {
        eventBusEnabled = enabled;
        if (enabled) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public boolean isEventBusEnabled() {
        return eventBusEnabled;
    }

    /**
     * 页面放在主tab里显示：每次显示都记一次页面访问。
     */
    public void setMainTabVisible(boolean visible) {
        mainTabVisible = visible;
        if (visible) {
            setResumeTrackEnabled(true);
        }
    }

    public boolean isMainTabVisible() {
        return mainTabVisible;
    }

    /**
     * 有posType的页面：登录后不立即刷新，只做标记，页面再显示时刷新。需要接收登录事件，所以同时打开EventBus。
     */
    public void refreshOnPosType(boolean enabled) {
        // Passing false keeps the EventBus registration; only the deferral stops.
        refreshOnPosType = enabled;
        if (enabled) {
            setEventBusEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 视图第一次建好后通知子类，重建视图（切换tab）时不再重复。
        if (!viewReady) {
            viewReady = true;
            onViewReady();
        }
    }

    /**
     * 视图第一次建好、宿主activity创建完成时调用一次。
     */
    protected void onViewReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            // Cleared before the refresh runs, so a markNeedRefresh called from inside onRefresh
            // schedules the next resume instead of being wiped.
            needRefresh = false;
            onRefreshRequested();
        }
    }

    /**
     * 要求页面重新加载数据，默认交给onRefresh。
     */
    public void onRefreshRequested() {
        onRefresh();
    }

    /**
     * 刷新页面数据，子类覆盖。
     */
    protected void onRefresh() {
    }

    /**
     * 标记页面需要刷新，下一次onResume时刷新。
     */
    protected void markNeedRefresh() {
        needRefresh = true;
    }

    /**
     * 登录成功：页面数据和用户有关，重新加载。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(LoginEvent event) {
        // Delivered on the main thread. A deferred page only sets needRefresh; any other page
        // reloads immediately through onRefreshRequested.
        if (refreshOnPosType) {
            markNeedRefresh();
        } else {
            onRefreshRequested();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters whether or not eventBusEnabled is set, since refreshOnPosType can register
        // without the caller touching it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
