/*
 * Runs a RequestBuilder on a background thread. sendRequest performs a blocking GET or POST,
 * parseResponse turns the body into a BeanWrapper with ModelParser, and deliverResult or
 * deliverError passes the outcome to the callback through the builder's handler. Parsing is
 * skipped when no callback is set, and an exception from sending or parsing becomes an onError
 * call.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.model.BeanWrapper;
import com.fenlezo.qiaoxuan.common.osinfo.BaseApplication;

// 请求执行器
public class RequestExecutor {
    // 过程: 启动子线程请求 ----解析数据----分发数据到主线程
    static void execute(final RequestBuilder request) {
        BaseApplication.runInBackground(new Runnable() {
            @Override public void run() {
                try {
                    // The request is sent even without a callback; the response is then discarded.
                    String responseBody = sendRequest(request);
                    // 处理回调
                    if (request.getCallback() != null){
                        BeanWrapper wrapper = parseResponse(responseBody,
                                request.getModelClass(), request.getUrl());
                        deliverResult(request, wrapper);
                    }
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                        // 没有回调时无需分发错误
                        if (request.getCallback() != null) {
                            deliverError(request, e);
                        }
                    }
                }
            }
        });
    }

    private static BeanWrapper parseResponse(String responseBody, final Class modelClass, String key) {
        BeanWrapper wrapper;
        // An empty key means the body is a bare array; otherwise items are read under the key
        // together with meta.
        if(AppUtils.isEmptyOrNull(key)){
            wrapper = ModelParser.parseArray(responseBody, modelClass);
        }else{
            wrapper = ModelParser.parseWrapper(responseBody, modelClass, key);
        }
        return wrapper;
    }

    private static void deliverResult(final RequestBuilder request, final BeanWrapper parseResult) {
        // Without a handler, the callback runs on the background thread.
        if(request.getHandler() == null){
            request.getCallback().onSuccess(parseResult);
        }else{
            request.getHandler().post(new Runnable() {
                @Override public void run() {
                    request.getCallback().onSuccess(parseResult);
                }
            });
        }
    }

    private static void deliverError(final RequestBuilder request, final Throwable cause) {
        if(request.getHandler() == null){
            request.getCallback().onError(cause.getMessage(), cause);
        }else{
            request.getHandler().post(new Runnable() {
                @Override public void run() {
                    request.getCallback().onError(cause.getMessage(), cause);
                }
            });
        }
    }

    // 发送同步请求
    private static String sendRequest(RequestBuilder request) throws Exception {
        // The first params element is the address, so calling with no params throws, and the
        // caller reports that through onError.
        String url = request.getParams()[0].toString();
        RequestOptions options = request.getOptions();
        // Fallback options default to GET and follow skipCache.
        if(options == null){// 默认创建一个request,这里修改下默认缓存行为
            options = new RequestOptions();
            options.useCache = !request.skipCache;
        }

        //发送同步请求，正常时返回String，失败时抛出异常
        return options.isPost() ? NetworkWorker.getInstance().postSync(url, options) : NetworkWorker.getInstance().getSync(url, options);
    }
}
