/*
 * Drives a pull-to-refresh grid with header rows and footers, and turns its scroll, touch, click
 * and refresh events into calls on the presenter and on the inherited VarargPredicate callbacks.
 * Each constructor stores its arguments and then runs initViews, bindListeners and setAdapter in
 * that order, because the listeners and the adapter need the grid that initViews looks up. Load
 * results come back through onLoadSuccess and onLoadError. These end the refresh and then choose
 * which footer to show from mode, subMode and the stored hasMore flag. Three footer views and two
 * FrameLayout containers are all added hidden and are then shown or hidden as state changes.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.annotation.TargetApi;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.headered.HeaderGridView;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.fenlezo.qiaoxuan.im.share.components.PullToRefreshBase;

import java.util.List;

public class GridLoadController extends ListLoadHelper {
    
    private static final String TAG = GridLoadController.class.getSimpleName();
    /**
     * Footer views added to the grid in the order include, list, more, followed by
     * footerContainer. At most one of them is meant to be visible at a time.
     */
    private View includeFooter, listFooter, moreFooter;
    private PullToRefreshHeaderGridView_3 refreshGrid;
    private HeaderGridView gridView;
    private FaceBaseActivity_1 activity;
    private ListPresenter presenter;
    private ItemListAdapter adapter;
    private boolean singleColumn;
    /**
     * Mirrors the first visible adapter position reported by the last onScroll call; -1 until the
     * grid first scrolls.
     */
    private int firstVisible = -1;
    /**
     * Set by updateFooter and read by applyFooterState to decide whether a load-more footer may
     * appear.
     */
    private boolean hasMore = true;
    VarargPredicate scrollListener;
    /**
     * Picks the footer behaviour and whether initViews inflates its own layout; the first
     * constructor leaves it at -1.
     */
    private int mode = -1;
    private int subMode;
    VarargPredicate refreshListener;
    
    public GridLoadController(final FaceBaseActivity_1 activity, ListPresenter presenter, ItemListAdapter adapter) {
        this.activity = activity;
        this.presenter = presenter;
        this.adapter = adapter;
        initViews();
        bindListeners();
        gridView.setAdapter(this.adapter);
    }
    
    public GridLoadController(FaceBaseActivity_1 activity, ListPresenter presenter, ItemListAdapter adapter, int viewMode, int subMode, VarargPredicate refreshListener) {
        this.subMode = subMode;
        this.activity = activity;
        this.mode = viewMode;
        this.presenter = presenter;
        this.adapter = adapter;
        this.refreshListener = refreshListener;
        initViews();
        bindListeners();
        gridView.setAdapter(this.adapter);
    }
    
    private void initViews() {
        // With any mode other than 1, 2 or 3 (including the -1 default), the base list layout is
        // inflated into headerView; the grid is then always looked up inside headerView.
        if (mode != 1 && mode != 2 && mode != 3) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.im_layer_base_listview, null);
        }
        refreshGrid = (PullToRefreshHeaderGridView_3) headerView.findViewById(R.id.pull_header_grid_view);
        refreshGrid.setMode(4);
        gridView = (HeaderGridView) refreshGrid.getRefreshableView();
        gridView.setBackgroundResource(R.color.im_v_line_color_f6);
        includeFooter = LayoutInflater.from(activity).inflate(R.layout.im_include_list_footer, null);
        listFooter = View.inflate(activity, R.layout.im_list_footer, null);
        moreFooter = View.inflate(activity, R.layout.im_tabmorefooter, null);
        // Each footer is added and immediately set to GONE, so the grid starts with no footer
        // visible; the hide calls that follow keep that state explicit.
        attachIncludeFooter();
        attachListFooter();
        attachMoreFooter();
        hideIncludeFooter();
        hideListFooter();
        hideMoreFooter();
        headerContainer = new FrameLayout(activity);
        gridView.addHeaderView(headerContainer);
        footerContainer = new FrameLayout(activity);
        gridView.addFooterView(footerContainer);
        hideFooterContainer();
    }
    
    private void bindListeners() {
        moreFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the load-more footer is forwarded to bottomListener with true.
                if (bottomListener != null)
                    bottomListener.test(true);
            }
        });
        PullToRefreshBase.OnRefreshListener callback = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null)
                    refreshListener.test(true);
                // The pull refresh reloads through the presenter, and every footer is hidden until
                // the result arrives and applyFooterState picks one again.
                presenter.reload(false);
                
                hideIncludeFooter();
                hideListFooter();
                hideFooterContainer();
                hideMoreFooter();
            }
        };
        refreshGrid.setOnRefreshListener(callback);
        AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                // positions include the header rows of the grid
                int p = pos - (gridView.getHeaderViewCount() * gridView.getColumnsNum());
                if (p < adapter.getItems().size() && p >= 0) {
                    Object item = adapter.getItems().get(p);
                    if (item != null) {
                        // Every non-null item is assumed to implement FaceItemClickListener; the
                        // cast fails otherwise.
                        FaceItemClickListener lis = (FaceItemClickListener) item;
                        lis.OnItemClickListener(activity, view, p, adapter.getItems(), presenter.getTask());
                    }
                }
            }
        };
        gridView.setOnItemClickListener(itemClick);
        gridView.setOnMoveTouchListenerDistance(new HeaderGridView.MoveTouchListener() {
            @Override
            public void onMoveUp() {
                // Moving up reports false and moving down reports true to topListener, but only
                // once the adapter holds more than 2 items.
                if (topListener != null && adapter.getCount() > 2)
                    topListener.test(false);
            }
            
            @Override
            public void onMoveDown() {
                if (topListener != null && adapter.getCount() > 2)
                    topListener.test(true);
            }
        });
        AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
            private boolean atTop, atBottom;
            // scrolling is true between a fling start and the next idle or touch state.
            // directionKnown makes the scroll direction be fixed once per gesture.
            boolean scrolling, directionKnown;
            private boolean scrollingUp = false;
            int lastFirstVisible, visibleCount, totalCount;
            
            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                if (scrollListener != null) {
                    if (isAtTop()) {
                        scrollListener.test(true);
                    } else {
                        scrollListener.test(false);
                    }
                }
                // The direction is taken from the first change of the first visible position after
                // the last idle. A rising index sets scrollingUp, and later changes in the same
                // gesture are ignored.
                if (directionKnown || lastFirstVisible == firstVisible) ;
                else {
                    directionKnown = true;
                    scrollingUp = lastFirstVisible < firstVisible;
                }
                lastFirstVisible = firstVisible;
                this.totalCount = totalCount;
                this.visibleCount = visibleCount;
                GridLoadController.this.firstVisible = firstVisible;
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Example: first 18, visible 6, total 24 gives last 24, so atBottom is
                        // true.
                        int last = lastFirstVisible + visibleCount;
                        atBottom = (last >= totalCount);
                        atTop = (lastFirstVisible == 0);
                        if (enabled) {
                            // A next page is requested either when idle at the bottom while the
                            // grid reports a pull in progress, or when a load is still running and
                            // the grid is at the top.
                            if (!isLoading() && atBottom) {
                                if (refreshGrid.isPulling()) {
                                    presenter.loadNextPage(true);
                                }
                            } else if (isLoading() && atTop) {
                                presenter.loadNextPage(true);
                            }
                        }
                        if (loadMoreListener != null) {
                            //第一行超出以外，并且是拖到最下面的情况下，就让加载更多
                            if ((atBottom && lastFirstVisible > 6) || (last > gridView.getColumnsNum() * 10)) {
                                loadMoreListener.test(true);
                            } else {
                                loadMoreListener.test(false);
                            }
                        }
                        //isShowHeader
                        boolean isShowHeader = lastFirstVisible < (gridView.getHeaderViewCount() * getColumnCount());
                        //isShowFooter
                        boolean isShowFooter = (lastFirstVisible + visibleCount) > (totalCount - gridView.getFooterViewsCount() * getColumnCount());
                        LogUtil.d("zp7  isShowFooter" + isShowFooter);
                        int firstItem = lastFirstVisible - (isShowHeader ? 0 : gridView.getHeaderViewCount() * getColumnCount());
                        // This overwrites the visibleCount field with the count of data cells
                        // only: header cells are removed when the header shows, and one row of
                        // cells when any footer shows. Example: 2 columns, 1 header, header shown,
                        // 8 visible gives 6. onScroll refreshes the field on its next call.
                        visibleCount = visibleCount - (isShowHeader ? gridView.getHeaderViewCount() * getColumnCount() : 0) - (isShowFooter ? (gridView.getFooterViewsCount() > 0 ? 1 : 0) * getColumnCount() : 0);
                        if (presenter.needsVisibleRange() || presenter.needsFooterState()) {
                            int firstVisible = firstItem;
                            int lastVisible = firstVisible + visibleCount;
                            presenter.onVisibleRange(firstVisible, lastVisible, scrollingUp, visibleCount);
                        }
                        if (presenter.needsFooterState()) {
                            // Passes the base class footerView together with the task's current
                            // load state.
                            presenter.onFooterState(getFooterView(), isShowFooter, presenter.getTask().getLoadState(), atBottom);
                        }
                        // Cleared so the next gesture detects its direction again.
                        directionKnown = false;
                        if (scrolling) {
                            presenter.onFlingEnd();
                            scrolling = false;
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (scrolling) {
                            // A new touch scroll ends a fling that never reached idle, so
                            // onFlingStart and onFlingEnd stay paired.
                            presenter.onFlingEnd();
                            scrolling = false;
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (!scrolling) {
                            presenter.onFlingStart();
                            scrolling = true;
                        }
                        break;
                }
            }
        };
        gridView.setOnScrollListener(onScroll);
    }
    
    public void switchToTwoColumns() {
        gridView.setNumColumns(2);
        // Adapter mode 2 is used for any multi-column layout and mode 1 for a single column;
        // notifyDataSetChanged makes existing rows rebind in the new mode.
        adapter.setMode(2);
        adapter.notifyDataSetChanged();
        singleColumn = false;
    }
    
    public void switchToFourColumns() {
        gridView.setNumColumns(4);
        adapter.setMode(2);
        adapter.notifyDataSetChanged();
        singleColumn = false;
    }
    
    public void switchToSingleColumn() {
        gridView.setNumColumns(1);
        adapter.setMode(1);
        adapter.notifyDataSetChanged();
        singleColumn = true;
    }
    
    public void setColumnCount(int count) {
        gridView.setNumColumns(count);
    }
    
    @Override
    public int getColumnCount() {
        return gridView.getColumnsNum();
    }
    
    @Override
    public void nudge() {
        // Moves the grid by one pixel over one millisecond.
        gridView.smoothScrollBy(1, 1);
    }
    
    public void setSpacing(int hor, int ver) {
        gridView.setHorizontalSpacing(hor);
        gridView.setVerticalSpacing(ver);
    }
    
    private void attachIncludeFooter() {
        if (includeFooter != null) {
            gridView.addFooterView(includeFooter);
            includeFooter.setVisibility(View.GONE);
        }
        
    }
    
    private void showIncludeFooter() {
        if (includeFooter != null)
            includeFooter.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void hideIncludeFooter() {
        if (gridView != null)
            includeFooter.setVisibility(View.GONE);
    }
    
    private void attachListFooter() {
        if (listFooter != null) {
            gridView.addFooterView(listFooter);
            listFooter.setVisibility(View.GONE);
        }
    }
    
    private void hideListFooter() {
        if (listFooter != null)
            listFooter.setVisibility(View.GONE);
    }
    
    private void hideFooterContainer() {
        if (footerContainer != null)
            footerContainer.setVisibility(View.GONE);
    }
    
    private void attachMoreFooter() {
        if (moreFooter != null) {
            gridView.addFooterView(moreFooter);
            moreFooter.setVisibility(View.GONE);
        }
    }
    
    private void showMoreFooter() {
        if (moreFooter != null)
            moreFooter.setVisibility(View.VISIBLE);
    }
    
    public boolean isAtTop() {
        // An empty grid counts as at the top. Otherwise the grid is at the top only when position
        // 0 is first and its view is not scrolled above the grid's top.
        if (this.gridView.getCount() == 0) {
            return true;
        } else if (this.gridView.getFirstVisiblePosition() == 0) {
            final View firstVisibleChild = this.gridView.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= gridView.getTop();
            }
        }
        return false;
    }
    
    private void hideMoreFooter() {
        if (moreFooter != null) {
            moreFooter.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void updateFooter(boolean fromServer, boolean hasMore) {
        // Stored so that a later applyFooterState call without server data still knows whether
        // more pages exist.
        this.hasMore = hasMore;
        if (!fromServer) {
            if (!hasMore) {
                // With no more data, modes 1 and 2 drop the load-more footer, while other modes
                // drop the list footer and the container.
                if (mode == 2 || mode == 1) {
                    hideMoreFooter();
                } else {
                    hideListFooter();
                    hideFooterContainer();
                }
            }
        } else {
            // For server results, a non-empty adapter swaps the load-more footer for the include
            // footer.
            if (adapter != null && adapter.getCount() > 0) {
                hideMoreFooter();
                showIncludeFooter();
            } else {
                hideIncludeFooter();
            }
        }
    }
    
    @Override
    public void onLoadSuccess(Long key, int reqCount, boolean clear, boolean finished, List items) {
        // The pull mode is set to 1 while the refresh completes, and mode 5 restores 4 afterwards.
        // onLoadError repeats this without touching the footers.
        refreshGrid.setMode(1);
        stopRefreshing();
        if (mode == 5) {
            refreshGrid.setMode(4);
        }
        applyFooterState(finished);
    }
    
    @Override
    public void onLoadError(int page, int code, boolean clear, Exception... msgs) {
        refreshGrid.setMode(1);
        if (mode == 5) {
            refreshGrid.setMode(4);
        }
        stopRefreshing();
    }
    
    @Override
    public void scrollToTop() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. After 250 ms setSelection jumps to the top without animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(0);
            }
        }, 250);
    }
    
    @Override
    @TargetApi(8)
    public void scrollToPosition(int position) {
        gridView.smoothScrollToPosition(position);
    }
    
    private void stopRefreshing() {
        refreshGrid.onRefreshComplete();
    }
    
    public void applyFooterState(boolean finished) {
        // A finished load shows only the include footer. Otherwise the include footer is hidden,
        // and if hasMore is set, mode 2 or mode 1 with subMode 0 shows the load-more footer while
        // every other mode shows footerContainer.
        if (finished) {
            showIncludeFooter();
            hideListFooter();
            hideFooterContainer();
            hideMoreFooter();
        } else {
            if (hasMore) {
                if (mode == 2) {
                    showMoreFooter();
                } else {
                    if (mode == 1 && subMode == 0) {
                        showMoreFooter();
                    } else {
                        LogUtil.d("zp7底部view显示");
                        footerContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
            hideIncludeFooter();
        }
    }
    
    @Override
    public void onReset() {
        super.onReset();
        hideIncludeFooter();
    }
}
