package com.fenlezo.qiaoxuan.frgment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.views.BaseLoadMoreFooterView;
import com.fenlezo.qiaoxuan.common.views.EmptySupportRecyclerView;
import com.fenlezo.qiaoxuan.common.views.materialRefresh.MaterialRefreshLayout;

import unnamed.BaseListAdapter;
import unnamed.DealListLoader;
import unnamed.DisplayUtils;
import unnamed.MaterialRefreshListener;
import unnamed.NetworkUtil;
import unnamed.PagedLoader;

public class HomeFragment extends Fragment implements PagedLoader.LoadCallback, BaseLoadMoreFooterView.OnErrListener {
    private DealListLoader presenter;
    private BaseListAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
private EmptySupportRecyclerView recyclerView;
    private RelativeLayout backLayout;
    private TextView titleView;
    private GridLayoutManager layoutManager;
    private Context context;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);
        context = getActivity();
        backLayout = (RelativeLayout) view.findViewById(R.id.back_rl);
        titleView= (TextView) view.findViewById(R.id.title_tv);
        titleView.setVisibility(View.VISIBLE);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (EmptySupportRecyclerView) view.findViewById(R.id.recycler_view);
        DisplayUtils.updateStatusBarHeight(getActivity());
        // The presenter must exist before initAdapter, because the adapter is built on
        // presenter.getDeals(). The context set on line 49 is also needed there.
        presenter = new DealListLoader(this);
        initAdapter();
        initRefreshLayout();
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Only downward scrolls can ask for a page. With 40 items, a page is requested
                // once position 35 is visible. The network, hasMore and isLoading checks stop a
                // second request from starting while one is running.
                if (dy > 0) {
                    // scrolling down close to the end: load the next page
                    if (adapter.getItemCount() - 5 <= lastVisibleItemPosition && NetworkUtil.isNetworkAvailable() && presenter.hasMore() && !presenter.isLoading()) {
                        // The footer switches to LOADING before the request is sent.
                        showLoadingFooter();
                        presenter.loadMore();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(listener);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.start();
        loadInitialData();
    }

    private void loadInitialData() {
        refreshData(true);
    }

    /**
     * This hides the footer and restarts the presenter. loadFirstPage runs only when
     * shouldLoadFirstPage is true.
     */
    private void refreshData(boolean shouldLoadFirstPage) {
        if (shouldLoadFirstPage) {
            loadFirstPage();
        }
        adapter.hideFooter();
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with presenter.start() in onActivityCreated.
        presenter.stop();
    }

    @Override
    public void onLoadStart() {

    }

    private void initRefreshLayout() {
        refreshLayout.setIsZheStyle(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh reloads without calling loadFirstPage. When offline, the spinner
                // stops at once. When online but already loading, nothing happens and the spinner
                // waits for onRefreshComplete.
                if (NetworkUtil.isNetworkAvailable() && !presenter.isLoading()) {
                    refreshData(false);
                } else if (!NetworkUtil.isNetworkAvailable()) {
                    materialRefreshLayout.finishRefreshing();
                }

            }
        });
    }

    private void initAdapter() {
        adapter = new BaseListAdapter(context, presenter.getDeals(), this);
        initRecyclerView();
    }

    private void initRecyclerView() {
        layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In this two-column grid, single-span items sit two to a row and every other item
                // fills the whole row.
                return adapter.isSingleSpan(position) ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onLoadNoData() {

    }

    @Override
    public void reload() {
         hasMore();
    }

    @Override
    public void hasMore() {

    }

    public void loadFirstPage(){
    }
    @Override
    public void onRefreshComplete() {
        refreshLayout.finishRefreshing();
    }

    @Override
    public void resetRetryCount() {
        // The null guard makes calls that arrive before onCreateView has built the adapter do
        // nothing.
        if (adapter != null) {
            adapter.hideFooter();
        }
    }


    @Override
    public void onLoadFinished(int changeCount) {
        // The first page replaces the whole list, so everything is redrawn. Later pages only
        // append changeCount rows.
        if (presenter.isFirstPage()) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(adapter.getItemCount() - changeCount, changeCount);
        }
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void setLoadingEnabled(boolean enabled) {
        // The refresh layout's own load-more stays off whatever enabled says. Paging is driven by
        // the scroll listener instead.
        refreshLayout.setLoadMore(false);
    }

    @Override
    public void setTotalCount(int totalCounts) {
    }

    @Override
    public void showLoadingFooter() {
        if (adapter != null) {
            adapter.setFooterState(BaseLoadMoreFooterView.STATE.LOADING);
        }
    }

    @Override
    public void showNoMoreFooter() {
        if (adapter != null) {
            adapter.setFooterState(BaseLoadMoreFooterView.STATE.NO_MORE);
        }
    }

    @Override
    public void showErrorFooter() {
        if (adapter != null) {
            adapter.setFooterState(BaseLoadMoreFooterView.STATE.ERR);
        }
    }


    @Override
    public void onRetry() {
        presenter.reload();
    }
}
