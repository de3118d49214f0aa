package unnamed;

/**
 * What a list layer asks of the panel that loads its items.
 */
public interface ListPresenter {
    /** A pull asked for more items; refresh tells that the pull came from the header. */
    void loadMore(boolean refresh);

    /** The load task handed to an item's click. */
    LoadTask getClickExtra();

    boolean shouldTrackVisibleItems();

    boolean shouldLoadVisibleItems();

    /** The rows first (inclusive) to last (exclusive) are on screen after a scroll. */
    void onVisibleItemsChanged(int first, int last, boolean scrollingDown, int visibleCount);

    void pauseLoading();

    void resumeLoading();
}
