/*
 * Shows a two-column grid of deals for one category id, with a header block above the list, a
 * search button in the title bar, pull-to-refresh and paging. The arguments from newInstance are
 * read in onCreate, so subjectId and title are set before onCreateView builds anything.
 * onCreateView then sets up views, grid, listeners and the first request in that order, because
 * the later steps use the recycler view and refresh layout that initViews finds. Refresh and retry
 * both go through refreshPage, which reloads the header and the deal list. Each loaded list
 * replaces the adapter's contents in onExtraDataLoaded.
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
import android.widget.LinearLayout;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.fragment.BaseRecyclerViewFragment;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;
import com.fenlezo.qiaoxuan.common.views.templates.NativeTemplateHeader;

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
 * 一级分类页
 */

public class OneLevelCategoryFragment extends BaseRecyclerViewFragment {
    private String title;
    private int level;
    /**
     * Starts empty, so without arguments the request parameters and the page id are built from an
     * empty string rather than null.
     */
    private String subjectId = "";
    private BaseListAdapter adapter;
    /**
     * Kept as a field so refreshPage can reload it; it is wrapped in headerContainer, and that
     * container is what the adapter holds.
     */
    private NativeTemplateHeader headerView;
    private LinearLayout headerContainer;
    private RefreshLayout refreshLayout;

    /**
     * Packs the three values under the keys that shouldShowLoadError reads back. The key strings
     * must match in both places, or the fragment opens with an empty title and id.
     */
    public static OneLevelCategoryFragment newInstance(String subjectId, String title, int level) {

        OneLevelCategoryFragment f = new OneLevelCategoryFragment();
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

        // Must run before onCreateView, since the header, the request and the title bar all use
        // the fields it fills.
        shouldShowLoadError();
        setPagingEnabled(true);
    }

    /**
     * Copies title, subjectId and level out of the arguments; missing strings fall back to empty
     * and a missing level to 0.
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

        // On a repeat call the view built earlier is detached from its old parent and returned as
        // is. The views, adapter and loaded list are then not rebuilt, and no new request is sent.
        if (layout != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
            return layout;
        }

        // initViews must come first because the later steps use the recyclerView, toolsController
        // and refreshLayout that it looks up.
        initLayout(getActivity(), R.layout.layer_onelevel_category_fragment, true);
        initViews();
        initRecyclerView();
        initListeners();
        loadDeals();

        layout.setTitle(title);
        // The load state is set to 1002 here and is switched to 1001 in onExtraDataLoaded once a
        // list arrives.
        layout.setLoadStats(1002);
        return layout;
    }

    private void initViews() {
        recyclerView = layout.findViewById(R.id.deal_recycler_view);
        toolsController = layout.findViewById(R.id.float_tools_controller);
        refreshLayout = (RefreshLayout) layout.findViewById(R.id.refreshLayout);
        // Opens the search page URL through the in-app web route with its own title bar turned
        // off, then logs a search event tagged with "jutag_" plus subjectId.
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
     * Sends channel 2 and uses subjectId as both list and categoryId; for subjectId "12" that is
     * channel=2, list=12, categoryId=12. The URL goes to the base loader with SimpleDeal as the
     * item type and "results" as the field holding the items.
     */
    private void loadDeals() {
        RequestParams params = new RequestParams();
        params.put("channel", "2");
        params.put("list", subjectId);
        params.put("categoryId", subjectId);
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

        // Two columns: a SimpleDeal whose view_type is 1 takes one span, so two of them sit side
        // by side. Any other item, including the header container, takes both spans and fills a
        // row.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItem(position) instanceof SimpleDeal
                        && ((SimpleDeal) adapter.getItem(position)).view_type == 1 ? 1 : 2;
            }
        });
        // Caches span indexes so that laying out a row does not rerun the lookup for every earlier
        // position.
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        // 12 dp of spacing between cells, applied on the outer edges too.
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

        // The header is stacked with a margin view and a shadow image in one vertical container.
        // That container is added as the adapter's header, so it scrolls with the deals.
        headerView = new NativeTemplateHeader(getActivity(), subjectId, false, null);
        headerContainer = new LinearLayout(getActivity());
        headerContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.addView(headerView);
        View paddingView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_home_deal_list_top_maggring, headerContainer, false);
        headerContainer.addView(paddingView);
        View shadowView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_home_deal_list_top_image, headerContainer, false);
        headerContainer.addView(shadowView);
        adapter.addHeaderView(headerContainer);
    }

    private void initListeners() {
        layout.setOnLoadErrorListener(this);
        // Each callback ends the spinner at once and then starts the request, so the indicator
        // does not wait for the network. Load-more goes to the base loadMore, and refresh goes to
        // refreshPage.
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

    private void refreshPage() {
        // The header is reloaded only while it is visible; the deal list is reloaded in every
        // case.
        if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
            headerView.refresh();
        }
        loadDeals();
    }

    @Override
    public void onRetry() {
        refreshPage();
    }

    @Override
    public String getPageId() {
        // Also used as the page field of the search event, so both stay tied to the same
        // subjectId.
        return "jutag_" + subjectId;

    }
}
