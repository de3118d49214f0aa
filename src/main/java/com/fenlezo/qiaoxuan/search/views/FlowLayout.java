/*
 * Arranges child views left to right and wraps them onto a new row when the next child would pass
 * the available width. onMeasure sums row widths and heights to size the view. onLayout regroups
 * the visible children into lines, storing each line's views, height and left offset in three
 * parallel lists before positioning them. Whole-layout gravity from XML or setGravity shifts lines
 * horizontally and the whole block vertically, and each child's own LayoutParams gravity places it
 * within its line.
 */
package com.fenlezo.qiaoxuan.search.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.fenlezo.qiaoxuan.R;

public class FlowLayout extends ViewGroup {
    /**
     * Parallel per-line lists rebuilt on every onLayout: index n holds line n's views, height and
     * left offset.
     */
    private final List<List<View>> lineViews = new ArrayList<>();
    private final List<Integer> lineHeights = new ArrayList<>();
    private final List<Integer> lineOffsets = new ArrayList<>();
    /**
     * Whole-layout gravity; setGravity fills in START and TOP when a direction is missing.
     */
    private int gravity = Gravity.START | Gravity.TOP;

    /**
     * These three overrides route layout-param creation through FlowLayout.LayoutParams, so
     * inflated children carry margins and their own gravity.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return toLayoutParams(p);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // Only a positive value from the first styleable attribute replaces the default START|TOP,
        // and recycle runs even if reading throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defaultStyle, 0);

        try {
            int gravity = typedArray.getInt(0, -1);
            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width left for rows after horizontal padding.
        final int targetMaxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();

        int maxWidth = 0;
        int maxHeight = verticalPadding;
        int rowWidth = 0;
        int rowHeight = 0;

        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            final boolean lastChild = (i == childCount - 1);

            if (child.getVisibility() != GONE) {
                // The sizes used below come from the child.measure call further down, which
                // overrides this measure.
                measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec, maxHeight);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // Determines the actual size of the child.
                int childWidthMeasureSpec;
                int childHeightMeasureSpec;
                // MATCH_PARENT takes the row width less margins, a fixed size is exact, and
                // WRAP_CONTENT may use up to the row width; heights are exact when fixed,
                // otherwise capped by this view's height, or left open when that is unspecified.
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(targetMaxWidth - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                } else if (lp.width >= 0) {
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(targetMaxWidth, MeasureSpec.AT_MOST);
                }

                if (lp.height >= 0) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                } else {
                    if (heightMode == MeasureSpec.UNSPECIFIED) {
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    } else {
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
                    }
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

                // Wrap rule: a child that would push the row past targetMaxWidth starts a new row.
                // Example: width 300 with 200 used and a 120-wide child gives 320, so the row
                // closes at 200 and the new row starts at 120.
                if (rowWidth + childWidth > targetMaxWidth) {
                    maxWidth = Math.max(maxWidth, rowWidth);
                    maxHeight += rowHeight;
                    rowWidth = childWidth;
                    rowHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                } else {
                    rowWidth += childWidth;
                    rowHeight = Math.max(rowHeight, (child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin));
                }

                // The last row is added only when the last child is reached, visible or GONE, so
                // with no children the height is just the vertical padding.
                if (lastChild) {
                    maxWidth = Math.max(maxWidth, rowWidth);
                    maxHeight += rowHeight;
                }
            } else {
                if (lastChild) {
                    maxWidth = Math.max(maxWidth, rowWidth);
                    maxHeight += rowHeight;
                }
            }
        }
        maxWidth += horizontalPadding;

        // Determines the size of FlowLayout.
        int measuredWidth;
        int measuredHeight;
        // EXACTLY reports the given width less padding and the given height; any other mode
        // reports the measured content plus padding.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = targetMaxWidth;
        } else {
            measuredWidth = maxWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = maxHeight;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The fields are rebuilt from scratch; the local lineViews collects the current line and
        // is pushed into the field of the same name when the line closes.
        lineViews.clear();
        lineHeights.clear();
        lineOffsets.clear();

        final int parentWidth = getWidth();
        final int parentHeight = getHeight();
        int linesTop = getPaddingTop();

        float horizontalGravityFactor;
        List<View> lineViews = new ArrayList<>();
        int lineSumHeight = 0;
        int lineSumWidth = 0;

        // After masking, START lands on LEFT and END on RIGHT; the factor is the share of a line's
        // free width placed on its left.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
            default:
                horizontalGravityFactor = 0;
                break;

            case Gravity.CENTER_HORIZONTAL:
                horizontalGravityFactor = .5f;
                break;

            case Gravity.RIGHT:
                horizontalGravityFactor = 1;
                break;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Lines wrap against the full view width here; a child wider than that on an empty
            // line first closes an empty, zero-height line.
            if (lineSumWidth + childWidth > parentWidth) {
                lineHeights.add(lineSumHeight);
                this.lineViews.add(lineViews);
                // Example: width 300, a 200-wide line and CENTER_HORIZONTAL give an offset of
                // paddingLeft plus 50.
                lineOffsets.add(getPaddingLeft() + (int) ((parentWidth - lineSumWidth) * horizontalGravityFactor));
                linesTop += lineSumHeight;

                lineSumHeight = 0;
                lineSumWidth = 0;
                lineViews = new ArrayList<>();
            }

            lineSumWidth += childWidth;
            lineSumHeight = Math.max(lineSumHeight, childHeight);
            lineViews.add(child);
        }

        // The line still open after the loop is closed here, so there is always at least one line,
        // even with no visible children.
        lineHeights.add(lineSumHeight);
        this.lineViews.add(lineViews);
        lineOffsets.add(getPaddingLeft() + (int) (horizontalGravityFactor * (parentWidth - lineSumWidth)));

        int childTop = linesTop;
        int verticalGravityMargin = 0;
        // linesTop plus the last line's height is where the content ends, and vertical gravity
        // shifts every child by part of the space below it. Example: height 400 and content ending
        // at 300 give 50 for CENTER_VERTICAL and 100 for BOTTOM.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
            default:
                verticalGravityMargin = 0;
                break;

            case Gravity.CENTER_VERTICAL:
                verticalGravityMargin = (parentHeight - (childTop + lineSumHeight)) / 2;
                break;

            case Gravity.BOTTOM:
                verticalGravityMargin = parentHeight - (childTop + lineSumHeight);
                break;
        }

        int lineViewSize = this.lineViews.size();
        int lineWidth = lineSumWidth;
        int lineHeight;
        childTop = getPaddingTop();
        for (int lineNum = 0; lineNum < lineViewSize; ++lineNum) {
            lineHeight = lineHeights.get(lineNum);
            lineViews = this.lineViews.get(lineNum);
            int childLeft = lineOffsets.get(lineNum);
            final int childCount = lineViews.size();
            for (int i = 0; i < childCount; ++i) {
                final View child = lineViews.get(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // A MATCH_PARENT-height child is re-measured to fill its line's height less
                // margins; unless it has a fixed width, its width comes from lineWidth, the summed
                // width of the final line.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    int width = 0;
                    int widthSpec = 0;

                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        width = lineWidth;
                        widthSpec = MeasureSpec.EXACTLY;
                    } else if (lp.width >= 0) {
                        width = lp.width;
                        widthSpec = MeasureSpec.EXACTLY;
                    } else {
                        width = lineWidth;
                        widthSpec = MeasureSpec.AT_MOST;
                    }

                    child.measure(
                            MeasureSpec.makeMeasureSpec(width, widthSpec),
                            MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int verticalMargin = 0;
                // The switch compares the whole gravity value, so only exactly TOP,
                // CENTER_VERTICAL, CENTER or BOTTOM move the child; a combination such as
                // BOTTOM|LEFT stays at the top.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.TOP:
                            break;

                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            verticalMargin = (lineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                            break;

                        case Gravity.BOTTOM:
                            verticalMargin = lineHeight - childHeight - lp.topMargin - lp.bottomMargin;
                            break;
                    }
                }

                // Margins are applied here, and verticalGravityMargin shifts every line by the
                // same amount.
                child.layout(
                        childLeft + lp.leftMargin,
                        childTop + lp.topMargin + verticalMargin + verticalGravityMargin,
                        childLeft + childWidth + lp.leftMargin,
                        childTop + childHeight + lp.topMargin + verticalMargin + verticalGravityMargin);
                childLeft += childWidth + lp.leftMargin + lp.rightMargin;
            }
            childTop += lineHeight;
        }
    }

    protected LayoutParams toLayoutParams(final ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    public LayoutParams createLayoutParams(final AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    protected LayoutParams createDefaultLayoutParams() {
        // Default params fill the parent in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Example: setGravity(CENTER_VERTICAL) stores START|CENTER_VERTICAL; an equal value is
     * ignored, and any change calls requestLayout.
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;

            requestLayout();
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * -1 means no per-child gravity, which Gravity.isVertical rejects, so the child sits at
         * the top of its line.
         */
        public int gravity = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);

            try {
                // Reads the first attribute of the FlowLayout_Layout styleable, or -1 when it is
                // absent.
                gravity = typedArray.getInt(0, -1);
            } finally {
                typedArray.recycle();
            }
        }

        /**
         * Copies only width and height; margins start at zero and gravity at -1.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
