/*
 * Draws a badge over a bitmap background. It shows either two numbers stacked above and below a
 * divider line, or an upward arrow icon. initAttributes reads sizes and color from the
 * lb_BackAndNumView attributes, with resource defaults, then builds the paints once. setPageNum
 * turns two counts into the two strings and decides whether the arrow is shown; setBackTop sets
 * that choice directly. onDraw picks the drawing path from backTop, using measuredWidth and
 * measuredHeight as kept up to date by onMeasure and onSizeChanged.
 */
package com.fenlezo.qiaoxuan.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import com.fenlezo.qiaoxuan.R;
import unnamed.AppUtils;

public class BackNumView extends View {
    /**
     * Drawing coordinates are fractions of this last measured or laid-out size.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * rightNumber is drawn above the divider and leftNumber below it. If either is empty, no
     * numbers are drawn.
     */
    public String rightNumber = "";
    public String leftNumber = "";
    private Bitmap background;
    private Paint textPaint;
    private Paint linePaint;
    private int textColor;
    private float lineThickness;
    private int dividerMargin;
    /**
     * When true, onDraw draws the arrow icon instead of the numbers.
     */
    boolean backTop = false;
    private int backTopMargin;
    private Context context;
    private int demoNumSize;
    private int numberSize;

    /**
     * With no attributes, initAttributes falls back to the default resource values.
     */
    public BackNumView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * defStyleAttr goes only to super. initAttributes reads attributes without a default style.
     */
    public BackNumView(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public BackNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Each attribute falls back to an app resource reached through
     * Tao800Application.getInstance(), so that instance must exist before the view is created.
     * recycle() must come after every read.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.lb_BackAndNumView);
        demoNumSize = a.getDimensionPixelSize(R.styleable.lb_BackAndNumView_lb_demoNumSize, Tao800Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.page_demo_size));
        numberSize = a.getDimensionPixelSize(R.styleable.lb_BackAndNumView_lb_numerNum, Tao800Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.page_numer_size));
        textColor = a.getColor(R.styleable.lb_BackAndNumView_lb_backAndNumColor, Tao800Application.getInstance().getResources().getColor(R.color.lb_page_num_color));
        // The thickness is read as a float. Its default is a pixel offset widened to float.
        lineThickness = a.getFloat(R.styleable.lb_BackAndNumView_lb_viewThickness, Tao800Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.page_divider_size));
        a.recycle();
        initPaints();
    }

    private void initPaints() {
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_page_number_bg);
        linePaint = new Paint();
        linePaint.setColor(textColor);
        linePaint.setStyle(Paint.Style.FILL);
        // The stroke width sets the thickness of both the divider and the arrow lines. The arrow's
        // apex circle uses half of it as its radius.
        linePaint.setStrokeWidth(lineThickness);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        dividerMargin = Tao800Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.page_divider_margin);
        backTopMargin = Tao800Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.page_back_top_margin);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY uses the spec size. AT_MOST, as with wrap_content, uses a fixed 120 px, so a 300
        // px parent still yields 120. UNSPECIFIED keeps the previous value, which starts at 0.
        if (specMode == MeasureSpec.EXACTLY) {
            measuredWidth = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                measuredWidth = 120;
            }
        }
        if (specModeHeight == MeasureSpec.EXACTLY) {
            measuredHeight = specSizeHeight;
        } else {
            if (specModeHeight == MeasureSpec.AT_MOST) {
                measuredHeight = 120;
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setPageNum(int about, int total) {
        // If either count is zero or negative, the call is ignored and the previous numbers and
        // mode are kept.
        if (about > 0 && total > 0) {
            int abouts = about / 1500;
            int totals = total / 1500;
            if (total < 9999) {
                backTop = false;
                // Counts are compared in whole steps of 1500. For about=3200, total=2000: the
                // steps are 2 and 1, totals becomes 2, leftNumber is "3000" and rightNumber is
                // "2000". For about=800, leftNumber stays "800".
                if (abouts > totals) {
                    totals++;
                    leftNumber = "" + totals * 1500;
                } else {
                    leftNumber = "" + about;
                }
                rightNumber = "" + total;
            } else {
                // A total of 9999 or more switches to the arrow and leaves both strings unchanged.
                backTop = true;
            }
            invalidate();
        }

    }

    public void setBackTop(boolean isBackTop) {
        this.backTop = isBackTop;
        invalidate();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the drawing size in step with the actual layout size, which can differ from what
        // onMeasure set.
        measuredWidth = w;
        measuredHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn unscaled at the top-left corner.
        canvas.drawBitmap(background, 0, 0, linePaint);
        if (backTop) {
            drawBackIcon(canvas);
        } else {
            drawPageNumbers(canvas);
        }
    }

    public boolean getBackOrNum() {
        return backTop;
    }

    private void drawBackIcon(Canvas canvas) {
        // The bar is at 30% of the height and spans 2 × backTopMargin. The two diagonals drop from
        // the apex at 35%, and the shaft runs from 35% down to 70%. measuredWidth / 2 uses integer
        // division.
        canvas.drawLine((measuredWidth / 2 - backTopMargin), measuredHeight * 0.3f, measuredWidth / 2 + backTopMargin, measuredHeight * 0.3f, linePaint);
        canvas.drawLine(measuredWidth / 2, measuredHeight * 0.35f, measuredWidth / 2 - backTopMargin, measuredHeight * 0.35f + backTopMargin, linePaint);
        canvas.drawLine(measuredWidth / 2, measuredHeight * 0.35f, measuredWidth / 2, measuredHeight * 0.7f, linePaint);
        canvas.drawLine(measuredWidth / 2, measuredHeight * 0.35f, measuredWidth / 2 + backTopMargin, measuredHeight * 0.35f + backTopMargin, linePaint);
        canvas.drawCircle(measuredWidth / 2, measuredHeight * 0.35f, lineThickness / 2, linePaint);
    }

    private void drawPageNumbers(Canvas canvas) {
        // Drawing is skipped whenever AppUtils.isEmptyOrNull reports either string.
        if (AppUtils.isEmptyOrNull(rightNumber) || AppUtils.isEmptyOrNull(leftNumber)) {
            return;
        }
        // One paint serves both numbers, so its text size is reset before each drawText. The
        // baselines sit at 40% and 75% of the height, around the divider at 50%.
        textPaint.setTextSize(numberSize);
        canvas.drawText(rightNumber, measureTextX(rightNumber), measuredHeight * 0.4f, textPaint);
        canvas.drawLine(dividerMargin, measuredHeight * 0.5f, measuredWidth - dividerMargin, measuredHeight * 0.5f, linePaint);
        textPaint.setTextSize(demoNumSize);
        canvas.drawText(leftNumber, measureTextX(leftNumber), measuredHeight * 0.75f, textPaint);
    }

    /**
     * Centers text horizontally from its bounds. For example, a 120 px view with 40 px wide text
     * gives x = 40. Text wider than the view gives a negative x.
     */
    private int measureTextX(String text) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int w = bounds.width();
        return (measuredWidth - w) / 2;
    }
}
