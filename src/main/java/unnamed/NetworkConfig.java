package unnamed;

/**
 * Read only when each VolleyImpl is constructed. Later changes do not affect queues that already
 * exist.
 */
public class NetworkConfig {
    /**
     * 是否使用 OkHttp 作为 Volley 底层的 HTTP 实现
     */

    public static boolean useOkHttp = true;
}
