/*
 * Builds a two-column staggered grid with pull-to-refresh from an inflated layout, attaches a
 * footer with progress and no-data panels, and routes grid events to a ListPresenter. A pull calls
 * refresh, the listener set through setOnLoadmoreListener calls loadMore, and the listener set
 * through setOnFlingListener pauses or resumes loading, using a flag so each call is made once per
 * change. updateFooter chooses which footer panel shows, while load success or error hides the
 * footer entirely. The constructor builds views before listeners, since the listeners are set on
 * the grid created in initViews.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.pulltorefresh.PullToRefreshBase_1;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.staggered.PullToRefreshStaggeredGridView_2;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.staggered.StaggeredGridView;

import java.util.List;

public class StaggeredListLayer extends ListLoadHelper {
    private static final String TAG = StaggeredListLayer.class.getSimpleName();

    private Activity activity;
    private ListPresenter listener;

    private ItemListAdapter adapter;

    private PullToRefreshStaggeredGridView_2 pullToRefreshGrid;
    private StaggeredGridView gridView;

    private View footerView2;
    private LinearLayout progressTip;
    private LinearLayout noDataLayout;

    private boolean refreshing;

    public StaggeredListLayer(final Activity activity, final ListPresenter listener, final ItemListAdapter adapter) {
        super();
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
        initViews();
        initListeners();
    }


    private void initViews() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.im_layer_zhideals_e, null);
        pullToRefreshGrid = (PullToRefreshStaggeredGridView_2) headerView.findViewById(R.id.list_stag_e);
        gridView = pullToRefreshGrid.getRefreshableView();

        // The footer holds two panels, progressTip and noDataLayout; showProgress and
        // showNoDataDelayed each make one visible and hide the other.
        footerView2 = View.inflate(activity, R.layout.im_include_stag_list_footer, null);
        progressTip = (LinearLayout) footerView2.findViewById(R.id.layer_pro_tip);
        noDataLayout = (LinearLayout) footerView2.findViewById(R.id.layer_no_data);

        if (footerView2 != null) {
            gridView.setFooterView(footerView2);
        }

        gridView.setAdapter(adapter);
        // Empty container set as the grid header and kept in the inherited headerContainer field.
        headerContainer = new FrameLayout(activity);
        gridView.setHeaderView(headerContainer);
    }

    private void initListeners() {
        PullToRefreshBase_1.a refresh = new PullToRefreshBase_1.a() {

            @Override
            public void a(boolean scrollup) {
                // A pull always calls refresh(false) and resets the refreshing flag.
                listener.refresh(false);
                refreshing = false;
            }
        };
        pullToRefreshGrid.setOnRefreshListener(refresh);
        StaggeredGridView.i loadmore = new StaggeredGridView.i() {

            @Override
            public void a() {
                listener.loadMore(true);
            }
        };

        gridView.setOnLoadmoreListener(loadmore);

        StaggeredGridView.f onFling = new StaggeredGridView.f() {
            // True while this listener has resumed loading; a and c resume only when it is false
            // and b pauses only when it is true, so repeated callbacks cause no duplicate
            // presenter calls.
            boolean loadTriggered = false;

            @Override
            public void a() {
                if (!loadTriggered) {
                    listener.resumeLoading();
                    loadTriggered = true;
                }
            }

            @Override
            public void b() {
                if (loadTriggered) {
                    listener.pauseLoading();
                    loadTriggered = false;
                }
            }

            @Override
            public void c() {
                if (!loadTriggered) {
                    listener.resumeLoading();
                    loadTriggered = true;
                }
            }

        };

        gridView.setOnFlingListener(onFling);
    }

    @Override
    public void updateFooter(boolean enabled, boolean isDone) {
        // A refresh in progress shows the progress panel; the enabled branch below shows it as
        // well.
        if (listener.isRefreshing()) {
            showProgress();
        }
        // When disabled and done, the no-data panel appears after 50 ms; when disabled but not
        // done, the footer is left as it is.
        if (!enabled) {
            if (isDone) {
                showNoDataDelayed();
            }
        } else if (gridView != null) {
            footerView2.setVisibility(View.VISIBLE);
            progressTip.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadSuccess(Long firstPageTime, int currPage, boolean isRefreshing, boolean isDone, List items) {
        this.pullToRefreshGrid.b();
        // Success and error both hide the whole footer, whichever panel it showed.
        hideFooter();
    }


    @Override
    public void onLoadError(int currPage, int code, boolean isRefresh, Exception... e) {
        pullToRefreshGrid.b();
        hideFooter();
    }

    @Override
    public void scrollToTop() {
        gridView.setSelectionToTop();
    }

    @Override
    public void scrollToPosition(int position) {
    }



    /**
     * Hides the footer as a whole; the panel visibilities inside are left for the next show call
     * to set.
     */
    private void hideFooter() {
        if (gridView != null) {
            footerView2.setVisibility(View.GONE);
        }
    }


    @Override
    public int getColumnCount() {
        // Two columns, whereas ImListViewLayer reports one.
        return 2;
    }

    @Override
    public void nudge() {

    }


    private void showProgress() {
        if (gridView != null) {
            footerView2.setVisibility(View.VISIBLE);
            progressTip.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }


    private void showNoDataDelayed() {
        if (gridView != null) {
            // A hideFooter call made before the 50 ms pass does not cancel this; the runnable
            // still makes the footer and its no-data panel visible when it runs.
            footerView2.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            footerView2.setVisibility(View.VISIBLE);
                            progressTip.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }, 50);
        }
    }
}
