/*
 * Gives subclasses a paged loader whose results and failures arrive through abstract callbacks.
 * onCreate builds the DataLoader and the DataLoadListener and joins them, so loadData works only
 * after super.onCreate. Each loaded page also syncs the user's role and level into local storage.
 * Timeouts are retried up to three times through a counter kept on the activity, which is reset on
 * success or on the final failure.
 */
package com.fenlezo.qiaoxuan.common.activity;

import android.os.Bundle;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.net.SocketTimeoutException;
import java.util.List;

import unnamed.PageListLoader;
import unnamed.PageListListener;
import unnamed.UserDao;

public abstract class BaseDataLoadedActivity extends BaseContainerViewActivity {
    private DataLoader dataLoader;
    private DataLoadListener dataListener;
    /**
     * Counts consecutive timeout retries; the count is shared across all pages.
     */
    private int retryCount;

    private void resetRetryCount() {
        retryCount = 0;
    }

    protected abstract void onLoadStateChanged(int newLoadState);

    protected abstract void onLoadError(String msg, Throwable t);

    protected abstract void onLoadErrorWithCode(String msg, Throwable t, int errCode);

    /**
     * 由子类实现
     *
     * @param newData
     * @param page
     * @param totalItems
     * @param hasMore
     */
    protected abstract void onDataLoaded(List newData, int page, int totalItems, boolean hasMore);

    /**
     * 由子类实现
     *
     * @param lastPageData
     * @param allData
     * @param hasMore
     */
    protected abstract void onDataLoadedWithPages(List lastPageData, List allData, boolean hasMore);

    protected abstract void onLoadFinished();

    protected abstract void onLoadFailed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataLoader = new DataLoader();
        dataListener = new DataLoadListener();
        dataLoader.setListener(dataListener);
    }

    protected void loadData() {
        dataLoader.reloadCurrentPage();
    }

    private void syncUserRoleAndLevel() {
        Tao800Application.postAppTask(new Runnable() {
            @Override
            public void run() {
                if (Tao800Application.isLoggedIn()) {
                    // 用户身份标识
                    int role = dataLoader.getBeanWrapper().userRole;
                    // -1 means the response carried no role; the stored role changes only when the
                    // new one differs from it.
                    if (role != -1 && role != Tao800Application.getCurrentUser().getRoleId())
                        UserDao.getInstance().updateRoleId(role);
                    // 用户等级
                    int level = dataLoader.getBeanWrapper().userLevel;
                    if (level != -1 && level != Tao800Application.getCurrentUser().getUserLevel())
                        UserDao.getInstance().updateUserLevel(level);
                }
            }
        });
    }

    public class DataLoadListener extends PageListListener {
        private boolean hasMore2;


        @Override
        public boolean canLoadPage(int loadPage) {
            return true;
        }

        @Override
        public void onPageLoaded(List lastPageData, List allData, int page, boolean hasMore, int totalItems) {
            hasMore2 = hasMore;
            syncUserRoleAndLevel();
            BaseDataLoadedActivity.this.onDataLoaded(lastPageData, page, totalItems, hasMore);
            BaseDataLoadedActivity.this.onDataLoadedWithPages(lastPageData, allData, hasMore);
            resetRetryCount();
            onLoadStateChanged(page);
        }

        @Override
        public void onRequestFailed(String msg, Throwable t) {
            BaseDataLoadedActivity.this.onLoadError(msg, t);
        }

        @Override
        public void onRequestFailedOnPage(String msg, Throwable t, int page) {
            // 超时最多重试3次
            if (t instanceof SocketTimeoutException && retryCount < 3) {
                retryCount = retryCount + 1;
                BaseDataLoadedActivity.this.loadData();
            } else {
                resetRetryCount();
                BaseDataLoadedActivity.this.onLoadErrorWithCode(msg, t, page);
            }
        }

        @Override
        public void onServerError(String msg, Throwable t) {
            // Server errors go to onLoadFailed without the message or the throwable.
            BaseDataLoadedActivity.this.onLoadFailed();
        }

        @Override
        public void onLoginRequired(String msg, Throwable t) {
        }

        @Override
        public void onNoNetwork() {
            BaseDataLoadedActivity.this.onLoadFinished();
        }
    }

    public class DataLoader extends PageListLoader {

    }
}
