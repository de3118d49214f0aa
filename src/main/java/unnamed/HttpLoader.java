/*
 * Starts one asynchronous GET or POST for a LoadTask. A 200 answer with a body goes to the task's
 * cache item for parsing, and anything else goes to the session as an error; both carry the
 * caller's loadId.
 */
package unnamed;

/**
 * Loads a task's url with its params and hands the answer to the task's cache item, which parses
 * it into the session (BaseInViewGroup_1.parse).
 */
public class HttpLoader {
    private static final HttpLoader INSTANCE = new HttpLoader();

    public static HttpLoader getInstance() {
        return INSTANCE;
    }

    public boolean load(final LoadTask task, final LoadSession session, boolean post, final long loadId) {
        NetworkWorker.ResultCallback callback = new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String response) {
                // A 200 with a null body also counts as a failure and is reported as http 200.
                if (statusCode == 200 && response != null) {
                    task.getCache().parse(task, session, response, loadId);
                } else {
                    session.onLoadError(task, new Exception("http " + statusCode), loadId);
                }
            }
        };
        if (post) {
            RequestOptions options = new RequestOptions();
            options.setPost(true);
            // POST sends the params as the body, while GET folds them into the URL's query string.
            options.setBodyParams(task.getParams().getParams());
            NetworkWorker.getInstance().postAsync(task.getUrl(), callback, options);
        } else {
            NetworkWorker.getInstance().getAsync(task.getParams().buildQuery(task.getUrl()), callback);
        }
        // Returns true as soon as the request is queued; the outcome arrives only through the
        // callback.
        return true;
    }
}
