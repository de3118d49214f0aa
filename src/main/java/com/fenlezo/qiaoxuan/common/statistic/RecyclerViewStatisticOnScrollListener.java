/*
 * An abstract scroll listener that reports list items shown on screen as exposure statistics.
 * onScrolled works out the first and last visible adapter positions for the layout manager type
 * and passes the first position, child count and item count to onVisibleRangeChanged. When
 * scrolling stops, computeStatisticRange subtracts the header and footer rows of the bound
 * BaseRecyclerView from that range to get indices into the adapter list. Each StatisticItem in
 * that window that was not in the previous stop's window is sent to StatisticDispatcher, recursing
 * into groups.
 */
package com.fenlezo.qiaoxuan.common.statistic;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.fenlezo.qiaoxuan.common.views.list.BaseRecyclerView;

import java.util.Date;
import java.util.HashSet;

import unnamed.AppUtils;
import unnamed.ItemAdapter;
import unnamed.PagePosManager;
import unnamed.StatisticDispatcher;
import unnamed.StatisticEvent;
import unnamed.StatisticItem;
import unnamed.StatisticItemGroup;

/**
 * statistic on scroll listener
 */

public abstract class RecyclerViewStatisticOnScrollListener extends RecyclerView.OnScrollListener {

    public boolean statisticEnabled = false;
    protected BaseRecyclerView listView;
    /**
     * The three fields below are set by onVisibleRangeChanged and are adapter positions that
     * include header rows.
     */
    protected int firstVisibleIndex;
    protected int visibleCount;
    protected int totalCount;
    /**
     * Start index and length of the reported window in adapter-list terms, filled by
     * computeStatisticRange.
     */
    protected int statStartIndex = 0;
    protected int statCount = 0;
    //当前显示的所有元素
    private HashSet reportedItems = new HashSet();

    protected int lastVisiblePosition;
    protected int firstVisiblePosition;

    protected int childCount;
    protected int itemCount;

    public enum LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }

    protected LayoutManagerType layoutManagerType;

    private Context context;

    public RecyclerViewStatisticOnScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            // Only the idle state triggers reporting, so items passed over during a fling are
            // never counted.
            case RecyclerView.SCROLL_STATE_IDLE: //停止滚动
                computeStatisticRange();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof ItemAdapter) {
                    ItemAdapter itemAdapter = (ItemAdapter) adapter;
                    if (itemAdapter.getList() != null && itemAdapter.getList().size() >= 1) {
                        //上报visible元素
                        if (statStartIndex < itemAdapter.getList().size()) {
                            // The loop stops at the list end in case the computed count runs past
                            // it, for example after the list shrank.
                            for (int index = statStartIndex; index < statStartIndex + statCount; ++index) {
                                if (index >= itemAdapter.getList().size()) {
                                    break;
                                }
                                Object visibleItem = itemAdapter.getList().get(index);
                                // reportedItems still holds the previous idle window here, so an
                                // item that stays on screen across two stops is reported only
                                // once, while one that scrolls away and comes back is reported
                                // again.
                                if (visibleItem != null && visibleItem instanceof StatisticItem && !reportedItems.contains(visibleItem)) {
                                    StatisticItem statItem = (StatisticItem) visibleItem;
                                    reportItem(index, statItem);
                                }
                            }
                            // The set is replaced, not added to, so it only ever holds the current
                            // window; it compares items by equals and hashCode.
                            reportedItems.clear();
                            for (int index = statStartIndex; index < statStartIndex + statCount && index < itemAdapter.getList().size(); ++index) {
                                reportedItems.add(itemAdapter.getList().get(index));
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reports an item only when isNeedStatistic is true, which also stops its group children from
     * being reported. listView is read without a null check, so bindRecyclerView must have been
     * called before a stop over an ItemAdapter list.
     */
    private void reportItem(int index, StatisticItem statItem) {
        if (statItem.isNeedStatistic()) {
            StatisticEvent event = new StatisticEvent();
            event.posType = PagePosManager.getCurrentPosType();
            event.posValue = PagePosManager.getCurrentPosValue();
            event.modelName = (AppUtils.isEmptyOrNull(statItem.getModelName())) ? "deallist" : statItem.getModelName();
            event.sourceType = statItem.getSourceType();
            event.id = statItem.getId();
            // Positions are 1-based, except after the middle empty view, where the raw index is
            // used. With that view at 3, index 2 reports "3" and index 5 reports "5".
            if (listView.getMiddleEmptyViewPosition() != -1 && index > listView.getMiddleEmptyViewPosition()) {
                event.position = "" + (index);
            } else {
                event.position = "" + (index + 1);
            }
            event.timestamp = new Date().getTime();
            StatisticDispatcher.dispatch(event, 1);

            if (statItem instanceof StatisticItemGroup) {
                StatisticItemGroup itemGroup = (StatisticItemGroup) statItem;
                StatisticItem[] items = itemGroup.getItems();
                if (items != null) {
                    for (int idx = 0; idx < items.length; ++idx) {
                        StatisticItem sItem = items[idx];
                        // Children are reported with their index inside the group rather than in
                        // the list, so the first child gets "1" unless the middle-empty rule
                        // applies.
                        reportItem(idx, sItem);
                    }
                }
            }
        }
    }


    /**
     * Does nothing until a list is bound. For example, with 1 header and 1 footer: first 0,
     * visible 5, total 20 starts from the head, so start is 0 and count is 5-1+0=4. First 10,
     * visible 5 gives start 9 and count 5. First 16, visible 5 stops at the foot (21>19), so start
     * is 15 and count is 20-1-15-1=3.
     */
    protected void computeStatisticRange() {

        if (listView != null) {
            int headCount = listView.getHeaderViewCount();
            int footCount = listView.getFooterViewCount();
            listView.getMiddleEmptyViewPosition();

            boolean startFromHead = firstVisibleIndex < headCount;
            // True when the visible range reaches past the last non-footer position.
            boolean stopAtFoot = firstVisibleIndex + visibleCount > totalCount - footCount;
            if (startFromHead) {
                statStartIndex = 0;
            } else {
                statStartIndex = (firstVisibleIndex - headCount) * 1;
            }

            if (startFromHead && !stopAtFoot) {
                statCount = visibleCount - headCount + firstVisibleIndex;
            } else if (stopAtFoot && !startFromHead) {
                statCount = totalCount - headCount - statStartIndex - footCount;
            } else if (stopAtFoot && startFromHead) {
                statCount = visibleCount - (headCount - firstVisibleIndex) - (statStartIndex + footCount);
            } else {
                statCount = visibleCount;
            }
        }
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // The manager type is detected on the first scroll and cached, so a manager swapped in
        // later is still cast as the first type. Any other manager throws.
        if (null == layoutManagerType) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LinearLayout:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case GridLayout:
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Each span has its own first and last visible item, so the range is taken as the
                // lowest first and the highest last over all spans.
                int[] firstPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                firstVisiblePosition = firstPositions[0];
                for (int position : firstPositions) {
                    firstVisiblePosition = Math.min(firstVisiblePosition, position);
                }
                lastVisiblePosition = lastPositions[0];
                for (int position : lastPositions) {
                    lastVisiblePosition = Math.max(lastVisiblePosition, position);
                }
                break;
        }
        childCount = layoutManager.getChildCount();
        itemCount = layoutManager.getItemCount();

        // getChildCount counts the laid-out children, which can include partly visible rows, and
        // is used as the visible count.
        onVisibleRangeChanged(recyclerView, firstVisiblePosition, childCount, itemCount);
    }

    /**
     * 当可见范围变化时调用。
     */
    public void onVisibleRangeChanged(RecyclerView view, int firstVisibleIndex, int visibleCount, int totalVisibleCount) {
        this.firstVisibleIndex = firstVisibleIndex;
        this.visibleCount = visibleCount;
        this.totalCount = totalVisibleCount;
    }

    /**
     * Supplies the header, footer and middle-empty-view data that computeStatisticRange and
     * reportItem need.
     */
    public void bindRecyclerView(BaseRecyclerView listView) {
        this.listView = listView;
    }
}
