/*
 * Supplies page-view tracking data for activities: the class name is mapped to a position type,
 * and the page id falls back to an empty string.
 */
package com.fenlezo.qiaoxuan.common.activity;

import android.support.v4.app.FragmentActivity;

import unnamed.PageViewTracker;
import unnamed.PageViewInfo;
import unnamed.AppUtils;

/**
 * 统计activity
 */
public class BaseStatisticActivity extends FragmentActivity implements PageViewInfo {

    private String pageId;
    private boolean pvEnabled = false;

    public void setPvEnabled(boolean pvEnabled) {
        this.pvEnabled = pvEnabled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page entry is reported only after setPvEnabled(true), but page exit is reported on every
        // destroy.
        if (pvEnabled) {
            PageViewTracker.onPageEnter(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PageViewTracker.onPageExit(this);
    }

    @Override
    public String getObjectName() {
        return toString();
    }

    @Override
    public String getPosType() {
        return PageViewTracker.mapClassNameToPosType(this.getClass().getName());
    }

    @Override
    public String getPageId() {
        return AppUtils.isEmptyOrNull(pageId) ? "" : pageId;
    }

    @Override
    public boolean delayPV() {
        return false;
    }
}
