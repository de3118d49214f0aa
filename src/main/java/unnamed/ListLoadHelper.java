/*
 * Base for list and grid load controllers, holding the enabled and loading flags, the header and
 * footer views and containers, and the top, bottom and load-more callbacks. Subclasses supply load
 * results, footer updates, scrolling and column count, while onReset and hideIncludeFooter default
 * to doing nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListLoadHelper {
    
    /**
     * When false, GridLoadController skips its automatic next-page requests on scroll idle.
     */
    protected boolean enabled = true;
    protected View headerView, footerView;
    protected ViewGroup headerContainer, footerContainer;
    protected VarargPredicate topListener, bottomListener, loadMoreListener;
    private boolean loading;
    
    public boolean isLoading() {
        return loading;
    }
    
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
    
    public View getHeaderView() {
        return headerView;
    }
    
    public View getFooterView() {
        return footerView;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public abstract void onLoadSuccess(Long qid, int page, boolean clear, boolean finished, List itemList);
    
    public abstract void onLoadError(int page, int position, boolean clear, Exception... cause);
    
    public abstract void updateFooter(boolean loading, boolean hasMore);
    
    public abstract void scrollToPosition(int position);
    
    public abstract void nudge();
    
    public abstract int getColumnCount();
    
    public abstract void scrollToTop();
    
    public void onReset() {
    }
    
    public void hideIncludeFooter() {
    }
}
