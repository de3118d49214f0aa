/*
 * Supplies the load-more footer layout and the ids of its loading, failed and end views to
 * LoadMoreLayoutProvider.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

public final class LoadMoreLayoutIds extends LoadMoreLayoutProvider {
    @Override
    public int getLayoutId() {
        return R.layout.custom_quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }

}
