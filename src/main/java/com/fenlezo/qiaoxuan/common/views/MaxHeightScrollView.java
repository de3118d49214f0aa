/*
 * Limits a ScrollView's height to a third of the screen by swapping the height spec for an AT_MOST
 * limit before normal measuring. The screen size comes from the Activity's default display. If the
 * context is not an Activity, the error is printed and the incoming spec is used unchanged.
 */
package com.fenlezo.qiaoxuan.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

/**
 * 高度最多为屏幕三分之一的ScrollView，用法跟ScrollView一致，在xml中添加控件名称
 */
public class MaxHeightScrollView extends ScrollView {
    private Context context;

    public MaxHeightScrollView(Context appContext) {
        super(appContext);
        initContext(appContext);
    }

    public MaxHeightScrollView(Context appContext, AttributeSet attrs) {
        super(appContext, attrs);
        initContext(appContext);
    }

    public MaxHeightScrollView(Context appContext, AttributeSet attrs, int defStyle) {
        super(appContext, attrs, defStyle);
        initContext(appContext);
    }

    private void initContext(Context appContext) {
        this.context = appContext;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = 0;
        try {
            Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);
            // Example: on a 1920-pixel-tall screen the cap is 640 pixels. With AT_MOST, shorter
            // content still wraps to its own height.
            h = metrics.heightPixels / 3;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parent's spec is discarded whenever the lookup succeeds, so the cap applies even
        // under an EXACTLY spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
