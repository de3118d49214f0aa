package unnamed;

import android.support.annotation.NonNull;

/**
 * RefreshLayout下拉刷新和上拉加载更多的回调。
 */
public interface RefreshListener extends OnRefreshListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
