/*
 * Shows the deal grid for one second-level category, with a sort header above the list that sets
 * the filter and order sent with each request. Arguments, grid layout, search button and paging
 * work as on the one-level page. Here pull-to-refresh is turned off both in onCreate and on the
 * refresh layout, and the adapter has no header. Changing the sort sends a new request and scrolls
 * back to the top; retry goes through refreshPage, which only reloads deals.
 */
package com.fenlezo.qiaoxuan.frgment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.fragment.BaseRecyclerViewFragment;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;
import com.fenlezo.qiaoxuan.view.CategorySortHeaderView;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.AppRouter;
import unnamed.BaseListAdapter;
import unnamed.DisplayUtils;
import unnamed.EventTracker;
import unnamed.GridSpacingDecoration;
import unnamed.RefreshListener;
import unnamed.RefreshLayout;
import unnamed.RequestParams;

/**
 * 二级分类页
 */

public class SecondLevelCategoryFragment extends BaseRecyclerViewFragment {
    private String title;
    private int level;
    private String subjectId = "";
    private BaseListAdapter adapter;
    private RefreshLayout refreshLayout;
    private CategorySortHeaderView sortHeaderView;

    /**
     * Uses the same argument keys as the one-level page, and shouldShowLoadError below reads them
     * back.
     */
    public static SecondLevelCategoryFragment newInstance(String subjectId, String title, int level) {

        SecondLevelCategoryFragment f = new SecondLevelCategoryFragment();
        Bundle b = new Bundle();
        b.putString("intent_key_one_level_category_title", title);
        b.putString("intent_key_one_level_category_subjectid", subjectId);
        b.putInt("intent_key_one_level_category_level", level);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, since the title bar, the request and the page id use the
        // fields it fills.
        shouldShowLoadError();
        setPagingEnabled(true);
        // The base applies its pull option to R.id.refreshLayout after onCreateView, over initViews' own.
        setPullEnabled(false);
    }

    /**
     * Copies title, subjectId and level from the arguments; missing strings fall back to empty and
     * a missing level to 0.
     */
    private void shouldShowLoadError() {
        if (getArguments() != null) {
            title = getArguments().getString("intent_key_one_level_category_title", "");
            subjectId = getArguments().getString("intent_key_one_level_category_subjectid", "");
            level = getArguments().getInt("intent_key_one_level_category_level");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // On a repeat call the existing view is detached from its old parent and returned, without
        // rebuilding or sending a request.
        if (layout != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
            return layout;
        }

        // initViews finds sortHeaderView before loadDeals runs, so the first request already
        // carries the header's filter and order.
        initLayout(getActivity(), R.layout.layer_secondlevel_category_fragment, true);
        initViews();
        initRecyclerView();
        initListeners();
        loadDeals();

        layout.setTitle(title);
        // The load state is set to 1002 here and is switched to 1001 once onExtraDataLoaded
        // receives a list.
        layout.setLoadStats(1002);
        return layout;
    }

    private void initViews() {
        recyclerView = layout.findViewById(R.id.deal_recycler_view);
        toolsController = layout.findViewById(R.id.float_tools_controller);
        refreshLayout = (RefreshLayout) layout.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is disabled on the layout itself, not only through the base option.
        refreshLayout.setEnableRefresh(false);
        sortHeaderView = layout.findViewById(R.id.category_sort_header_view);
        // A sort change sends a request with the header's new filter and order, then jumps to
        // position 0 so the replaced list shows from its start.
        sortHeaderView.setOnSortTypeChangedListener(new CategorySortHeaderView.OnSortTypeChangedListener() {
            @Override
            public void onSortTypeChanged() {
                loadDeals();
                recyclerView.scrollToPosition(0);
            }
        });
        // Opens the search page in the in-app web route without its own title bar and logs a
        // search event under "jutag_" plus subjectId.
        layout.setTitleBarImageBtn(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("intent_key_h5_fragment_url", ApiUrls.searchPageUrl);
                intent.putExtra("intent_key_h5_fragment_need_title", false);
                AppRouter.openUrlWithIntent(context, "qiaoxuan://m.qiaoxuan.com/h5/web", intent);
                EventTracker.buildAndSend("jutag", "jutag_" + subjectId, "search", "0", "1", "", "", "page_exchange");
            }
        });
    }

    /**
     * Sends channel 2 and subjectId as both list and categoryId, plus filter and order taken from
     * the sort header at call time.
     */
    private void loadDeals() {
        RequestParams params = new RequestParams();
        params.put("channel", "2");
        params.put("list", subjectId);
        params.put("categoryId", subjectId);
        // Filter and order are sent only once initViews has found the sort header.
        if (sortHeaderView != null) {
            params.put("filter", sortHeaderView.getFilter());
            params.put("order", sortHeaderView.getOrder());
        }
        loadData(ApiUrls.buildUrl(params.build(), ApiUrls.productListUrl), SimpleDeal.class, "results");
    }

    @Override
    protected void onExtraDataLoaded(List dataList, List extraData, boolean hasMore) {
        layout.setLoadStats(1001);
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(hasMore);
    }

    private void initRecyclerView() {
        adapter = new BaseListAdapter(getActivity());

        // A SimpleDeal with view_type 1 takes one of the two spans; any other item takes both and
        // fills a row.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItem(position) instanceof SimpleDeal
                        && ((SimpleDeal) adapter.getItem(position)).view_type == 1 ? 1 : 2;
            }
        });
        // Span indexes are cached, and each cell gets 12 dp of spacing on all sides, including the
        // outer edges.
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        GridSpacingDecoration itemDecoration = GridSpacingDecoration
                .builder()
                .setIncludeEdge(true)
                .setSpacing(DisplayUtils.dpToPx(context, 12.0F))
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        toolsController.setRecyclerView(recyclerView);
        toolsController.setAdapter(adapter);
    }

    private void initListeners() {
        layout.setOnLoadErrorListener(this);
        // Each callback ends its spinner at once; load-more pages through the base loadMore, and
        // onRefresh goes to refreshPage whenever the layout reports a refresh.
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore();
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh();
                refreshPage();
            }
        });
        // The scroll listener is bound to the same recycler view it is added to.
        scrollListener = new ScrollListener(context);
        scrollListener.bindRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * There is no adapter header to reload here, so a refresh is just a new request with the
     * current sort.
     */
    private void refreshPage() {
        loadDeals();
    }

    @Override
    public void onRetry() {
        refreshPage();
    }

    @Override
    public String getPageId() {
        // Uses the same "jutag_" prefix as the one-level page, so both pages report the same id
        // for the same subjectId.
        return "jutag_" + subjectId;
    }
}
