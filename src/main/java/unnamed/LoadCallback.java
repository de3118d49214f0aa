package unnamed;

/**
 * Told when a history sync of the open chat has finished, whether or not it brought messages.
 */
public interface LoadCallback {
    void onFinished();
}
