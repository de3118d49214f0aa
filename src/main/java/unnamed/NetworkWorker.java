/*
 * Routes the app's HTTP calls onto Volley queues held in static fields, which are built and
 * started as soon as the class is loaded. Callback GET, blocking GET, callback POST and blocking
 * POST all go to the general queue (type 0). getWithoutCallback uses the type 1 queue, which has
 * short timeouts and never retries. getInstance creates the single instance lazily under the class
 * lock. Results come back either through ResultCallback or as the returned body string.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NetworkWorker {

    /**
     * Type 0 queue: four network threads, with timeouts set per request by applyRetryPolicy.
     */
    private static VolleyImpl volley = new VolleyImpl(0);

    /**
     * Type 1 queue: four threads, a 30 second timeout and no retries.
     */
    private static VolleyImpl fastVolley = new VolleyImpl(1);

    /**
     * Type 2 queue: two network threads.
     */
    private static VolleyImpl limitedVolley = new VolleyImpl(2);

    private static NetworkWorker instance;

    /**
     * Generated once per class load, so it stays the same for the whole process.
     */
    public static final String sessionId = UUID.randomUUID().toString();

    private static ExecutorService threadPool;

    static {
        // Three minimum-priority threads, named with a rising counter such as "NetworkWorker
        // threadPool: 0"; an Error while building the pool is printed and leaves threadPool null.
        try {
            threadPool = Executors.newFixedThreadPool(3, new ThreadFactory() {
                int count = 0;

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "NetworkWorker threadPool: " + count++);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    return thread;
                }
            });
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private NetworkWorker() {

        LogUtil.d("NetworkWorker", ">>>>>>>>>>>> init");
    }

    public static synchronized NetworkWorker getInstance() {
        if (instance == null) {
            instance = new NetworkWorker();
        }
        return instance;
    }

    /**
     * 异步 GET 请求。
     */
    public void getAsync(String url, NetworkWorker.ResultCallback callback, Object... params) {

        volley.getWithCallback(url, callback, params);
    }

    public void getWithoutCallback(String url, Object... params) {

        fastVolley.getFireAndForget(url, params);
    }

    /**
     * 同步 GET 请求。调用方被阻塞直到响应返回，请只在工作线程使用。
     *
     * @throws Exception 请求失败时抛出
     */
    public String getSync(String url, Object... params) throws Exception {

        return volley.getSync(url, params);
    }

    /**
     * 异步 POST 请求。{@code params} 的第一个元素可为 RequestOptions，
     * 承载 headers / cookies / bodyParams 等。
     */
    public void postAsync(String url, NetworkWorker.ResultCallback callback, Object... params) {
        volley.postAsync(url, callback, params);

    }

    /**
     * 同步 POST 请求。
     *
     * @throws Exception 请求失败时抛出
     */
    public String postSync(String url, Object... params) throws Exception {
        return volley.postSync(url, params);

    }

    /**
     * Gets the HTTP status, or 602 when no response arrived, together with a body or an error
     * text.
     */
    public interface ResultCallback {

        void onResult(int statusCode, String response);

    }
}
