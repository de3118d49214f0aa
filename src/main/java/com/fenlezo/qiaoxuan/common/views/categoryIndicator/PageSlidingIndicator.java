/*
 * Builds one equal-width TextView tab per adapter page in setViewPager and listens to the pager
 * for page changes. onDraw paints a 2 dp bar under the child at index current, and onPageSelected
 * updates that index. A tab tap calls setCurrentItem, which in turn fires onPageSelected to move
 * the bar.
 */
package com.fenlezo.qiaoxuan.common.views.categoryIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DisplayUtils;

/**
 * Tabs for a ViewPager, one per page with the page's title; the current tab is underlined and a
 * tap on a tab opens its page.
 */
public class PageSlidingIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private int current;
    /**
     * Black, the Paint default, until setIndicatorColorResource sets a color.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageSlidingIndicator(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; without this call the bar would never be painted.
        setWillNotDraw(false);
    }

    public PageSlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setIndicatorColorResource(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        // The tabs match the adapter's pages at the time of this call.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // A width of 0 with weight 1 splits the width equally: three tabs across 900 px get
            // 300 px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Taken from the pager so the bar starts under the page already open.
        current = pager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(current);
        if (tab != null) {
            int height = DisplayUtils.dpToPx(getContext(), 2);
            // The bar jumps to a tab only on selection, since onPageScrolled does nothing.
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
