/*
 * Reports the layout of the attached adapter to the BaseRecyclerView base: how many header rows
 * come first, where one divider row sits among the data rows, and that there are no footer rows.
 * Each answer is read from getAdapter() on every call, so swapping adapters changes the results at
 * once.
 */
package com.fenlezo.qiaoxuan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlezo.qiaoxuan.common.views.list.BaseRecyclerView;

import unnamed.DealListAdapter;
import unnamed.ItemAdapter;
import unnamed.SearchRecommendDealAdapter;

/**
 * 商品列表用的RecyclerView，从adapter读出头部个数和列表中间分隔行的位置，供曝光统计区分数据行。
 */
public class DealListBaseRecyclerView extends BaseRecyclerView {

    public DealListBaseRecyclerView(Context context) {
        super(context);
    }

    public DealListBaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DealListBaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getHeaderViewCount() {
        // An adapter that is not an ItemAdapter, or no adapter at all (instanceof is false for
        // null), counts as having no header rows.
        if (getAdapter() instanceof ItemAdapter) {
            return ((ItemAdapter) getAdapter()).getHeaderCount();
        }
        return 0;
    }

    /**
     * 首页是限时抢商品和单品列表之间的分隔行，搜索页是推荐商品的标题行；没有时返回-1。
     */
    @Override
    public int getMiddleEmptyViewPosition() {
        if (getAdapter() instanceof DealListAdapter) {
            return ((DealListAdapter) getAdapter()).getSelectedPosition();
        }
        if (getAdapter() instanceof SearchRecommendDealAdapter) {
            return ((SearchRecommendDealAdapter) getAdapter()).getHeaderPosition();
        }
        return -1;
    }

    @Override
    public int getFooterViewCount() {
        // Footer rows are never reported, whatever the adapter holds.
        return 0;
    }
}
