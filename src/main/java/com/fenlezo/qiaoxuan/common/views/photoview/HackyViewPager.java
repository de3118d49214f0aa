/*
 * A ViewPager for viewing images that can be locked so it ignores touches, and that treats an
 * IllegalArgumentException thrown while intercepting a touch as no interception.
 */
package com.fenlezo.qiaoxuan.common.views.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片查看Viewpager
 */
public class HackyViewPager extends ViewPager {
    /**
     * When true, both touch methods return false without reaching the ViewPager code, so swiping
     * between pages stops; both constructors start it false.
     */
    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !locked && super.onTouchEvent(event);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
