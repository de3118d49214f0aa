/*
 * Collects everything for one request through chained setters, then hands itself to
 * RequestExecutor on execute. The url field serves as the JSON key for parsing, while the request
 * address comes from the first element of params, and modelClass picks the class to build.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

// Request的包装类
public class RequestBuilder {
    private String url = "";       // url
    private Object[] params;       // 请求参数
    private ResultCallback callback; // 解析结果回调
    private Handler handler;       // 回调切入主线程
    private Class modelClass;
    /**
     * This flag is read when setOptions runs and when the executor builds default options, so set
     * it before calling setOptions.
     */
    public boolean skipCache = false;
    public RequestOptions options;
    protected RequestBuilder() {}
    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    Object[] getParams() {
        return params;
    }

    public RequestBuilder setParams(Object... params) {
        this.params = params;
        return this;
    }

    RequestOptions getOptions() {
        return options;
    }

    public RequestBuilder setOptions(RequestOptions options){
        this.options = options;
        // Overwrites any useCache value already set on the given options.
        this.options.useCache = !skipCache;
        return this;
    }

    ResultCallback getCallback() {
        return callback;
    }

    public RequestBuilder setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * Captures the calling thread's Looper so that callbacks are posted back to that thread;
     * without a callback, no handler is made.
     */
    public void execute(){
        if(callback != null && handler == null){
            handler = new Handler(Looper.myLooper());
        }
        RequestExecutor.execute(this);
    }

    public Class getModelClass() {
        return modelClass;
    }

    public void setModelClass(Class modelClass) {
        this.modelClass = modelClass;
    }
}
