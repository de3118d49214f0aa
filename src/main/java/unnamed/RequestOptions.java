/*
 * Holds per-request settings that RequestExecutor reads to choose GET or POST and pass on to
 * NetworkWorker: body and query parameters, headers, two cookie lists, cache and refresh flags,
 * priority and tag.
 */
package unnamed;

import com.android.volley.Request;
import com.fenlezo.qiaoxuan.common.net.AbstractCookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

// 请求配置项
public class RequestOptions {

    // 请求参数
    private Map<String, Object> bodyParams; // post请求体参数
    private Map<String, String> queryParams; // 请求url 的query查询参数
    private Map<String, String> headers; // 添加请求头
    /**
     * Cookies of the app's own AbstractCookie type, kept apart from the Apache Cookie list below.
     */
    public List<AbstractCookie> cookies = new ArrayList<>(); // 原生Cookie 体系


    // 请求优先级标志
    private boolean forceRefresh; // 强制请求网络数据
    /**
     * RequestBuilder overwrites this from its skipCache flag.
     */
    public boolean useCache = true; // 使用本地缓存,有缓存时使用缓存数据

    public RequestOptions() {

    }


    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * The map is created on first access, so callers can put entries straight into the returned
     * map; query params work the same way.
     */
    public Map<String, Object> getBodyParams() {
        if (bodyParams == null) {
            this.bodyParams = new HashMap<>();
        }
        return bodyParams;
    }

    public void setBodyParams(Map<String, Object> bodyParams) {
        this.bodyParams = bodyParams;
    }

    /**
     * Unlike the parameter maps, this returns null until setHeaders is called.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getQueryParams() {
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }
        return queryParams;
    }

    public List<Cookie> getHttpCookies() {
        return httpCookies;
    }

    // volley 需要的字段
    private List<Cookie> httpCookies = new ArrayList<>(); // httpClient 需要的 cookie体系

    public Request.Priority getPriority() {
        return priority;
    }

    /**
     * Null by default in this class.
     */
    private Request.Priority priority= null;// 请求优先级

    public String getTag() {
        return tag;
    }

    private String tag = null; // 请求标签

    /**
     * RequestExecutor sends the request as a POST (with the body params) when this is set.
     */
    public boolean isPost() {
        return post;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    private boolean post = false; // 是否以POST发送
}
