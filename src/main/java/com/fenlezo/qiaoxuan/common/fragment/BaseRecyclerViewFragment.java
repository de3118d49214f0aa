package com.fenlezo.qiaoxuan.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.fenlezo.qiaoxuan.common.views.BaseLayout;
import com.fenlezo.qiaoxuan.common.views.FloatToolsController;
import com.fenlezo.qiaoxuan.common.views.list.BaseRecyclerView;

import java.util.List;

import unnamed.AppUtils2;
import unnamed.LoadMoreScrollListener;
import unnamed.NetworkUtil;

public abstract class BaseRecyclerViewFragment extends BaseDataLoadedFragment implements
						BaseLayout.OnLoadErrorListener {
  protected BaseRecyclerView recyclerView;
  protected ScrollListener scrollListener;
  protected FloatToolsController toolsController;

  protected long lastUpdateTime = 0;
  private boolean scrollToTopPending;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // layout comes from initLayout, which must have run before onActivityCreated.
    layout.setOnLoadErrorListener(this);
  }

  @Override
  protected void onDataLoaded(List items, int page, int totalCount, boolean lastPage) {
    // Records, in milliseconds, when the last page arrived.
    lastUpdateTime = System.currentTimeMillis();
    if (toolsController != null) {
      toolsController.setTotalCounts(totalCount);
    }
  }

  @Override
  protected void onLoadFinished(int page) {
    // The nudge is posted to the current thread's looper, so it runs after this callback returns.
    // The flag is cleared only once the nudge has run.
    if (scrollToTopPending) {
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
   * The base listener updates its own state first. firstVisibleItem and visibleItemCount are read
   * from that base class.
   */
  public class ScrollListener extends LoadMoreScrollListener {
    public ScrollListener(Context context) {
      super(context);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy, int lastVisibleItem) {
      super.onScrolled(recyclerView, dx, dy, lastVisibleItem);
      if (toolsController != null) {
        toolsController.updateVisibilityByPosition(dx, dy);
        toolsController.setBackTopAndPageNumberStatus(dx, dy);
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      if (toolsController != null) {
        toolsController.updateBackTopByScroll(firstVisibleItem, visibleItemCount, newState);
      }
    }
  }

  /**
   * A retry is skipped while hasMore() reports true, so repeated taps during a load do not queue
   * another reload. Without a network, state 1005 is shown and nothing is requested.
   */
  @Override
	public void onRetry() {
		if (NetworkUtil.isNetworkAvailable()) {
            if (!hasMore()) {
                reloadWithLoading();
            }
        } else {
      AppUtils2.showToast(getActivity(), "亲，请检查您的网络连接~");
      layout.setLoadStats(1005);
		}
	}
  /**
   * State 1002 is set before the reload starts, so any later callback can replace it.
   */
  public void reloadWithLoading(){
    layout.setLoadStats(1002);
    reload();
  }
}
