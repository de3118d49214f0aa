/*
 * Asks for the next page of a RecyclerView list once scrolling stops near the end. It reads
 * itemCount, childCount, firstVisiblePosition and listView inherited from the statistics scroll
 * listener, after that superclass has handled the same event. Subclasses supply the loading by
 * overriding onLoadMore.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlezo.qiaoxuan.common.statistic.RecyclerViewStatisticOnScrollListener;

public class LoadMoreScrollListener extends RecyclerViewStatisticOnScrollListener {

    public LoadMoreScrollListener(Context context) {
        super(context);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        int totalItem = itemCount;

        if (childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 剩余10个的时候开始翻页
            if ((firstVisiblePosition + childCount) >= (totalItem - 10) && totalItem > 0) {
                tryLoadMore(recyclerView);
            }
        }
    }

    public void tryLoadMore(View view) {
        // onLoadMore is reached only when the inherited listView is non-null.
        if (listView != null) {
            onLoadMore();
        }
    }

    /**
     * Empty by default; subclasses override it to fetch more data.
     */
    public void onLoadMore() {
    }
}
