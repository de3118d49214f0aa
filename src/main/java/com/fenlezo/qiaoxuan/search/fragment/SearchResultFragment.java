/*
 * Shows search results for one keyword in a two-column grid with pull-to-refresh and load-more,
 * and adds a second list of deals from the recommendation URL under a header row when the first
 * page is small. The keyword comes from the arguments set by newInstance and is read in onCreate.
 * It drives every request through loadSearchResults, and onExtraDataLoaded, an override the base
 * fragment calls with each loaded page, fills the adapter. On page one with at most 20 results,
 * fetchDeals requests the extra deals off the UI thread, and updateDeals hands the merged list to
 * the adapter on the UI thread. The adapter's header position is read by ScrollListener so the
 * header row is not counted as a deal.
 */
package com.fenlezo.qiaoxuan.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.fragment.BaseRecyclerViewFragment;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.views.FloatToolsController;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;
import com.fenlezo.qiaoxuan.search.activity.SearchMidPageActivity;
import com.fenlezo.qiaoxuan.search.views.SearchScreenSortHeaderView;
import com.fenlezo.qiaoxuan.view.DealListBaseRecyclerView;

import java.net.URLEncoder;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.GridSpacingDecoration;
import unnamed.LoadMoreScrollListener;
import unnamed.ModelParser;
import unnamed.NetworkWorker;
import unnamed.RefreshLayout;
import unnamed.RefreshListener;
import unnamed.RequestParams;
import unnamed.SearchHistory;
import unnamed.SearchRecommendDealAdapter;

public class SearchResultFragment extends BaseRecyclerViewFragment {
    private RefreshLayout refreshLayout;
    private SearchRecommendDealAdapter adapter;
    private EditText promptEditText;
    private RelativeLayout noResultLayout;
    /**
     * Current search keyword; set from the arguments in onCreate, replaced by setKeyword, and used
     * by every request, the prompt click and getPageId.
     */
    private String keyword;
    private SearchScreenSortHeaderView sortHeaderView;
    private RelativeLayout titleLeftLayout;

    /**
     * The keyword is stored under "mKey", the only key onCreate reads back, so the fragment should
     * be built here; without arguments getArguments() returns null and onCreate throws.
     */
    public static SearchResultFragment newInstance(String searchKeyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mKey", searchKeyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keyword before any view exists, because onCreateView passes it to setKeyword.
        shouldShowLoadError();
        setAutoLoad(true);
        setPvEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Create layout if needed.
        super.onCreateView(inflater, container, savedInstanceState);

        // A layout kept from an earlier view creation is detached from its old parent and reused,
        // because Android will not add a view that still has a parent; its data and listeners stay
        // as they were.
        if (layout != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }

            return layout;
        }

        // Order matters: initViews assigns recyclerView, toolsController and the other views that
        // initRecyclerView and initListeners use, and setKeyword needs all of them before it
        // starts the first request.
        initLayout(getActivity(), R.layout.layer_search_result_fragment, false);
        initViews();
        initRecyclerView();
        initListeners();
        setKeyword(keyword);
        // This state code is replaced by 1001 once results reach the adapter.
        layout.setLoadStats(1002);
        return layout;
    }

    private void shouldShowLoadError() {
        keyword = getArguments().getString("mKey");
    }

    private void initViews() {
        titleLeftLayout = (RelativeLayout) layout.findViewById(R.id.title_left_rl_search);
        noResultLayout = (RelativeLayout) layout.findViewById(R.id.layout_search_no_result);
        promptEditText = (EditText) layout.findViewById(R.id.et_searchpage_prompt_text_category);
        recyclerView = (DealListBaseRecyclerView) layout.findViewById(R.id.deal_recycler_view);
        toolsController = (FloatToolsController) layout.findViewById(R.id.float_tools_controller);
        refreshLayout = (RefreshLayout) layout.findViewById(R.id.refreshLayout);
        sortHeaderView = (SearchScreenSortHeaderView) layout.findViewById(R.id.search_screen_sort_header);
        // An empty keyword leaves the prompt untouched.
        if (!TextUtils.isEmpty(keyword)) {
            promptEditText.setCursorVisible(false);
            promptEditText.setText(keyword);
        }

        // Each change of sort or order re-runs the search with the current keyword and jumps back
        // to the top.
        sortHeaderView.setOnSortTypeChangedListener(new SearchScreenSortHeaderView.SortTypeChangedListener() {
            @Override
            public void onSortTypeChanged() {
                loadSearchResults();
                recyclerView.scrollToPosition(0);
            }
        });
    }

    private void initRecyclerView() {
        adapter = new SearchRecommendDealAdapter(getActivity());

        // Two columns; the span lookup below decides per item whether it takes one column or the
        // whole row.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override

            public int getSpanSize(int index) {
                // view_type 1 cells sit two per row; view_type 4 (the header row made in
                // fetchDeals), any other type and any non-SimpleDeal item span both columns.
                if (adapter.getItem(index) instanceof SimpleDeal) {
                    SimpleDeal deal = (SimpleDeal) adapter.getItem(index);
                    if (deal.view_type == 1) {
                        return 1;
                    } else if (deal.view_type == 4) {
                        return 2;
                    }
                }
                return 2;
            }
        });
        // The span-index cache relies on getSpanSize giving the same answer for an index until the
        // data changes.
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        // 12dp spacing, also applied at the outer edges of the grid.
        GridSpacingDecoration decoration = GridSpacingDecoration
                .builder()
                .setIncludeEdge(true)
                .setSpacing(DisplayUtils.dpToPx(activity, 12.0F))
                .build();

        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        toolsController.setRecyclerView(recyclerView);
        toolsController.setAdapter(adapter);
    }

    private void initListeners() {
        layout.setOnLoadErrorListener(this);
        // Both callbacks end the refresh or load-more indicator at once, before the new request
        // starts, so the spinner does not wait for the network.
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore();
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh();
                SearchResultFragment.this.onRefresh();
            }
        });

        ScrollListener listener = new ScrollListener(activity);
        listener.bindRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(listener);

        // TYPE_NULL keeps the soft keyboard from opening, so the prompt only acts as a button that
        // opens SearchMidPageActivity with the keyword and 3, then closes this screen.
        promptEditText.setInputType(InputType.TYPE_NULL);
        promptEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchMidPageActivity.launchWithKeyword(getActivity(), keyword, 3);
                getActivity().finish();
            }
        });

        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Records the keyword in the search history, hides the keyboard and reloads from the top; the
     * prompt text is not changed here. It needs initViews to have run, as it touches
     * promptEditText and recyclerView.
     */
    public void setKeyword(String keyword) {
        SearchHistory.addSearchKeyword(keyword);
        this.keyword = keyword;

        AppUtils.hideKeyboard(promptEditText);
        recyclerView.scrollToPosition(0);
        loadSearchResults();
    }

    protected void onRefresh() {
        // Refresh current request
        loadSearchResults();
    }

    private void loadSearchResults() {
        // Builds the query from the keyword and the header's current sort; orderType is sent only
        // when the header reports a value other than -1.
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        // sortHeaderView is null until initViews runs, and then only the keyword is sent.
        if (sortHeaderView != null) {
            params.put("sortType", sortHeaderView.getSortType());
            if (sortHeaderView.getOrderType() != -1) {
                params.put("orderType", sortHeaderView.getOrderType());
            }
        }
        String url = ApiUrls.buildUrl(params.build(), ApiUrls.searchListUrl);

        loadData(url, SimpleDeal.class, "results");
    }

    @Override
    protected void onExtraDataLoaded(List list, List originList, boolean hasMore) {
        // First page only: the total count picks the no-result view or the sort header, and a
        // count of at most 20 triggers the extra fetch. Example: count 0 shows the no-result view
        // and still fetches; count 15 fetches; count 35 shows the list at once with no header.
        if (getLoader().getLoadedPage() == 1) {
            if (getLoader().getBeanWrapper().count == 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                sortHeaderView.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.GONE);
                sortHeaderView.setVisibility(View.VISIBLE);
            }

            if (getLoader().getBeanWrapper().count <= 20) {
                fetchDeals(list);
                // Returning here leaves the adapter untouched until updateDeals runs with the
                // merged list.
                return;
            }

            // -1 means no header row, which ScrollListener treats as nothing to skip.
            adapter.setHeaderPosition(-1);
        }

        // Later pages and large first pages go straight to the adapter, and load-more follows
        // hasMore.
        layout.setLoadStats(1001);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(hasMore);
    }

    private void fetchDeals(final List deals) {
        // The request is built on a background thread and sent asynchronously; whatever the
        // response, updateDeals gets the first-page list, merged or not. An exception while
        // building or sending it is printed and updateDeals is not called.
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("keyword", keyword);
                    String url = ApiUrls.buildUrl(params.build(), ApiUrls.searchRecommendUrl);
                    NetworkWorker.ResultCallback callback = new NetworkWorker.ResultCallback() {
                        @Override
                        public void onResult(int code, String body) {
                            // Only a 200 with a non-empty body adds the extra deals; otherwise the
                            // deals go on unchanged.
                            if (code == 200 && !TextUtils.isEmpty(body)) {
                                List list = ModelParser.parseList(body, SimpleDeal.class, "results");

                                // A view_type 4 item marks the header row, which the span lookup
                                // makes full width; setNeedStatistic(false) is set on it.
                                SimpleDeal header = new SimpleDeal();
                                header.view_type = 4;
                                header.setNeedStatistic(false);

                                // The header's index is the current size of deals, and the list
                                // passed in is extended in place. Example: 15 results and 8 extra
                                // deals give header position 15, total count 23, and a 24-item
                                // list with the header at index 15.
                                adapter.setHeaderPosition(deals.size());
                                // The total for the floating tools counts deals only, not the
                                // header, and is set only when extra deals came back.
                                if (toolsController != null && list.size() > 0) {
                                    toolsController.setTotalCounts(deals.size() + list.size());
                                }
                                deals.add(header);
                                deals.addAll(list);
                            }

                            updateDeals(deals);
                        }
                    };
                    NetworkWorker.getInstance().getAsync(url, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateDeals(final List deals) {
        // Adapter and views are updated on the UI thread; load-more is switched on without a
        // hasMore check.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.setLoadStats(1001);

                adapter.setData(deals);
                adapter.notifyDataSetChanged();
                refreshLayout.setEnableLoadMore(true);
            }
        });
    }

    public class ScrollListener extends LoadMoreScrollListener {
        public ScrollListener(Context context) {
            super(context);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (toolsController != null) {
                toolsController.updateBackTopByScroll(
                        firstVisiblePosition, lastVisiblePosition, newState);
            }
        }

        @Override
        public void onVisibleRangeChanged(RecyclerView recyclerView, int firstIndex, int count, int total) {
            super.onVisibleRangeChanged(recyclerView, firstIndex, count, total);

            // When a header position is set and firstIndex is past it, the first index is
            // lowered by one. The floating tools then do not count the header row as a deal.
            int pinRemainCount = 0;
            // Example: with the header at 15, firstIndex 17 becomes 16, while 15 or 14 is kept.
            if (adapter.getHeaderPosition() != -1
                    && firstIndex > adapter.getHeaderPosition()) {
                pinRemainCount = 1;
            }
            firstIndex -= pinRemainCount;

            if (toolsController != null && adapter != null) {
                toolsController.updateVisibilityByPosition(firstIndex, count);
                toolsController.setBackTopAndPageNumberStatus(firstIndex, count);
            }
        }
    }

    @Override
    public String getPageId() {
        // The keyword is URL-encoded with the platform default charset; for example "a b" gives
        // "searc_a+b".
        return "searc_" + URLEncoder.encode(keyword);
    }
}
