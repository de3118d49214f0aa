package unnamed;

import java.util.List;

/**
 * Receives the items of a load, or its failure.
 */
public interface LoadSession {
    void onLoaded(LoadTask task, List items, long loadId);

    void onLoadError(LoadTask task, Exception e, long loadId);
}
