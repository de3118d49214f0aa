package com.fenlezo.qiaoxuan.common.views.templates.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * banner用的ViewPager：可关闭手势滑动，并能自动轮播到下一页。
 * It is meant for an endless adapter (InfinitePagerAdapter), so auto-cycling always moves to
 * getCurrentItem() + 1.
 */
public class LoopViewPager extends ViewPager {
    /**
     * 自动轮播间隔（毫秒）
     */
    private static final int CYCLE_INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while swiping is turned off, e.g. for a single banner.
     */
    private boolean noScroll = false;
    /**
     * Real number of pages. Auto-cycling does nothing for one page or none.
     */
    private int pageSize = 0;
    /**
     * Set by startAutoCycle and cleared by stopAutoCycle. pauseAutoCycle keeps it, so
     * recoverCycle knows whether to resume.
     */
    private boolean autoCycle = false;
    private boolean cycling = false;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            cycling = false;
            if (!autoCycle || pageSize <= 1 || getAdapter() == null) {
                return;
            }
            setCurrentItem(getCurrentItem() + 1, true);
            scheduleNext();
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 开始自动轮播
     */
    public void startAutoCycle() {
        autoCycle = true;
        handler.removeCallbacks(cycleTask);
        cycling = false;
        scheduleNext();
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoCycle() {
        autoCycle = false;
        cycling = false;
        handler.removeCallbacks(cycleTask);
    }

    /**
     * 暂停自动轮播，recoverCycle 可恢复
     */
    public void pauseAutoCycle() {
        cycling = false;
        handler.removeCallbacks(cycleTask);
    }

    /**
     * 恢复被暂停的自动轮播；未开始或已停止时不做任何事
     */
    public void recoverCycle() {
        if (autoCycle && !cycling) {
            scheduleNext();
        }
    }

    private void scheduleNext() {
        if (pageSize <= 1) {
            return;
        }
        cycling = true;
        handler.postDelayed(cycleTask, CYCLE_INTERVAL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner holds the cycle; lifting it resumes.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pauseAutoCycle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            recoverCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAutoCycle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recoverCycle();
    }
}
