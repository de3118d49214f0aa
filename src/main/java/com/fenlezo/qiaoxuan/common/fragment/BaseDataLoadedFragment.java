/*
 * Drives paged network loading for a fragment and turns loader events into abstract hooks that
 * subclasses implement. onCreate creates the DataLoader and LoadCallback and wires them together,
 * so loadData, reload and loadMore rely on onCreate having run first. loadData sets the cache key
 * and data class on the loader and then refreshes. Each delivered page goes through
 * LoadCallback.onPageLoaded, which stores the items and total, syncs the user's role and level,
 * and calls the data hooks before onLoadFinished. Page failures caused by socket timeouts are
 * retried by reloading the current page.
 */
package com.fenlezo.qiaoxuan.common.fragment;

import android.os.Bundle;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import unnamed.PageListListener;
import unnamed.PageListLoader;
import unnamed.UserDao;

public abstract class BaseDataLoadedFragment extends BaseContainerFragment {
  private DataLoader loader;
  private LoadCallback callback;

  private List items = new ArrayList();

  protected int totalCount = 0;
  /**
   * Counts consecutive timeout retries. It is cleared when a page is delivered or when a page
   * error is passed on to the subclass.
   */
  private int retryCount;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    loader = new DataLoader();
    callback = new LoadCallback();
    loader.setListener(callback);
  }

  protected void loadData(String url, Class dataClass, String cacheKey) {
    loader.cacheKey = cacheKey;
    loader.dataClass = dataClass;
    loader.setUrl(url);
    loader.refresh();
  }

  private void resetRetryCount() {
    retryCount = 0;
  }

  protected void reload() {
    loader.reloadCurrentPage();
  }

  protected void loadMore() {
    loader.loadNextPage();
  }

  protected boolean hasMore() {
    return loader.isLoading();
  }

  public void setLoadingEnabled(boolean enabled) {
    loader.setAppendMode(enabled);
  }

  protected abstract void onLoadFinished(int page);

  protected abstract void onDataLoaded(List data, int page, int totalCount, boolean hasMore);

  protected abstract void onExtraDataLoaded(List data, List items, boolean hasMore);

  protected abstract void onLoadError(String msg, Throwable throwable);

  protected abstract void onLoadErrorWithCode(String msg, Throwable throwable, int code);

  protected abstract void onLoadStart();

  protected abstract void onLoadNoData();

  public class LoadCallback extends PageListListener{
    private boolean lastPage;

    @Override
    public boolean canLoadPage(int page) {
      return true;
    }

    @Override
    public void onPageLoaded(List items, List extraItems, int page, boolean lastPage,
                             int totalCount) {
      this.lastPage = lastPage;
      // The fragment's list is replaced by the loader's list, not appended to.
      BaseDataLoadedFragment.this.items = items;
      BaseDataLoadedFragment.this.totalCount = totalCount;
      syncUserRole();
      // The loader passes lastPage (no more pages); subclasses get hasMore.
      onDataLoaded(items, page, totalCount, !lastPage);
      onExtraDataLoaded(items, extraItems, !lastPage);
      // A delivered page ends any run of timeout retries, so a later timeout gets three fresh
      // attempts.
      resetRetryCount();
      onLoadFinished(page);
    }

    @Override
    public void onRequestFailed(String message, Throwable e) {
      onLoadError(message, e);
    }

    @Override
    public void onRequestFailedOnPage(String message, Throwable e, int page) {
      // 超时最多重试三次
      if ((e instanceof SocketTimeoutException) && retryCount < 3) {
        retryCount++;
        // reload re-requests the current page, and each further timeout enters this method again
        // with the count one higher. With retryCount at 0, 1 and 2 the page is retried; the fourth
        // consecutive timeout finds 3 and falls through to the error branch.
        reload();
      } else {
        resetRetryCount();
        // The page number is passed as the code argument of onLoadErrorWithCode.
        onLoadErrorWithCode(message, e, page);
      }
    }
    @Override
    public void onServerError(String message, Throwable cause) {
      // A server error reaches subclasses as the no-data hook, not as a load error.
      onLoadNoData();
    }

    @Override
    public void onLoginRequired(String message, Throwable cause) {

    }

    @Override
    public void onNoNetwork() {
      onLoadStart();
    }
  }

  /**
   * Runs through the application's runWhenReady and only acts for a logged-in user. For each of
   * the role id and the user level, the value from the loader's bean wrapper is written through
   * UserDao only when it is not -1 and differs from the current user's value.
   */
  private void syncUserRole() {
    Tao800Application.runWhenReady(new Runnable() {

      @Override
      public void run() {
        if (Tao800Application.isLoggedIn()) {
          int newRoleId = loader.getBeanWrapper().userRole;
          if (newRoleId != -1) {
            if (newRoleId != Tao800Application.getCurrentUser().getRoleId()) {
              UserDao.getInstance().updateRoleId(newRoleId);
            }
          }
          int newLevel = loader.getBeanWrapper().userLevel;
          if (newLevel != -1) {
            if (newLevel != Tao800Application.getCurrentUser().getUserLevel()) {
              UserDao.getInstance().updateUserLevel(newLevel);
            }
          }
        }
      }
    });
  }

  public class DataLoader extends PageListLoader {
  }

  public DataLoader getLoader() {
    return loader;
  }
}
