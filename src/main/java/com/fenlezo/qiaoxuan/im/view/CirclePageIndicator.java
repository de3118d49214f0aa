/*
 * Draws one dot for each page of the attached pager, with the selected page's dot darker, and
 * passes every pager callback on to an optional second listener. setViewPager registers this view
 * with the pager and copies the pager's current item. After that, onPageSelected keeps currentPage
 * in step and redraws. Nothing is drawn until setNeedCircle(true) has been called and the pager
 * has an adapter with at least one page.
 */
package com.fenlezo.qiaoxuan.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;

/**
 * A row of dots under a ViewPager, the current page's dot filled. It listens to the pager and
 * passes the page events on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Optional; each callback below checks it for null before passing the event on.
     */
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private boolean needCircle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Registering here means onPageSelected starts updating currentPage; without this call
        // onDraw finds no pager and draws nothing.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Dots are drawn only when set. */
    public void setNeedCircle(boolean needCircle) {
        this.needCircle = needCircle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, but height is always the 12 dp value, whatever spec the
        // parent passes.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                DisplayUtils.dpToPx(getContext(), 12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The count is 0 when no pager or adapter is set, which ends the draw just below.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (!needCircle || count == 0) {
            return;
        }
        float radius = DisplayUtils.dpToPx(getContext(), 3);
        float gap = radius * 4;
        // Centres the row. With a 3 dp radius the gap is 12 dp, so 5 dots span 48 dp between the
        // first and last centres, and the first sits 24 dp left of the middle.
        float left = (getWidth() - gap * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? Color.GRAY : Color.LTGRAY);
            canvas.drawCircle(left + gap * i, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection changes the highlight, so the dot does not move while a swipe is in
        // progress.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
