/*
 * A base listener for paged loading whose callbacks do nothing. canLoadPage returns false, so the
 * loader sends no request until a subclass allows it. onPageLoaded sets hasMore to the opposite of
 * noMore, so overrides should call super to keep it current.
 */
package unnamed;

import java.util.List;

public class PageListListener<T> {
    public boolean hasMore;

    public boolean canLoadPage(int page) {
        return false;
    }

    public void onPageLoaded(List<T> items, List<T> response, int loadedPage, boolean noMore, int totalCount) {
        // noMore is true when the server said there is no next page.
        this.hasMore = !noMore;
    }

    public void onRequestFailed(String result, Throwable throwable) {

    }

    public void onServerError(String result, Throwable throwable) {
    }

    public void onLoginRequired(String result, Throwable throwable) {
    }

    public void onNoNetwork() {
    }

    public void onRequestFailedOnPage(String result, Throwable throwable, int loadedPage) {
    }
}
