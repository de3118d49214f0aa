/*
 * Called with the RefreshLayout that was pulled, so one listener can serve several layouts.
 */
package unnamed;

import android.support.annotation.NonNull;

/**
 * RefreshLayout下拉刷新的回调。
 */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
