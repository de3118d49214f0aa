package com.fenlezo.qiaoxuan.frgment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.fragment.BaseRecyclerViewFragment;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.views.FloatToolsController;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;
import com.fenlezo.qiaoxuan.common.views.templates.NativeTemplateHeader;
import com.fenlezo.qiaoxuan.im.model.event.ImMsgChangeEvent;
import com.fenlezo.qiaoxuan.model.XSQSessionItem;
import com.fenlezo.qiaoxuan.search.activity.SearchMidPageActivity;
import com.fenlezo.qiaoxuan.view.DealListBaseRecyclerView;
import com.fenlezo.qiaoxuan.view.HomeXsqSessionHeader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppRouter;
import unnamed.ApiUrls;
import unnamed.CountHolder;
import unnamed.DealListAdapter;
import unnamed.DisplayUtils;
import unnamed.EventTracker;
import unnamed.GridSpacingDecoration;
import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;
import unnamed.LoadMoreScrollListener;
import unnamed.ModelParser;
import unnamed.NetworkWorker;
import unnamed.RefreshLayout;
import unnamed.RefreshListener;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.UnreadMessageManager;

public class MainTabFragment extends BaseRecyclerViewFragment {
    private RefreshLayout refreshLayout;
    private NativeTemplateHeader nativeHeader;

    private List<XSQSessionItem> sessionItems;

    private LinearLayout headerContainer;

    private HomeXsqSessionHeader sessionHeader;
    private HomeXsqSessionHeader fixedSessionHeader;
    private DealListAdapter dealAdapter;
    private List<SimpleDeal> deals;
    private int dealCount;
    int dealIndex = -1;
    private boolean firstPage = true;

    private int statusBarHeight = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderEnabled(true);
        setScrollToTopPending(true);
        setFloatToolsEnabled(true);
        setFooterEnabled(true);
        setPullEnabled(true);
        setEventBusEnabled(true);
        setPvEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A layout kept from an earlier view is returned again, but first it is detached from its
        // old parent, because Android refuses to add a view that already has one. The setup in the
        // else branch therefore runs only once.
        if (layout != null) {
            ViewGroup viewGroup = (ViewGroup) layout.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(layout);
            }
        } else {
            initLayout(getActivity(), R.layout.layer_main_fragment, true);
            recyclerView = (DealListBaseRecyclerView) layout.findViewById(R.id.deal_recycler_view);
            toolsController = (FloatToolsController) layout.findViewById(R.id.float_tools_controller);
            refreshLayout = (RefreshLayout) layout.findViewById(R.id.refreshLayout);
            fixedSessionHeader = (HomeXsqSessionHeader) layout.findViewById(R.id.xsqSessionHeaderInFragmentLayout);

            layout.setBackButtonVisible(false, null);
            initMsgButton();
            initSearchButton();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setHeaderHeight(40.0F);
            refreshLayout.setOverlayMode(true);
            // initRecyclerView must run before initListeners, because the scroll listener reads
            // dealAdapter and recyclerView.
            initRecyclerView();
            initListeners();

        }

        return layout;
    }


    private void initMsgButton() {
        layout.setTitleBarImageBtn(R.drawable.ic_msg_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openUrl(activity, "qiaoxuan://m.qiaoxuan.com/mid/msgcenter");
            }
        });
    }



    private void initSearchButton() {
        layout.setTitleBarImageBtn(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMidPageActivity.launch(getActivity());
                EventTracker.buildAndSend("home", "home", "search", "1", "1", "", "", "page_exchange");
            }
        });
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMsgCount();
    }

    /**
     * Both events refresh the unread badge, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(CountHolder countHolder) {
        updateMsgCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImMsgChange(ImMsgChangeEvent event) {
        updateMsgCount();
    }

    private void updateMsgCount() {
        UnreadMessageManager.getInstance().requestUnreadCount(new UnreadMessageManager.UnreadCallback() {
            @Override
            public void onUnreadCount(int count) {
                layout.setMessageCount(count);
            }
        });
    }



    @Override
    public void onRefreshRequested() {
        refreshData();
    }

    private void refreshData() {
        // The native header is refreshed only while it is shown.
        if (nativeHeader != null && nativeHeader.getVisibility() == View.VISIBLE) {
            nativeHeader.refresh();
        }
        loadSessionList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void showSessionHeaders() {
        if (sessionItems != null && sessionItems.size() > 0) {
            // Header views are touched on the UI thread because the caller runs in the background.
            // sessionHeader is created and added to headerContainer only once, below the native
            // header; later calls only replace listeners and data.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sessionHeader == null) {
                        sessionHeader = new HomeXsqSessionHeader(activity);
                        headerContainer.addView(sessionHeader);
                    }
                    sessionHeader.setOnXsqItemViewClickInHeader(new HomeXsqSessionHeader.OnItemClickListener() {

                        @Override
                        public void onItemClick(int index, String XsqTime) {
                            // Tapping either header selects the same index in the other, so the
                            // two strips stay in step.
                            fixedSessionHeader.selectItem(index);
                            scrollToSession(XsqTime, false);
                        }
                    });
                    sessionHeader.setData(sessionItems);

                    fixedSessionHeader.setOnXsqItemViewClickInHeader(new HomeXsqSessionHeader.OnItemClickListener() {
                        @Override
                        public void onItemClick(int index, String XsqTime) {
                            sessionHeader.selectItem(index);
                            scrollToSession(XsqTime, true);
                        }
                    });
                    fixedSessionHeader.setData(sessionItems);
                }
            });
        }
    }

    private void updateHeaderVisibility() {
        if (sessionHeader != null && sessionItems != null && sessionItems.size() > 0) {
            int[] sessionHeaderLocation = new int[2];
            int[] fixedHeaderLocation = new int[2];

            sessionHeader.getLocationInWindow(sessionHeaderLocation);
            fixedSessionHeader.getLocationInWindow(fixedHeaderLocation);

            // When the inline header has scrolled above the pinned header's spot, the pinned
            // header is shown, and the reverse hides it again. Scroll status is copied in each
            // direction so both strips show the same horizontal position.
            if (sessionHeaderLocation[1] < fixedHeaderLocation[1]) {
                if (fixedSessionHeader.getVisibility() != View.VISIBLE) {
                    fixedSessionHeader.setScrollStatus(sessionHeader.getScrollStatus());
                    fixedSessionHeader.setVisibility(View.VISIBLE);
                }
            } else {
                if (fixedSessionHeader.getVisibility() == View.VISIBLE) {
                    sessionHeader.setScrollStatus(fixedSessionHeader.getScrollStatus());
                    fixedSessionHeader.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * This always loads the chosen session's deals, but it only scrolls the list when the pinned
     * header was tapped.
     */
    private void scrollToSession(final String XsqTime, final boolean fromFixedSessionHeader) {
        loadDealsByTime(XsqTime);

        if (fromFixedSessionHeader) {
            // If the inline header is partly under the title bar, the list scrolls by the
            // difference. For example, an offset of 80 with a title bottom of 120 gives
            // scrollBy(0, -40), which brings the header's top down to the title's bottom.
            if (getViewOffset(sessionHeader) > 0 && getViewOffset(sessionHeader) < shouldShowLoadError()) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollBy(0, getViewOffset(sessionHeader) - shouldShowLoadError());
                    }
                }, 250);
            } else {
                // Otherwise the list jumps to position 1, the first row after the adapter header.
                // It then moves back by the pinned header's height so that row is not covered. The
                // move is posted so it runs after the jump has been laid out.
                recyclerView.scrollToPosition(1);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollBy(0, -fixedSessionHeader.getHeight());
                    }
                }, 1);
            }
        }
    }

    /**
     * This returns the title bar's bottom edge in the same coordinates as getViewOffset. A title
     * at offset 0 that is 120 px high gives 120.
     */
    public int shouldShowLoadError() {
        int titleBottom = getViewOffset(layout.getBaseTitleView()) + layout.getBaseTitleView().getHeight();
        int offset = titleBottom;
        return offset;
    }

    /**
     * The screen Y position minus the status bar height; a non-positive bar height counts as 0. A
     * view at y 300 with a 60 px bar gives 240.
     */
    public int getViewOffset(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int barHeight = getStatusBarHeight(activity);
        int offset = location[1] - (barHeight <= 0 ? 0 : barHeight);
        return offset;
    }


    /**
     * The first result is cached in statusBarHeight; -1 means nothing has been computed yet.
     */
    public int getStatusBarHeight(Activity activity) {
        if (-1 == statusBarHeight) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }
        return statusBarHeight;
    }

    /**
     * This runs on a background thread. An empty response, a missing "results" key or an empty
     * array each fall back to loadDealList, so the plain list still loads. A thrown exception is
     * printed and also falls back to loadDealList. Every item with selected == 1 starts its own
     * deal request.
     */
    public void loadSessionList() {
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = NetworkWorker.getInstance().getSync(ApiUrls.flashSessionUrl);
                    if (StringUtils.isEmpty(response)) {
                        loadDealList();
                        return;
                    }


                    JsonObjectWrapper jsonObject = new JsonObjectWrapper(response);

                    if (jsonObject == null || !jsonObject.hasKey("results")) {
                        loadDealList();
                        return;
                    }

                    JsonArrayWrapper sessionListJson = jsonObject.getArrayOrEmpty("results");
                    if (sessionListJson == null || sessionListJson.size() <= 0) {
                        loadDealList();
                        return;
                    }

                    sessionItems = new ArrayList<>();
                    for (int i = 0; i < sessionListJson.size(); i++) {
                        XSQSessionItem item = XSQSessionItem.createXSQSessionItem(sessionListJson.getObjectOrEmpty(i));
                        sessionItems.add(item);
                        if (item.selected == 1) {
                            loadDealsByTime(item.time);
                        }
                    }

                    showSessionHeaders();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDealList();
                }
            }
        });
    }

    private void loadDealsByTime(final String XsqTime) {
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("channel", "2");
                    params.put("time", XsqTime);

                    String response = NetworkWorker.getInstance().getSync(ApiUrls.buildUrl(params.build(), ApiUrls.flashListUrl));
                    // dealCount holds the session deal count before onExtraDataLoaded appends the
                    // divider and page data. The ScrollListener and onDataLoaded both rely on that
                    // count.
                    deals = ModelParser.parseList(response, SimpleDeal.class, "results", 3);
                    dealCount = deals.size();
                    updateDeals();
                    loadDealList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateDeals() {
        // An empty or missing result leaves the adapter unchanged. The update is posted to the UI
        // thread because this runs in the background.
        if (deals != null && deals.size() > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dealAdapter.setData(deals);
                    dealAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void loadDealList() {
        // This is posted to the UI thread because every caller runs in the background.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingEnabled(true);
                RequestParams params = new RequestParams();
                params.put("channel", "2");
                params.put("list", "-1");
                loadData(ApiUrls.buildUrl(params.build(), ApiUrls.productListUrl), SimpleDeal.class, "results");
            }
        });
    }

    private void initRecyclerView() {
        dealAdapter = new DealListAdapter(getActivity());
        dealAdapter.setHeaderShown(true);
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        // A view_type 1 deal takes one of the two columns. Types 2 and 3, other types and non-deal
        // items such as the header take the full row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (dealAdapter.getItem(position) instanceof SimpleDeal) {
                    SimpleDeal deal = (SimpleDeal) dealAdapter.getItem(position);
                    if (deal.view_type == 1) {
                        return 1;
                    } else if (deal.view_type == 2) {
                        return 2;
                    } else if (deal.view_type == 3) {
                        return 2;
                    }
                }
                return 2;
            }
        });

        // Caching span indices saves GridLayoutManager from recounting from position 0 on each
        // lookup.
        manager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridSpacingDecoration decoration = GridSpacingDecoration.builder()
                .setIncludeEdge(true)
                .setSpacing(DisplayUtils.dpToPx(activity, 12.0F))
                .build();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(dealAdapter);
        toolsController.setRecyclerView(recyclerView);
        toolsController.setAdapter(dealAdapter);
        nativeHeader = new NativeTemplateHeader(getActivity(), "-1", true, null);

        // One vertical container holds the native header and the top margin view, and it is added
        // to the adapter as a single header at position 0. The session header is appended to it
        // later.
        headerContainer = new LinearLayout(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(lp);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.addView(nativeHeader);
        headerContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.layer_home_deal_list_top_maggring, headerContainer, false));
        dealAdapter.addHeaderView(headerContainer);
    }

    private void initListeners() {
        layout.setOnLoadErrorListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Each callback stops its indicator at once, so the indicator does not follow the
                // load it starts.
                refreshLayout.finishRefresh();
                refreshData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore();
                loadMore();
            }
        });

        ScrollListener scrollListener = new ScrollListener(activity);
        scrollListener.bindRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public class ScrollListener extends LoadMoreScrollListener {
        public ScrollListener(Context context) {
            super(context);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (toolsController != null) {
                toolsController.updateBackTopByScroll(firstVisibleIndex, visibleCount, newState);
            }
        }

        @Override
        public void onVisibleRangeChanged(RecyclerView recyclerView, int firstVisibleIndex, int visibleCount, int visibleTotalCount) {
            super.onVisibleRangeChanged(recyclerView, firstVisibleIndex, visibleCount, visibleTotalCount);
            // Once a selected position is set and the visible range reaches past the dealCount
            // session deals, the index is lowered by one. This keeps the divider row added in
            // onExtraDataLoaded out of the tools' position count.
            if (dealAdapter.getSelectedPosition() != -1 && firstVisibleIndex > dealAdapter.getSelectedPosition()) {
                firstVisibleIndex--;
            }

            if (toolsController != null && dealAdapter != null) {
                toolsController.updateVisibilityByPosition(firstVisibleIndex, visibleCount);
                toolsController.setBackTopAndPageNumberStatus(firstVisibleIndex, visibleCount);
            }
            updateHeaderVisibility();
            // Past the divider row at dealIndex, the list shows ordinary deals, so the pinned
            // session header is hidden.
            if (dealIndex != -1 && fixedSessionHeader.getVisibility() == View.VISIBLE && firstVisibleIndex > dealIndex) {
                fixedSessionHeader.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The divider row (view_type 2, not counted in statistics) is added only for load type 1. With
     * session deals present, it goes after them, and the page data is appended to the same list.
     * With 6 session deals, dealIndex is 6. Without them, the divider becomes index 0 of
     * extraData.
     */
    @Override
    protected void onExtraDataLoaded(List extraData, List pageData, boolean hasMore) {
        this.firstPage = true;
        layout.setLoadStats(1001);
        if (deals != null && deals.size() > 0) {
            if (getLoader().getLoadedPage() == 1) {
                SimpleDeal all = new SimpleDeal();
                all.view_type = 2;
                all.setNeedStatistic(false);
                deals.add(all);
                //记录单品列表的位置
                dealIndex = deals.size() - 1;
                dealAdapter.setSelectedPosition(dealIndex);
            }
            deals.addAll(pageData);
            dealAdapter.setData(deals);
        } else {
            if (getLoader().getLoadedPage() == 1) {
                SimpleDeal all = new SimpleDeal();
                all.view_type = 2;
                all.setNeedStatistic(false);
                extraData.add(0, all);
                //记录单品列表的位置
                dealIndex = 0;
                dealAdapter.setSelectedPosition(dealIndex);
            }
            dealAdapter.setData(extraData);
        }
        dealAdapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(hasMore);
    }

    @Override
    protected void onDataLoaded(List data, int refreshCount, int deltaCount, boolean hasMore) {
        super.onDataLoaded(data, refreshCount, deltaCount, hasMore);
        // The total counts session deals plus the new page. For example, 6 + 20 gives 26. Nothing
        // is set while there are no session deals.
        if (toolsController != null && dealCount > 0) {
            toolsController.setTotalCounts(dealCount + deltaCount);
        }
    }
}
