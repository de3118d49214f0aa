/*
 * Adds list presentation on top of the paged loading base. It applies list options to the layout's
 * refresh view and float tools, feeds the float tools with totals and scroll positions, and maps
 * load failures and retries to layout states. The option setters only store flags and
 * onActivityCreated applies them, so they take effect only when called before that point. The
 * layout field is used there without a null check, so it must already be built. recyclerView,
 * scrollListener and toolsController are left for subclasses to assign; each use of recyclerView
 * and toolsController here checks for null first.
 */
package com.fenlezo.qiaoxuan.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.views.BaseLayout;
import com.fenlezo.qiaoxuan.common.views.FloatToolsController;
import com.fenlezo.qiaoxuan.common.views.list.BaseRecyclerView;

import java.util.List;

import unnamed.AppUtils;
import unnamed.LoadMoreScrollListener;
import unnamed.NetworkUtil;
import unnamed.RefreshLayout;

public abstract class BaseRecyclerViewFragment extends BaseDataLoadedFragment implements
						BaseLayout.OnLoadErrorListener {
  protected BaseRecyclerView recyclerView;
  protected ScrollListener scrollListener;
  protected FloatToolsController toolsController;

  /**
   * Set to the wall-clock time in milliseconds each time a page is delivered; it stays 0 until the
   * first page arrives.
   */
  protected long lastUpdateTime = 0;
  /**
   * Set by callers to request a one-pixel nudge scroll after the next load finishes; it is cleared
   * once the nudge has run.
   */
  private boolean scrollToTopPending;

  // List options, applied to the list's standard views once the layout exists.
  private boolean headerEnabled = false;
  private boolean floatToolsEnabled = true;
  private boolean pullEnabled = true;
  private boolean footerEnabled = false;
  private boolean autoLoad = true;
  private boolean pagingEnabled = false;

  /** The adapter has a header row; the float tools count pages below it. */
  public void setHeaderEnabled(boolean headerEnabled) {
    this.headerEnabled = headerEnabled;
  }

  /** Shows the back-to-top / page-number tools. */
  public void setFloatToolsEnabled(boolean floatToolsEnabled) {
    this.floatToolsEnabled = floatToolsEnabled;
  }

  /** Pull down on R.id.refreshLayout to refresh. */
  public void setPullEnabled(boolean pullEnabled) {
    this.pullEnabled = pullEnabled;
  }

  /** Pull up on R.id.refreshLayout to load the next page. */
  public void setFooterEnabled(boolean footerEnabled) {
    this.footerEnabled = footerEnabled;
  }

  /** R.id.refreshLayout loads the next page as soon as the list reaches its end. */
  public void setAutoLoad(boolean autoLoad) {
    this.autoLoad = autoLoad;
  }

  /** ScrollListener loads the next page when the list nears its end. */
  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    layout.setOnLoadErrorListener(this);
    if (toolsController != null) {
      toolsController.setIsHeader(headerEnabled);
      toolsController.setVisibility(floatToolsEnabled ? View.VISIBLE : View.GONE);
    }
    // The three refresh options apply only when R.id.refreshLayout is found and is a
    // RefreshLayout; otherwise they are ignored.
    View refreshView = layout.findViewById(R.id.refreshLayout);
    if (refreshView instanceof RefreshLayout) {
      ((RefreshLayout) refreshView).setEnableRefresh(pullEnabled);
      ((RefreshLayout) refreshView).setEnableLoadMore(footerEnabled);
      ((RefreshLayout) refreshView).setEnableAutoLoadMore(autoLoad);
    }
  }

  @Override
  protected void onDataLoaded(List items, int page, int totalCount, boolean lastPage) {
    lastUpdateTime = System.currentTimeMillis();
    if (toolsController != null) {
      toolsController.setTotalCounts(totalCount);
    }
  }

  @Override
  protected void onLoadFinished(int page) {
    if (scrollToTopPending) {
      // Posting runs the nudge on a later pass of this thread's looper rather than inside the load
      // callback. The flag is cleared only when the runnable runs.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          nudgeScroll();
          scrollToTopPending = false;
        }
      });
    }
  }

  public void setScrollToTopPending(boolean scrollToTopPending) {
    this.scrollToTopPending = scrollToTopPending;
  }
  // 滚动一个像素，触发滚动回调
  public void nudgeScroll(){
    if(recyclerView!=null) {
        recyclerView.smoothScrollBy(0,1);
    }
  }
  private boolean shouldShowLoadError() {
    return true;
  }

  @Override
  protected void onLoadErrorWithCode(String message, Throwable cause, int status) {
    if (shouldShowLoadError()) {
      layout.setLoadStats(1003);
    } else {
      layout.setLoadStats(1003);
    }
  }

  @Override
  protected void onLoadError(String msg, Throwable throwable) {
      layout.setLoadStats(1003);
  }

  @Override
  protected void onLoadStart() {
      if (shouldShowLoadError()) {
          layout.setLoadStats(1003);
      } else {
          layout.setLoadStats(1003);
      }

  }

  @Override
  protected void onLoadNoData() {
    if (shouldShowLoadError()) {
      layout.setLoadStats(1003);
    } else {
      layout.setLoadStats(1003);
    }
  }

  /**
   * The base listener updates its own state first. firstVisibleIndex and visibleCount are read
   * from that base class.
   */
  public class ScrollListener extends LoadMoreScrollListener {
    public ScrollListener(Context context) {
      super(context);
    }

    @Override
    public void onVisibleRangeChanged(RecyclerView recyclerView, int firstVisibleIndex, int visibleCount, int totalVisibleCount) {
      super.onVisibleRangeChanged(recyclerView, firstVisibleIndex, visibleCount, totalVisibleCount);
      if (toolsController != null) {
        // Both calls receive the same first-visible index and visible count, so the tools'
        // visibility and their back-to-top and page-number state follow the same range.
        toolsController.updateVisibilityByPosition(firstVisibleIndex, visibleCount);
        toolsController.setBackTopAndPageNumberStatus(firstVisibleIndex, visibleCount);
      }
    }

    @Override
    public void onLoadMore() {
      // Scroll-triggered loading stays off unless setPagingEnabled(true) was called, because
      // pagingEnabled starts false.
      if (pagingEnabled) {
        loadMore();
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      if (toolsController != null) {
        toolsController.updateBackTopByScroll(firstVisibleIndex, visibleCount, newState);
      }
    }
  }

  @Override
	public void onRetry() {
		// With a network, a retry reloads only when hasMore() returns false. Without one, a toast
		// asks the user to check the connection and the layout is set to state 1005.
		if (NetworkUtil.isNetworkAvailable()) {
            if (!hasMore()) {
                reloadWithLoading();
            }
        } else {
      AppUtils.showToast(getActivity(), "亲，请检查您的网络连接~");
      layout.setLoadStats(1005);
		}
	}
  /**
   * Sets layout state 1002 first, then reloads the current page through the base class.
   */
  public void reloadWithLoading(){
    layout.setLoadStats(1002);
    reload();
  }
}
