/*
 * Volley calls executeRequest on its network thread. Each call derives a client from the shared
 * one, copies in the request's headers and then Volley's extra headers, and lets setMethod choose
 * the verb and body. It then runs the call synchronously. The response body is handed over unread
 * and open, so Volley reads and closes the stream.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP layer on OkHttp: each Volley request is sent as one OkHttp call with the
 * request's own timeout, headers, method and body. The reply's headers are passed on as sent
 * (a repeated Set-Cookie stays repeated), and its body is handed to Volley as a stream.
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * Clients made with newBuilder share this client's connection pool and dispatcher, so building
     * one per request does not open new pools.
     */
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Applied to connect, read and write separately, so with 2500 ms a call can exceed 2500 ms
        // in total.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // header() replaces any earlier value with the same name, so an extra header below
            // overrides a request header of that name.
            builder.header(header.getKey(), header.getValue());
        }
        // Volley's cache validators (If-None-Match, If-Modified-Since) come last.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        setMethod(builder, request);

        // Blocks until the response headers arrive; an IOException propagates to Volley, which
        // handles retries.
        Response response = callClient.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        // Walking by index, rather than through a map, keeps each repeated name as its own Header
        // entry.
        for (int i = 0, n = response.headers().size(); i < n; i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        if (body == null) {
            return new HttpResponse(response.code(), headers);
        }
        // contentLength is -1 when the server sends no length; that value is passed on as is.
        return new HttpResponse(response.code(), headers, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // A non-null post body makes the request a POST; without one the builder keeps its
            // default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE, POST, PUT and PATCH always carry a body, possibly empty, from bodyOf.
                builder.delete(bodyOf(request));
                break;
            case Request.Method.POST:
                builder.post(bodyOf(request));
                break;
            case Request.Method.PUT:
                builder.put(bodyOf(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(bodyOf(request));
                break;
            default:
                // An unknown method code fails here, before any connection is made.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * The form body from Request.getParams, or an empty one.
     */
    private static RequestBody bodyOf(Request<?> request) throws AuthFailureError {
        // A null body means there are no params. It is replaced by an empty array because OkHttp
        // rejects POST, PUT and PATCH without a body.
        byte[] body = request.getBody();
        if (body == null) {
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}
