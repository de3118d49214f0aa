package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 包住一个可滚动内容（布局里的第一个子view）的刷新容器：内容到顶后下拉刷新，到底后上拉加载更多；
 * 内容是RecyclerView且打开自动加载时，滚到底部直接加载更多。
 * 回调里要调用finishRefresh/finishLoadMore收起提示。
 */
public class RefreshLayout extends FrameLayout {
    private View contentView;
    private TextView headerView;
    private TextView footerView;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean enableAutoLoadMore = true;
    /**
     * true时提示条盖在内容上滑出，内容不动；false时内容跟着手指移动。
     */
    private boolean overlayMode = false;
    private int headerHeight;

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean loadingMore;

    private int touchSlop;
    private float downY;
    private boolean dragging;
    /**
     * 拖动距离，正数是下拉，负数是上拉。
     */
    private int offset;

    public RefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = DisplayUtils.dpToPx(context, 50.0F);
        headerView = createTipView(context, Gravity.TOP);
        footerView = createTipView(context, Gravity.BOTTOM);
    }

    private TextView createTipView(Context context, int gravity) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tip.setTextColor(Color.DKGRAY);
        tip.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        tip.setVisibility(INVISIBLE);
        tip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, gravity));
        return tip;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContentView(getChildAt(0));
        }
        addView(headerView);
        addView(footerView);
    }

    private void setContentView(View view) {
        contentView = view;
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && enableLoadMore && enableAutoLoadMore && !loadingMore && !refreshing
                            && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        this.enableLoadMore = enable;
    }

    public void setEnableAutoLoadMore(boolean enable) {
        this.enableAutoLoadMore = enable;
    }

    public void setOverlayMode(boolean overlayMode) {
        this.overlayMode = overlayMode;
    }

    /**
     * 提示条高度，单位dp，也是触发刷新/加载要拖动的距离。
     */
    public void setHeaderHeight(float heightDp) {
        headerHeight = DisplayUtils.dpToPx(getContext(), heightDp);
        headerView.getLayoutParams().height = headerHeight;
        footerView.getLayoutParams().height = headerHeight;
        requestLayout();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void finishRefresh() {
        refreshing = false;
        moveTo(0);
    }

    public void finishLoadMore() {
        loadingMore = false;
        moveTo(0);
    }

    private boolean canPullDown() {
        return enableRefresh && !refreshing && !loadingMore
                && contentView != null && !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return enableLoadMore && !refreshing && !loadingMore
                && contentView != null && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 阻尼：手指移动的一半，最多两倍提示条高度。
                int distance = (int) ((event.getY() - downY) / 2);
                distance = Math.max(-2 * headerHeight, Math.min(2 * headerHeight, distance));
                if ((distance > 0 && !enableRefresh) || (distance < 0 && !enableLoadMore)) {
                    distance = 0;
                }
                moveTo(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight) {
                    startRefresh();
                } else if (offset <= -headerHeight) {
                    startLoadMore();
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        refreshing = true;
        moveTo(headerHeight);
        headerView.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        moveTo(-headerHeight);
        footerView.setText("正在加载...");
        if (listener instanceof RefreshListener) {
            ((RefreshListener) listener).onLoadMore(this);
        }
    }

    private void moveTo(int distance) {
        offset = distance;
        headerView.setVisibility(distance > 0 ? VISIBLE : INVISIBLE);
        footerView.setVisibility(distance < 0 ? VISIBLE : INVISIBLE);
        if (distance > 0 && !refreshing) {
            headerView.setText(distance >= headerHeight ? "释放立即刷新" : "下拉刷新");
        } else if (distance < 0 && !loadingMore) {
            footerView.setText(-distance >= headerHeight ? "释放立即加载" : "上拉加载更多");
        }
        // 提示条跟着拖动距离从顶部/底部滑出。
        headerView.setTranslationY(Math.min(distance, headerHeight) - headerHeight);
        footerView.setTranslationY(headerHeight + Math.max(distance, -headerHeight));
        if (contentView != null && !overlayMode) {
            contentView.setTranslationY(distance);
        }
    }
}
