/*
 * Wraps one Volley RequestQueue and builds string GET and POST requests on it, in callback,
 * fire-and-forget and blocking forms. When params[0] is a RequestOptions, it supplies the retry
 * policy, tag, priority, form body, extra headers and cookies; every request also sends a Cookie
 * header, a User-Agent and Accept-Encoding gzip. On the network thread, each parse override first
 * drops any HTML cache entry and saves Set-Cookie headers; all except fire-and-forget then decode
 * a gzip or UTF-8 body themselves before deciding success. A 401 on any path logs the user out,
 * and the blocking calls wait on a RequestFuture and turn error statuses into the app's
 * exceptions.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.fenlezo.qiaoxuan.common.exception.InternalServerException;
import com.fenlezo.qiaoxuan.common.exception.UserLoginException;
import com.fenlezo.qiaoxuan.common.net.AbstractCookie;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;

class VolleyImpl {

    /**
     * Stays null when the constructor gets a type other than 0, 1 or 2.
     */
    private RequestQueue requestQueue;

    /**
     * True only for type 1; applyRetryPolicy then uses a 30 second timeout with no retries,
     * whatever the cache flag says.
     */
    private boolean shortTimeoutVolley = false;

    /**
     * type selects the thread count (4 for types 0 and 1, 2 for type 2) and whether timeouts are
     * short. NetworkConfig.useOkHttp is read here only once, so changing it later has no effect on
     * queues that already exist. The application context must already be available, because the
     * disk cache lives in its cache directory.
     */
    VolleyImpl(int type) {



        switch (type) {

            case 1:

                if (NetworkConfig.useOkHttp) {
                    Log.i("VolleyImpl", "NetworkVolleyImpl: 使用OKHTTPSTACK");

                    // Each queue builds its own OkHttpClient, so the queues do not share
                    // connection pools.
                    requestQueue = newRequestQueue(Tao800Application.getAppContext(),
                            new OkHttpStack(new OkHttpClient()), 4);
                } else {
                    Log.i("VolleyImpl", "NetworkVolleyImpl: 不使用OKHTTPSTACK");
                    requestQueue = newRequestQueue(Tao800Application.getAppContext(),
                            4);
                }
                shortTimeoutVolley = true;
                break;

            case 2:

                if (NetworkConfig.useOkHttp) {
                    Log.i("VolleyImpl", "NetworkVolleyImpl: 使用OKHTTPSTACK");
                    requestQueue = newRequestQueue(Tao800Application.getAppContext(),
                            new OkHttpStack(new OkHttpClient()), 2);
                } else {
                    Log.i("VolleyImpl", "NetworkVolleyImpl: 不使用OKHTTPSTACK");
                    requestQueue = newRequestQueue(Tao800Application.getAppContext(),
                            2);
                }
                break;

            case 0:
                if (NetworkConfig.useOkHttp) {
                    Log.i("VolleyImpl", "NetworkVolleyImpl: 使用OKHTTPSTACK");

                    requestQueue = newRequestQueue(Tao800Application.getAppContext(),
                            new OkHttpStack(new OkHttpClient()), 4);
                } else {
                    Log.i("VolleyImpl", "NetworkVolleyImpl: 不使用OKHTTPSTACK");
                    requestQueue = newRequestQueue(Tao800Application.getAppContext(),
                            4);
                }
                break;

            default:
                break;
        }
    }

    /**
     * A started queue with Volley's disk cache and the given number of network threads.
     */
    private static RequestQueue newRequestQueue(Context context, BaseHttpStack stack, int threadPoolSize) {
        // start() launches the cache and network dispatcher threads; a queue that was never
        // started would hold requests without sending them.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(stack), threadPoolSize);
        queue.start();
        return queue;
    }

    private static RequestQueue newRequestQueue(Context context, int threadPoolSize) {
        // HurlStack sends requests through the platform's HttpURLConnection.
        return newRequestQueue(context, new HurlStack(), threadPoolSize);
    }

    private void applyRetryPolicy(Request<String> request, Object... params) {
        // With no params, the request keeps Volley's default retry policy. Otherwise params[0]
        // must be a RequestOptions, because it is cast without a check.
        if (params == null || params.length < 1) {
            return;
        }
        RequestOptions requestOptions = (RequestOptions) params[0];

        if (shortTimeoutVolley) {
            //不重试
            request.setRetryPolicy(new DefaultRetryPolicy(1000 * 30, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            if (!requestOptions.useCache) {
                // Uncached requests get a single attempt with a 60 second timeout.
                request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            } else {
                // With the default multiplier of 1, Volley doubles the timeout on each retry, so
                // the four attempts wait about 7.5, 15, 30 and 60 seconds.
                request.setRetryPolicy(new DefaultRetryPolicy((int) (1000 * 7.5), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
        }
    }

    /**
     * 构造 Volley 请求的参数 map。如果调用方传入了 {@link RequestOptions}，
     * 则把它的 bodyParams 转成字符串后一次性返回；否则返回一个空 map。
     */
    private Map<String, String> buildParams(Object... params) {
        // params[0] is cast just as in applyRetryPolicy. Each value is turned into a string, and
        // null becomes "null"; for example, bodyParams {page=2} gives {"page":"2"}. Volley sends
        // this map as a form-encoded body.
        Map<String, String> paramsMap = new HashMap<>();
        if (params != null && params.length >= 1) {
            RequestOptions requestOptions = (RequestOptions) params[0];
            Map<String, Object> bodyParams = requestOptions.getBodyParams();
            for (Map.Entry<String, Object> entry : bodyParams.entrySet()) {
                paramsMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return paramsMap;
    }

    private String buildCookie(List<AbstractCookie> cookie) {
        String cookieStr;
        // A null or empty list falls back to the stored cookie header; a non-empty list sends only
        // the cookies it contains.
        if (cookie == null || cookie.isEmpty()) {
            cookieStr = CookieDao.getInstance().getCookieHeader();
        } else {
            cookieStr = CookieDao.getInstance().toCookieString(cookie);
        }
        return cookieStr;
    }

    private Map<String, String> buildHeaders(Object... params) {
        Map<String, String> headers = new HashMap<>();
        List<AbstractCookie> cookie = null;
        if (params != null && params.length > 0) {
            RequestOptions requestOptions = (RequestOptions) params[0];
            cookie = requestOptions.cookies;
            // The caller's extra headers are added first, so the Cookie, User-Agent and
            // Accept-Encoding entries below replace any entry with the same name.
            headers.putAll(requestOptions.getQueryParams());
        }
        headers.put("Cookie", buildCookie(cookie));
        headers.put("User-Agent", getUserAgent());
        // Because gzip is requested here, the parse paths run bodies through decodeBody.
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    private String getUserAgent() {
        return AppUtils.getUserAgent();
    }

    /**
     * The StringRequest constructor used here defaults to GET. A success always reports 200 to the
     * callback, even when the body came from a 304 revalidation.
     */
    public void getWithCallback(final String url, final NetworkWorker.ResultCallback callback, final Object... params) {

        if (LogUtil.isLogOpen()) {
            LogUtil.d("VolleyImpl", ">>>>>>>>> get1: " + url + "  params: " + Arrays.toString(params));
        }
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliverResponse(response);
            }

            public void deliverResponse(String response) {

                if (LogUtil.isLogOpen()) {
                    LogUtil.d("VolleyImpl", "Volley get ok: " + response);
                    LogUtil.d("VolleyImpl", "Volley get ok from: " + url);
                }
                callback.onResult(200, response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (LogUtil.isLogOpen()) {
                    LogUtil.d("VolleyImpl", "Volley get error: " + error.toString() + " url:" + url);
                }
                // When a response exists, the callback gets the real status with error.toString(),
                // not the body, and a 401 logs the user out before the callback runs. With no
                // response, as on a timeout or a lost connection, the code 602 is reported
                // instead.
                if (error.networkResponse != null) {

                    if (error.networkResponse.statusCode == 401) {
                        logoutUser();
                    }

                    callback.onResult(error.networkResponse.statusCode, error.toString());
                } else {
                    callback.onResult(602, error.toString());
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders(params);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                // This runs on a network dispatcher thread. Cookies are saved before the status
                // check, so they are kept even when the request then fails.
                evictHtmlCache(response, url);
                String responseString = decodeBody(response.headers.get("Content-Encoding"),
                        response.data);
                handleResponseCookies(params, response, url);

                // Like parseSyncResponse, a 304 carrying the revalidated cache entry counts as
                // success.
                if (response.statusCode != 200 && response.statusCode != 304) {
                    return Response.<String>error(new VolleyError(response));
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Request.Priority getPriority() {
                // A null priority falls back to StringRequest's default priority.
                Request.Priority priority = resolvePriority(params);
                if (priority != null) {
                    return priority;
                }
                return super.getPriority();
            }
        };

        applyRetryPolicy(stringRequest, params);
        applyTag(stringRequest, params);
        requestQueue.add(stringRequest);

    }

    /**
     * The tag lets callers cancel requests with RequestQueue.cancelAll(tag). It is set only when
     * the options carry a non-null tag.
     */
    private void applyTag(Request<String> stringRequest, Object[] params) {
        String tag;
        if (hasRequestParams(params)) {
            RequestOptions options = (RequestOptions) params[0];
            tag = options.getTag();
            if (tag != null) {
                stringRequest.setTag(tag);
            }
        }
    }

    @Nullable
    private Request.Priority resolvePriority(Object[] params) {
        if (hasRequestParams(params)) {
            RequestOptions options = (RequestOptions) params[0];
            return options.getPriority();
        }
        return null;
    }

    /**
     * This path is used through the type 1 queue. The response is only logged, but a 401 still
     * logs the user out.
     */
    public void getFireAndForget(final String url, final Object... params) {
        if (LogUtil.isLogOpen()) {
            LogUtil.d("VolleyImpl", ">>>>>>>>> get2: " + url + "  params: " + Arrays.toString(params));
        }
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                deliverResponse(response);
            }

            public void deliverResponse(String response) {
                if (LogUtil.isLogOpen()) {
                    LogUtil.d("VolleyImpl", "Volley get2 ok: " + response);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (LogUtil.isLogOpen()) {
                    LogUtil.d("VolleyImpl", "Volley get2 error: " + (error.networkResponse != null ? error.networkResponse.statusCode + "" : "null"));
                }
                try {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

                        logoutUser();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders(params);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                evictHtmlCache(response, url);
                handleResponseCookies(params, response, url);
                // StringRequest's own parsing decodes with the charset named in Content-Type and
                // makes no status check, so any response that reaches here counts as a success.
                return super.parseNetworkResponse(response);
            }

            @Override
            public Request.Priority getPriority() {
                Request.Priority priority = resolvePriority(params);
                if (priority != null) {
                    return priority;
                }
                return super.getPriority();
            }
        };

        applyRetryPolicy(stringRequest, params);
        applyTag(stringRequest, params);
        requestQueue.add(stringRequest);

    }

    /**
     * Decompresses only when the header equals "gzip", ignoring case. On any failure it decodes
     * the raw bytes as UTF-8 instead; for example, empty data under a gzip header makes
     * GZIPInputStream throw, and the fallback then returns "".
     */
    private String decodeBody(String encoding, byte[] data) {
        String responseString;
        try {
            if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                InputStream gin = new GZIPInputStream(new ByteArrayInputStream(data));
                try {
                    responseString = StringUtils.readStreamToString(gin);
                } finally {
                    gin.close();
                }
            } else {
                responseString = decodeUtf8(data);
            }
        } catch (Exception e) {
            responseString = decodeUtf8(data);
            e.printStackTrace();
        }
        return responseString;
    }

    /**
     * Java always supports UTF-8, so the catch and the "" result are not expected to run.
     */
    private String decodeUtf8(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Blocks the caller for up to 30 seconds, which can cut short the retry schedule from
     * applyRetryPolicy (60 seconds, or 7.5+15+30+60 seconds). Volley delivers results to the main
     * thread, so calling this from the main thread would block that delivery.
     */
    public String getSync(final String url, final Object[] params) throws Exception {
        if (LogUtil.isLogOpen()) {
            LogUtil.d("VolleyImpl", ">>>>>>>>> getSync2: " + url + "  params: " + Arrays.toString(params));
        }
        RequestFuture<String> future = RequestFuture.newFuture();

        StringRequest stringRequest = new StringRequest(url, future, future) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders(params);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                evictHtmlCache(response, url);
                return parseSyncResponse(params, response, url);
            }

            @Override
            public Request.Priority getPriority() {
                final Request.Priority priority = resolvePriority(params);
                if (priority != null) {
                    return priority;
                }
                return super.getPriority();
            }
        };

        applyRetryPolicy(stringRequest, params);
        applyTag(stringRequest, params);
        requestQueue.add(stringRequest);

        // A timeout or an interrupt lands in the last catch and returns "", which looks the same
        // as an empty body. Exceptions thrown inside the ExecutionException handler are not caught
        // by that later catch, so they reach the caller.
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {

            VolleyError error = (VolleyError) e.getCause();
            Exception exception = e;

            if (error.networkResponse != null) {
                // Because this test comes first, every status of 500 or above becomes
                // InternalServerException before the specific codes below are checked.
                if (error.networkResponse.statusCode >= 500) {
                    exception = new InternalServerException(error.networkResponse.statusCode);
                } else if (error.networkResponse.statusCode == 401) {
                    exception = new UserLoginException(error.networkResponse.statusCode);

                    logoutUser();
                } else if (error.networkResponse.statusCode == 404
                        || error.networkResponse.statusCode == 304) {
                    exception = new InternalServerException(error.networkResponse.statusCode);
                } else if (error.networkResponse.statusCode == 302) {
                    // url 中嵌套了另一个 http 地址时，改用最后一个地址重新请求
                    int nextHttpIndex = url.lastIndexOf("http");
                    // For a plain url, lastIndexOf finds "http" at index 0, so the request is
                    // retried only when a second "http" appears after position 7. The recursive
                    // call starts a fresh 30 second wait and uses the same params.
                    if (nextHttpIndex > 7) {

                        String nextUrl = url.substring(nextHttpIndex);
                        return getSync(nextUrl, params);
                    }
                } else if (error.networkResponse.statusCode == 471) {
                    // For 471 and 410, the handler runs and then the original ExecutionException
                    // is still thrown, as it is for a missing response, a 302 without a nested
                    // url, or any other status.
                    try {
                        handleRetryError(error, url, "getSync");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (error.networkResponse.statusCode == 410) {
                    handleGone();
                }
            }

            throw exception;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }


    /**
     * Sends a POST with the form body from buildParams. Here only an exact 200 counts as success,
     * while the GET paths also accept 304.
     */
    public void postAsync(final String url, final NetworkWorker.ResultCallback callback, final Object[] params) {
        if (LogUtil.isLogOpen()) {
            LogUtil.d("VolleyImpl", ">>>>>>>>> post2: " + url + "  params: " + Arrays.toString(params));
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliverResponse(response);
            }

            public void deliverResponse(String response) {

                if (LogUtil.isLogOpen()) {
                    LogUtil.d("VolleyImpl", "Volley post2 ok: " + response);
                    LogUtil.d("VolleyImpl", "Volley post2 ok from: " + url);
                }
                try {
                    // Exceptions from the callback are printed and do not reach Volley's delivery
                    // code.
                    callback.onResult(200, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (LogUtil.isLogOpen()) {
                    LogUtil.d("VolleyImpl", "Volley post2 error: " + error.toString());
                }
                if (error.networkResponse != null) {

                    // The error path passes the decoded error body to the callback, not the error
                    // text that getWithCallback passes. On a 401, the logout happens after the
                    // callback.
                    String responseString = decodeBody(error.networkResponse.headers.get("Content-Encoding"),
                            error.networkResponse.data);
                    callback.onResult(error.networkResponse.statusCode, responseString);
                } else {
                    callback.onResult(602, error.toString());
                }

                try {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

                        logoutUser();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return buildParams(params);
            }

            @Override
            public Request.Priority getPriority() {
                Request.Priority priority = resolvePriority(params);
                if (priority != null) {
                    return priority;
                }
                return super.getPriority();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                evictHtmlCache(response, url);
                String responseString = decodeBody(response.headers.get("Content-Encoding"),
                        response.data);

                if (LogUtil.isLogOpen()) {
                    LogUtil.d("VolleyImpl", "Volley post2 parseNetworkResponse: " + response.statusCode);
                }

                handleResponseCookies(params, response, url);

                if (response.statusCode != 200) {
                    return Response.<String>error(new VolleyError(response));
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }


        };
        applyRetryPolicy(stringRequest, params);
        applyTag(stringRequest, params);
        requestQueue.add(stringRequest);
    }

    /**
     * Maps errors the same way getSync does, but has no 302 retry and no catch for timeouts or
     * interrupts, so TimeoutException and InterruptedException reach the caller.
     */
    public String postSync(final String url, final Object[] params) throws Exception {
        if (LogUtil.isLogOpen()) {
            LogUtil.d("VolleyImpl", ">>>>>>>>> postSync2: " + url);
        }
        RequestFuture<String> future = RequestFuture.newFuture();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future, future) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return buildParams(params);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                evictHtmlCache(response, url);
                handleResponseCookies(params, response, url);
                return parseSyncResponse(params, response, url);
            }

            @Override
            public Request.Priority getPriority() {
                Request.Priority priority = resolvePriority(params);
                if (priority != null) {
                    return priority;
                }
                return super.getPriority();
            }

        };
        applyRetryPolicy(stringRequest, params);
        applyTag(stringRequest, params);
        requestQueue.add(stringRequest);
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {

            // The cause is cast to VolleyError, since that is what the future receives from its
            // error listener.
            VolleyError error = (VolleyError) e.getCause();
            Exception exception = e;

            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode >= 500) {
                    exception = new InternalServerException(error.networkResponse.statusCode);
                } else if (error.networkResponse.statusCode == 401) {
                    exception = new UserLoginException(error.networkResponse.statusCode);

                    logoutUser();
                } else if (error.networkResponse.statusCode == 404 || error.networkResponse.statusCode == 304) {
                    exception = new InternalServerException(error.networkResponse.statusCode);
                } else if (error.networkResponse.statusCode == 471) {
                    try {
                        handleRetryError(error, url, "postSync");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (error.networkResponse.statusCode == 410) {
                    handleGone();
                }
            }

            throw exception;

        }
    }

    private void handleRetryError(VolleyError error, String url, String postSync) {

    }

    /**
     * Logs the user out, then asks the router to open the login screen. The context passed is the
     * application context, not an Activity, and starting an activity from such a context needs
     * FLAG_ACTIVITY_NEW_TASK. For async requests this runs on the delivery thread; for blocking
     * ones it runs on the caller's thread.
     */
    private void logoutUser() {
        Tao800Application.logout();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppRouter.openLoginWithIntent(Tao800Application.getInstance().getApplicationContext(), intent);
    }

    private void handleGone() {

    }

    /**
     * getSync / postSync 共用的字符串响应解析：按 Content-Encoding 头决定是否 GZIP 解压后
     * 得到字符串，并通过 handleResponseCookies 处理响应 cookie。
     * 状态码不是 200 或 304 时返回错误。
     */
    private Response<String> parseSyncResponse(Object[] params, NetworkResponse response, String url) {

        if (LogUtil.isLogOpen()) {
            LogUtil.d("VolleyImpl", "postSync2 resp type: " + response.headers.get("Content-Type") + " status:" + response.statusCode);
        }

        String responseString = decodeBody(response.headers.get("Content-Encoding"),
                response.data);

        if (LogUtil.isLogOpen()) {

            LogUtil.d("VolleyImpl", "postSync2 parseNetworkResponse response :" + responseString);
            LogUtil.d("VolleyImpl", "Volley postSync2 parseNetworkResponse: " + response.statusCode);
        }

        handleResponseCookies(params, response, url);

        // Statuses other than 200 and 304 become a VolleyError, which the blocking callers receive
        // as an ExecutionException from future.get.
        if (response.statusCode != 200 && response.statusCode != 304) {
            return Response.<String>error(new VolleyError(response));
        }
        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));

    }

    /**
     * 落库 Set-Cookie、在强制刷新场景下把响应头一起带回给调用方。
     */
    private void handleResponseCookies(Object[] params, NetworkResponse response, String url) {
        // Cookies are saved whatever the status. The options object belongs to the caller and is
        // changed here on the network thread; for blocking calls this finishes before future.get
        // returns.
        saveCookies(response, url);
        if (hasRequestParams(params)) {
            RequestOptions options = (RequestOptions) params[0];
            if (options.isForceRefresh()) {
                options.setHeaders(response.headers);
            }
        }
    }

    private boolean hasRequestParams(Object[] params) {
        // True only when params[0] is a RequestOptions; applyRetryPolicy, buildParams and
        // buildHeaders cast params[0] without this test.
        return params != null && params.length > 0 && params[0] != null && params[0] instanceof RequestOptions;
    }

    private void saveCookies(NetworkResponse response, String url) {
        try {
            // Each Set-Cookie header carries one cookie, so all of them are read, not just the last.
            if (response.allHeaders == null) {
                // When the stack provides no header list, nothing is saved.
                return;
            }
            for (Header header : response.allHeaders) {
                if (!"Set-Cookie".equalsIgnoreCase(header.getName())) {
                    continue;
                }
                String cookieStr = header.getValue();
                // Empty values and the literal string "null" are skipped; each remaining cookie is
                // stored together with the request url.
                if (!TextUtils.isEmpty(cookieStr) && !"null".equals(cookieStr)) {
                    if (LogUtil.isLogOpen()) {
                        LogUtil.d("VolleyImpl", "handleSetCookie   url: " + url);
                        LogUtil.d("handleSetCookie", "publicResponse: setCookieString     (" + cookieStr.length() + " chars)");
                    }
                    CookieDao.saveCookieString(cookieStr, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void evictHtmlCache(NetworkResponse response, String url) {
        try {
            Map<String, String> headers = response.headers;
            if (headers != null) {
                String contentType = headers.get("Content-Type");
                if (!TextUtils.isEmpty(contentType)) {
                    // Any Content-Type containing "html" removes the cache entry stored under the
                    // plain url. Errors are printed and never make the parse fail.
                    if (contentType.contains("html")) {
                        requestQueue.getCache().remove(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
