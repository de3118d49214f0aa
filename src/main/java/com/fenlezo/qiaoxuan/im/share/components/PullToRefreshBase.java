/*
 * Abstract vertical LinearLayout for pull-to-refresh: a subclass supplies the scrollable content
 * view and reports whether it sits at its start or its end, and this class puts a header view
 * above it, kept off-screen by negative top padding. onInterceptTouchEvent decides when a vertical
 * drag past touch slop begins at an allowed edge. onTouchEvent then scrolls the whole layout by
 * half the finger travel through updateHeaderState, and a release past the header height calls the
 * OnRefreshListener while the header stays in view. state, mode, currentMode, isBeingDragged and
 * the motion Y values are shared by these methods; onRefreshComplete animates back to rest one
 * second later through ScrollRunnable.
 */
package com.fenlezo.qiaoxuan.im.share.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.text.SimpleDateFormat;

import unnamed.DisplayUtils;
import com.fenlezo.qiaoxuan.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Created on the constructing thread's looper; ScrollRunnable frames are posted here.
     */
    private final Handler handler = new Handler();
    public boolean isDisabledWhileBusy = false;
    /**
     * When false, moves follow the raw touch Y and skip the second-pointer offset logic in
     * onTouchEvent.
     */
    protected boolean isScrollable = true;

    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Animates the layout's scroll from one Y to another over 400 ms with accelerate-decelerate
     * easing, reposting itself every 16 ms (1000/60 in integer math).
     */
    final class ScrollRunnable implements Runnable {

        private final Interpolator interpolator;
        private final int fromPosition, toPosition;
        private long startTime = -1;
        private boolean isRunning = true;
        private int lastPosition = -1;
        private final Handler handler;

        public ScrollRunnable(Handler handler, int fromPosition, int toPosition) {
            this.handler = handler;
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;
            this.interpolator = new AccelerateDecelerateInterpolator();
        }

        @Override
        public void run() {
            // The first frame only records the start time and does not move, so motion begins on
            // the second frame.
            if (this.startTime == -1) {
                this.startTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled to 0..1000 over 400 ms. Example from -300 to 0 at 200 ms:
                // normalized 500, easing 0.5, deltaY = round(-300 * 0.5) = -150, position -300 -
                // (-150) = -150.
                long normalizedTime = (1000 * (System.currentTimeMillis() - this.startTime)) / 400L;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaY = Math.round((this.fromPosition - this.toPosition)
                        * this.interpolator.getInterpolation(normalizedTime / 1000f));
                this.lastPosition = this.fromPosition - deltaY;

                setHeaderScroll(this.lastPosition);
            }

            // At 400 ms the easing returns 1.0, so lastPosition equals toPosition and reposting
            // stops; stop() also ends it.
            if (this.isRunning && this.toPosition != this.lastPosition) {
                this.handler.postDelayed(this, 1000 / 60);
            }
        }

        /**
         * Removing the queued frame keeps a superseded animation from scrolling again.
         */
        public void stop() {
            this.isRunning = false;
            this.handler.removeCallbacks(this);
        }
    }

    public T refreshableView;
    protected View headerView;
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("");

    public final T getAdapterView() {
        return refreshableView;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final boolean isPulling() {
        return isPullingDown;
    }

    public final boolean getShowViewWhileRefreshing() {
        return showViewWhileRefreshing;
    }

    public final void setPullToRefreshEnabled(boolean enabled) {
        this.pullToRefreshEnabled = enabled;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    /**
     * Both refreshing states count; while in either, touches are swallowed if
     * disableScrollingWhileRefreshing is set.
     */
    public final boolean isRefreshing2() {
        return (state == 2 || state == 3);
    }

    /**
     * setRefreshingInternal sets state 2, which is then overwritten with 3; the listener is not
     * called on this path.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing2()) {
            setRefreshingInternal(doScroll);
            state = 3;
        }
    }

    /**
     * Any non-idle state, including 1, schedules resetHeader after 1000 ms. It uses a Handler on
     * the calling thread's looper, so it must be called from a looper thread; repeated calls
     * schedule repeated resets.
     */
    public final void onRefreshComplete() {
        if (state != 0) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resetHeader();
                }
            }, 1000);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls the header fully into view without calling the listener; state ends at 3.
     */
    public final void setHeaderRefreshing() {
        if (!isRefreshing2()) {
            state = 2;
            smoothScrollTo(-(headerHeight));
            state = 3;
        }
    }

    public void setRefreshedTimeLabel(boolean show) {
    }

    /**
     * Clearing isBeingDragged keeps a stale drag from continuing after the reset.
     */
    protected void resetHeader() {
        state = 0;
        isBeingDragged = false;
        smoothScrollTo(0);
    }

    /**
     * With showViewWhileRefreshing set, a pull from the start (currentMode 1) scrolls to
     * -headerHeight so the header stays visible, and any other currentMode scrolls to
     * +headerHeight; otherwise the view returns to 0.
     */
    protected void setRefreshingInternal(boolean doScroll) {
        this.state = 2;
        if (doScroll) {
            if (showViewWhileRefreshing) {

                if (currentMode == 1) {
                    smoothScrollTo(-headerHeight);
                } else {
                    smoothScrollTo(headerHeight);
                }

            } else {
                smoothScrollTo(0);
            }
        }
    }

    private float lastMotionY;

    private boolean isPullingDown;
    private float initialMotionY;
    private float initialMotionX;

    private float downY;

    // 0: idle, 1: pulled past the header height, 2: refreshing, 3: refreshing started from code
    private int state = 0;
    // 1: pull down, 2: pull up, 3: both
    private int mode = 3;
    /**
     * Set in onInterceptTouchEvent when a drag starts; from then on every non-down event is
     * intercepted and handled in onTouchEvent.
     */
    private boolean isBeingDragged = false;

    /**
     * Measured header height: the pull distance past which a release starts a refresh.
     */
    private int headerHeight;
    private int footerHeight;
    private boolean pullToRefreshEnabled = true;
    /**
     * Set equal to headerBodyHeight; it adds to the negative top padding.
     */
    private int headerLoadingHeight;

    private PullToRefreshBase<T>.ScrollRunnable scrollRunnable;
    private boolean disableScrollingWhileRefreshing = true;
    private OnRefreshListener listener;
    private boolean showViewWhileRefreshing = true;
    /**
     * 1 means pull from the start and 2 pull from the end; in mode 3 it stays 0 until the first
     * drag picks a direction.
     */
    private int currentMode;
    private Context context;
    private boolean showHeader;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * mode must be assigned before init, which reads it to place the header and padding; the field
     * initializer 3 has already run by then.
     */
    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        headerView = new View(context);
        setOrientation(LinearLayout.VERTICAL);

        touchSlop = ViewConfiguration.getTouchSlop();
        setBackgroundColor(getResources().getColor(R.color.im_milky));

        // Called from the constructor, so subclass instance fields are not yet initialised when
        // createRefreshableView runs.
        refreshableView = createRefreshableView(context, attrs);
        addContentView(context, refreshableView);
        context.getString(R.string.im_pull_to_refresh);
        context.getString(R.string.im_label_loading);
        context.getString(R.string.im_pull_to_refresh_release);

        // Check Styled Attrs
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.pullshowheader);
        // The showheader attribute defaults to true; false skips the header here and also blocks a
        // refresh on release in onTouchEvent.
        showHeader = typedArray.getBoolean(R.styleable.pullshowheader_showheader, true);
        if ((mode == 1 || mode == 3)
                && showHeader) {
            addView(headerView, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            measureView(headerView);
            headerHeight = headerView.getMeasuredHeight();
            headerView.setVisibility(View.INVISIBLE);
            setGravity(Gravity.CENTER_HORIZONTAL);

            // Example with screen width 1080: 1080 * 820 / 640 = 1383 in integer math.
            headerSize = DisplayUtils.screenWidth;
            headerBodyHeight = (headerSize * 820 / 640);
            headerLoadingHeight = headerBodyHeight;
        }

        switch (mode) {
            case 2:
                setPadding(0, 0, 0, -(footerHeight));
                break;
            case 3:
                // Example: header 150 and loading 1383 give top padding -1533, pushing the header
                // above the visible area.
                setPadding(0, -(headerHeight + headerLoadingHeight), 0, -(footerHeight));
                break;
            default:
                setPadding(0, -(headerHeight + headerLoadingHeight), 0, 0);
                break;
        }

        // In mode 3 currentMode is left as it is and set per drag in onInterceptTouchEvent.
        if (mode != 3) {
            currentMode = mode;
        }

        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 预先测量头部view
     */
    private void measureView(View child) {
        // Measures the header before layout so headerHeight is known in init; height is exact for
        // a positive layout height, otherwise unspecified so the view reports its natural height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * headerSize is the screen width, and headerBodyHeight scales it by 820/640.
     */
    int headerSize;
    int headerBodyHeight;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves events to other handlers when pulling is disabled.
        if (!pullToRefreshEnabled) {
            LogUtil.d("", "onTouchEvent   true");
            return false;
        }

        // While refreshing with scrolling disabled, every event is consumed so the content cannot
        // move.
        if (isRefreshing2() && this.disableScrollingWhileRefreshing) {
            LogUtil.d("", "onTouchEvent   true");
            return true;
        }

        // Down events with edge flags are never treated as the start of a pull.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            LogUtil.d("", "onTouchEvent   false");
            return false;
        }

        // getAction() is not masked, so pointer-down events carry the pointer index in bits 8 and
        // up; only indices 0 and 1 have cases here, and other indices fall through.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The gesture is claimed only when the content is at an edge the mode allows.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();

                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pointerDown = false;
                mActivePointerId = -1;
                if (isBeingDragged) {
                    isBeingDragged = false;

                    // Release past the header height (state 1) with a listener snaps to one header
                    // height (up for a pull from the start, down for a pull from the end), then
                    // starts refreshing and notifies; any other release animates back to 0.
                    if (state == 1 && listener != null && showHeader) {
                        switch (currentMode) {
                            case 2:
                                setHeaderScroll(headerHeight);
                                break;

                            default:
                                setHeaderScroll(-(headerHeight));
                                break;
                        }
                        setRefreshingInternal(true);
                        listener.onRefresh();

                    } else {
                        smoothScrollTo(0);
                    }
                    LogUtil.d("", "onTouchEvent   true");
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                refreshableView.getLocationInWindow(location);
                // A non-scrollable layout follows the raw Y while dragging and ignores pointer
                // tracking.
                if (!isScrollable) {
                    if (isBeingDragged) {
                        lastMotionY = event.getY();
                        updateHeaderState();
                        return true;
                    }
                    break;
                }
                if (!isBeingDragged) {
                    break;
                }
                event.getActionIndex();

                // pointerDown is set only by the index-1 case, after which Y is offset from where
                // that finger landed. Example: dragStartY 500, pointerStartY 200, pointerY 260
                // gives lastMotionY 560, so the header does not jump when fingers change.
                if (pointerDown) {
                    if (event.getPointerCount() >= 2) {
                        if (mActivePointerId == 1) {
                            pointerY = event.getY(0);
                        } else if (mActivePointerId == 2) {
                            pointerY = event.getY(1);
                        }
                    } else {
                        if (mActivePointerId == 1) {
                            pointerY = event.getY();
                        } else if (mActivePointerId == 2) {
                            pointerY = event.getY();
                        }

                    }
                    delta = pointerY - pointerStartY;
                    lastMotionY = dragStartY + delta;
                    updateHeaderState();
                } else {
                    // dragStartY tracks the single finger so a later second pointer continues from
                    // here.
                    lastMotionY = event.getY();
                    dragStartY = lastMotionY;
                    updateHeaderState();
                }
                return true;

            // another finger down, pointer index 0
            case MotionEvent.ACTION_POINTER_DOWN:
                // dragStartY is set before the isScrollable check, so it is recorded even when the
                // event is not claimed.
                mActivePointerId = 1;
                dragStartY = lastMotionY;
                if (!isScrollable) {
                    break;
                }
                pointerStartY = event.getY(0);

                if (!isReadyForPull()) {
                    break;
                }
                return true;
            // another finger down, pointer index 1
            case MotionEvent.ACTION_POINTER_DOWN + 256:
                mActivePointerId = 2;
                dragStartY = lastMotionY;
                pointerDown = true;
                if (!isScrollable) {
                    break;
                }
                pointerStartY = event.getY(1);

                if (!isReadyForPull()) {
                    break;
                }
                return true;
        }
        LogUtil.d("", "onTouchEvent   false");
        return false;

    }

    int[] location = new int[2];

    private float delta = 0.0f;
    private float pointerStartY = 0.0f;
    private float pointerY = 0.0f;
    private float dragStartY = 0.0f;
    private boolean pointerDown = false;
    private int mActivePointerId = -1;

    /**
     * Decides when to take the gesture from the child; returning true sends the rest of it to
     * onTouchEvent.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled) {
            LogUtil.d("", "onInterceptTouchEvent  !isPullToRefreshEnabled   false");
            return false;
        }

        if (isRefreshing2() && this.disableScrollingWhileRefreshing) {
            LogUtil.d("", "onInterceptTouchEvent   isRefreshing() && disableScrollingWhileRefreshing true");
            return true;
        }

        final int action = event.getAction();

        // Up or cancel ends any drag and is never intercepted, so the child receives it.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            LogUtil.d("", "onInterceptTouchEvent  ACTION_CANCELACTION_UP  false");
            return false;
        }

        // Once dragging, every further event is intercepted so onTouchEvent keeps receiving the
        // gesture.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            LogUtil.d("", "onInterceptTouchEvent isBeingDragged  true");
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float yMove = event.getY();

                float diff = downY - yMove;
                // True when the finger has moved above the point where it went down.
                isPullingDown = (diff > 0);

                LogUtil.d("ybj" + "isReadyForPull()" + isReadyForPull());
                if (!isReadyForPull()) {
                    break;
                }

                float yDiff = yMove - lastMotionY;
                float absDiff = Math.abs(yDiff);
                float xDiff = event.getX() - initialMotionX;
                float absXDiff = Math.abs(xDiff);
                LogUtil.d("" + touchSlop);

                LogUtil.d("" + absDiff);

                LogUtil.d("" + absXDiff);
                // Vertical travel must exceed both touch slop and horizontal travel. Example: slop
                // 8, 12 px down and 3 px sideways starts a drag; 6 px down does not.
                if (absDiff > touchSlop && absDiff > absXDiff) {
                    LogUtil.d("ybj" + "mode" + mode);

                    LogUtil.d("" + yDiff);
                    LogUtil.d("ybj" + "isReadyForPullDown" + isReadyForPullStart());
                    // A downward move (yDiff positive) pulls from the start and an upward one from
                    // the end; in mode 3 currentMode records the chosen direction.
                    if ((mode == 1 || mode == 3) && yDiff >= 0.0001f
                            && isReadyForPullStart()) {
                        lastMotionY = yMove;
                        isBeingDragged = true;
                        if (mode == 3) {
                            currentMode = 1;
                        }
                    } else if ((mode == 2 || mode == 3) && yDiff <= 0.0001f
                            && isReadyForPullEnd()) {
                        lastMotionY = yMove;
                        isBeingDragged = true;
                        if (mode == 3) {
                            currentMode = 2;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Initial coordinates are reset only when the content is at an edge; otherwise the
                // earlier values remain.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    initialMotionX = event.getX();
                    isBeingDragged = false;
                }
                refreshableView.getLocationInWindow(location);
                windowTop = location[1];
                break;
        }

        return isBeingDragged;

    }

    int windowTop = 0;

    private int touchSlop;

    /**
     * Scrolls by half the finger travel, clamped to positive for a pull from the end and negative
     * otherwise. Example: initial 100, last 500 gives round(-400 / 2) = -200; with headerHeight
     * 150 the absolute 200 exceeds it and state goes 0→1, and moving back to 150 or less returns
     * it to 0. Returns true when state changed or the scroll moved.
     */
    private boolean updateHeaderState() {
        boolean updatedHeader = true;
        int originalScrollY = getScrollY();
        int newScrollTo;

        switch (currentMode) {
            case 2:
                newScrollTo = Math.round(Math.max(initialMotionY - lastMotionY, 0) / 2.0f);
                break;

            default:
                if (isScrollable) {
                    newScrollTo = Math.round(Math.min(initialMotionY - lastMotionY, 0) / 2.0f);
                } else {

                    newScrollTo = Math.round(Math.min(initialMotionY - lastMotionY, 0) / 2.0f);
                }

                break;
        }

        setHeaderScroll(newScrollTo);
        if (newScrollTo != 0) {
            if (state == 0 && (headerHeight < Math.abs(newScrollTo))) {
                state = 1;
                return updatedHeader;
            } else if (state == 1 && (headerHeight >= Math.abs(newScrollTo))) {
                state = 0;
                return updatedHeader;
            }
        }
        updatedHeader = originalScrollY != newScrollTo;
        return updatedHeader;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * An unknown mode is never ready for a pull.
     */
    private boolean isReadyForPull() {
        switch (mode) {
            case 1:
                return isReadyForPullStart();
            case 2:
                return isReadyForPullEnd();
            case 3:
                return isReadyForPullEnd() || isReadyForPullStart();
        }
        return false;
    }

    protected abstract boolean isReadyForPullEnd();

    protected abstract boolean isReadyForPullStart();

    /**
     * Height 0 with weight 1 lets the content fill the space left below the header.
     */
    protected void addContentView(Context context, T refreshView) {
        addView(refreshView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
    }

    /**
     * Scrolls the whole layout, header and content together; negative values reveal the header
     * above.
     */
    protected final void setHeaderScroll(int y) {
        scrollTo(0, y);
    }

    /**
     * The running animation is stopped first so only one runs at a time; no animation starts when
     * the scroll is already at y.
     */
    protected final void smoothScrollTo(int y) {
        if (this.scrollRunnable != null) {
            this.scrollRunnable.stop();
        }

        if (this.getScrollY() != y) {
            this.scrollRunnable = new ScrollRunnable(handler, this.getScrollY(), y);
            handler.post(this.scrollRunnable);
        }
    }

    protected final int getCurrentMode() {
        return currentMode;
    }

    public final int getHeaderHeight() {
        return this.headerHeight;
    }

    protected final int getMode() {
        return mode;
    }

    /**
     * Also sets currentMode; the header and padding set up in init are not rebuilt.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        this.currentMode = mode;
    }

    protected final int getState() {
        return state;
    }

    /**
     * Forwards to the content view; this layout's own long-clickable flag is left unchanged.
     */
    @Override
    public void setLongClickable(boolean longClickable) {
        getRefreshableView().setLongClickable(longClickable);

    }
}
