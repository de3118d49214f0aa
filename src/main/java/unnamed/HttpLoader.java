package unnamed;

/**
 * Sends a list load's request: the task's address with its parameters, posted as a form (post) or
 * as a query. The answer goes to the task's cache item (parse), a failure to the session.
 */
public class HttpLoader {
    private static HttpLoader instance;

    public static synchronized HttpLoader getInstance() {
        if (instance == null) {
            instance = new HttpLoader();
        }
        return instance;
    }

    /**
     * Answers true: the request is queued, and its answer arrives on the main thread.
     */
    public boolean load(final LoadTask task, final LoadSession session, boolean post, final long loadId) {
        NetworkWorker.ResultCallback callback = new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String response) {
                if (statusCode == 200) {
                    task.getCache().parse(task, session, response, loadId);
                } else {
                    session.onLoadError(task, new Exception("HTTP " + statusCode + " " + task.getUrl()), loadId);
                }
            }
        };
        if (post) {
            RequestOptions options = new RequestOptions();
            options.setBodyParams(task.getParams().getParams());
            NetworkWorker.getInstance().postAsync(task.getUrl(), callback, options);
        } else {
            NetworkWorker.getInstance().getAsync(task.getParams().buildQuery(task.getUrl()), callback);
        }
        return true;
    }
}
