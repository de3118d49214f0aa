/*
 * Draws one dot per real banner page and animates the selected dot while a ViewPager scrolls.
 * Nothing is drawn until setRealCount gives a count above zero. setViewPager registers this view
 * as the pager's page-change listener. onPageScrolled and onPageSelected then fold the pager
 * position into currentIndex by modulo and store the drag fraction in offset. onDraw reads those
 * two values to place a head circle and a tail circle, and joins them with a pinched path.
 */
package com.fenlezo.qiaoxuan.common.views.templates.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 循环banner的圆点指示器。Pages are mapped onto the real count (position % realCount); while a
 * page is dragged the selected dot stretches towards the next one along two quadratic Bezier
 * edges, then snaps there.
 */
public class LoopBezierPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final int COLOR_NORMAL = 0x80FFFFFF;     // 半透明白
    private static final int COLOR_SELECTED = 0xFFFFFFFF;   // 白

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every frame and reset before each bridge is built, so an earlier outline is never
     * drawn again.
     */
    private final Path path = new Path();
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    /**
     * Number of dots. At 0, onDraw draws nothing and both scroll callbacks ignore pager events.
     */
    private int realCount = 0;
    private int currentIndex = 0;
    /**
     * Drag fraction, from 0 to 1, towards the page after currentIndex, as onPageScrolled reports
     * it.
     */
    private float offset = 0f;
    /**
     * False hides the dots, e.g. for a single banner.
     */
    private boolean needCircle = true;

    public LoopBezierPageIndicator(Context context) {
        this(context, null);
    }

    public LoopBezierPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp and 12dp are turned into pixels with the display density; at density 2 that is 6 px
        // and 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
        normalPaint.setColor(COLOR_NORMAL);
        selectedPaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager viewPager) {
        // Leaves a previously set pager first, so switching pagers does not leave this view
        // listening to the old one.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setNeedCircle(boolean needCircle) {
        this.needCircle = needCircle;
        invalidate();
    }

    /**
     * @param count   真实页数
     * @param current 当前选中的真实位置
     */
    public void setRealCount(int count, int current) {
        realCount = count;
        // Modulo maps a pager position onto a dot: current 7 with count 3 gives dot 1. A count of
        // 0 pins the index to 0 and avoids a division by zero.
        currentIndex = count > 0 ? current % count : 0;
        offset = 0f;
        // The measured width depends on realCount, so a new layout pass is needed.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One spacing slot per dot plus padding, and one slot when there are no dots. At 24 px
        // spacing, 4 dots need 96 px plus padding. The height is one dot diameter plus a pixel.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(realCount, 1) * spacing);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Centre x of dot i, with the row of dots centred in the view.
     */
    private float dotX(int i) {
        float rowWidth = realCount * spacing;
        // Centres the row: with 200 px of inner width and 4 dots at 24 px (a 96 px row), left is
        // padding + 52, so dot 0 sits at padding + 64.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        return left + spacing * i + spacing / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!needCircle || realCount <= 0) {
            return;
        }
        // Vertical centre of the padded area, shared by every dot.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < realCount; i++) {
            canvas.drawCircle(dotX(i), cy, radius, normalPaint);
        }

        int next = currentIndex + 1;
        if (next >= realCount) {
            // From the last dot back to the first: no stretch across the row, just jump halfway.
            canvas.drawCircle(dotX(offset < 0.5f ? currentIndex : 0), cy, radius, selectedPaint);
            return;
        }
        float start = dotX(currentIndex);
        float distance = dotX(next) - start;
        // The head leads in the first half of the drag, the tail catches up in the second.
        float head = start + distance * Math.min(1f, offset * 2f);
        // At offset 0.25 the head is halfway and the tail still at the start; at 0.75 the head is
        // on the next dot and the tail halfway. At 0 and 1 both circles coincide.
        float tail = start + distance * Math.max(0f, offset * 2f - 1f);
        canvas.drawCircle(head, cy, radius, selectedPaint);
        canvas.drawCircle(tail, cy, radius, selectedPaint);
        // The bridge is drawn only while the circles are apart; when they coincide it would
        // enclose no area.
        if (head - tail > 0f) {
            float middle = (head + tail) / 2f;
            // The waist thins as the gap grows. The gap peaks at half the distance, at offset 0.5,
            // which gives a waist of 0.7 times the radius.
            float waist = radius * (1f - 0.6f * (head - tail) / distance);
            path.reset();
            // The path runs along the top from tail to head, bowing towards the waist, then down
            // the head side and back along the bottom, closing a band between the two circles.
            path.moveTo(tail, cy - radius);
            path.quadTo(middle, cy - waist, head, cy - radius);
            path.lineTo(head, cy + radius);
            path.quadTo(middle, cy + waist, tail, cy + radius);
            path.close();
            canvas.drawPath(path, selectedPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (realCount <= 0) {
            return;
        }
        // position is the page the drag starts from, so its modulo names the starting dot:
        // position 5 with 3 dots is dot 2.
        currentIndex = position % realCount;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (realCount <= 0) {
            return;
        }
        currentIndex = position % realCount;
        // Clearing offset snaps the selection to the new dot even before the scroll ends.
        offset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
