/*
 * Builds a pull-to-refresh message list from an inflated layout, binds the given ItemListAdapter
 * to its inner ListView, and forwards user actions to a ListPresenter. Pulling down shows a hidden
 * header container and asks the presenter to load more. After a successful load, the header
 * container gets a notice and the list is scrolled to the position just past the loaded items.
 * Scroll state changes pause loading during a fling and resume it on touch scrolling or idle, and
 * touching the list hides the soft keyboard. Views are created before listeners are attached and
 * before the adapter is set.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.im.IMPullToRefreshListView;
import com.fenlezo.qiaoxuan.im.share.components.PullToRefreshBase;

import java.util.List;

public class ImListViewLayer extends ListLoadHelper {
    private static final String TAG = ImListViewLayer.class.getSimpleName();
    private FaceBaseActivity_1 activity;
    private ListPresenter loadListener;
    private ItemListAdapter adapter;

    private IMPullToRefreshListView pullListView;
    private ListView listView;

    /**
     * Records the enabled flag passed to updateFooter.
     */
    private boolean loadEnabled = true;

    private int unusedCount = 0;

    private InputMethodManager inputMethodManager;

    /**
     * May be null; the touch listener then leaves the keyboard alone.
     */
    private EditText inputEditText;

    public ImListViewLayer(final FaceBaseActivity_1 activity,
                           final ListPresenter listener, final ItemListAdapter adapter,
                           EditText inputEdit) {
        super();
        this.activity = activity;
        this.loadListener = listener;
        this.adapter = adapter;
        this.inputEditText = inputEdit;

        // initViews must run first because it creates pullListView and listView, which
        // initListeners and setAdapter use.
        initViews();
        initListeners();
        // The header container was added in initViews before this call; on older platform versions
        // ListView rejects addHeaderView once an adapter is set.
        listView.setAdapter(this.adapter);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public void nudge() {

    }


    private void initViews() {
        // The inflated layout is kept in the inherited headerView field and contains the
        // pull-to-refresh list.
        headerView = LayoutInflater.from(activity).inflate(R.layout.im_layer_base_listview_for_im_module, null);
        pullListView = (IMPullToRefreshListView) headerView.findViewById(R.id.pull_list_view_im);
        pullListView.setMode(4);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = pullListView.getRefreshableView();
        // Empty, hidden container added as a ListView header; onRefresh makes it visible and
        // onLoadSuccess refills it.
        headerContainer = new RelativeLayout(activity);
        headerContainer.setVisibility(View.GONE);
        listView.addHeaderView(headerContainer);
    }

    private void initListeners() {
        PullToRefreshBase.OnRefreshListener l = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling asks for more items with loadMore(true) rather than a refresh; the
                // header container and the pull header are made visible around that call.
                headerContainer.setVisibility(View.VISIBLE);
                loadListener.loadMore(true);
                pullListView.getHeaderView().setVisibility(View.VISIBLE);
            }
        };
        pullListView.setOnRefreshListener(l);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去 listview 的 header 数量
                int finalPos = position - listView.getHeaderViewsCount();
                // Header rows give a negative index and are ignored, as are positions past the
                // item list; e.g. with one header, click position 1 maps to item 0.
                if (finalPos >= adapter.getItems().size() || finalPos < 0) {
                    // index out of bound
                    return;
                }
                Object obj = adapter.getItems().get(finalPos);
                // Each non-null item is cast to FaceItemClickListener, so items in this list must
                // implement it for the click to be handled.
                if (obj != null) {
                    ((FaceItemClickListener) obj).OnItemClickListener(activity, view, finalPos, adapter.getItems(), loadListener.getClickExtra());
                }
            }
        };

        listView.setOnItemClickListener(listener);

        AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {
            // State carried from onScroll to onScrollStateChanged: the first visible row and how
            // many rows were visible at the last scroll callback.
            private int lastVisibleCount;
            private int lastFirstVisible;

            // Set when a fling pauses loading and cleared when loading is resumed, so pauseLoading
            // and resumeLoading are each called once per change.
            private boolean touchScrolling;

            private boolean scrollingDown;

            @Override
            public void onScroll
                    (AbsListView view, int firstVisibleItem, int visibleItemCount,
                     int totalItemCount) {
                // An unchanged first row counts as scrolling down; e.g. going from row 10 to row 8
                // sets it false.
                scrollingDown = lastFirstVisible <= firstVisibleItem;
                lastFirstVisible = firstVisibleItem;
                lastVisibleCount = visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops, the presenter gets the first row and first plus
                        // count, e.g. first row 4 with 6 visible passes 4 and 10.
                        if (loadListener.shouldTrackVisibleItems() || loadListener.shouldLoadVisibleItems()) {
                            loadListener.onVisibleItemsChanged(lastFirstVisible,
                                    lastFirstVisible + lastVisibleCount, scrollingDown,
                                    lastVisibleCount);
                        }
                        if (touchScrolling) {
                            loadListener.resumeLoading();
                            touchScrolling = false;
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (touchScrolling) {
                            loadListener.resumeLoading();
                            touchScrolling = false;
                        }
                        break;
                    // A fling pauses the presenter's loading once; the next touch scroll or idle
                    // state resumes it.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (!touchScrolling) {
                            loadListener.pauseLoading();
                            touchScrolling = true;
                        }
                        break;
                }
            }
        };

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard only while the input method is active and an input field
                // exists; returning false lets the list still handle the touch for scrolling and
                // clicks.
                if (inputMethodManager.isActive() && inputEditText != null) {
                    activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    inputMethodManager.hideSoftInputFromWindow(
                            inputEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

        listView.setOnScrollListener(listViewOnScrollListener);
    }


    @Override
    public void updateFooter(boolean enabled, boolean isDone) {
        loadEnabled = enabled;
    }

    @Override
    public void onLoadSuccess(Long firstPageTime, int currPage, boolean isRefreshing, boolean isDone, List items) {
        // Ends the pull animation first, then runs the onDataChanged hook before the header
        // container is rebuilt.
        finishRefresh();
        onDataChanged(isDone, items);

        // The container is cleared on each success so notices never pile up; a new notice is added
        // only when isDone is false.
        headerContainer.removeAllViews();
        TextView notice = new TextView(activity);
        if (!isDone) {
            notice.setText("没有更多消息了");
            notice.setPadding(0, 10, 0, 0);
            notice.setTextColor(activity.getResources().getColor(R.color.im_light_gray));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            notice.setLayoutParams(params);
            headerContainer.addView(notice);
        } else {
            notice.setVisibility(View.GONE);
        }


        // Selects index items.size() plus the ListView header count, offset by the pull header
        // height; e.g. 20 items with 1 header selects position 21.
        listView.setSelectionFromTop(items.size() + listView.getHeaderViewsCount(), pullListView.getHeaderHeight());

    }


    @Override
    public void onLoadError(int currPage, int code, boolean isRefresh, Exception... e) {
        // Only stops the pull animation; the list and header container are left as they were.
        finishRefresh();
    }

    @Override
    public void scrollToTop() {
        // The smooth scroll animates toward the top, and setSelection(0) 250 ms later jumps there
        // regardless of where the animation stopped; the Handler posts on the calling thread's
        // looper.
        listView.smoothScrollToPosition(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 250);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void scrollToPosition(int position) {
        listView.getHeaderViewsCount();
    }


    private void finishRefresh() {
        pullListView.onRefreshComplete();
    }

    /**
     * Called by onLoadSuccess before the header is rebuilt; it does nothing here, so a subclass
     * override runs at that point.
     */
    public void onDataChanged(boolean isDone, List items) {

    }



    public ListView getListView() {
        return listView;
    }


}
