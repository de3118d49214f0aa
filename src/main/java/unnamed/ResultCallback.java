/*
 * Receives either the parsed BeanWrapper or an error message with its cause.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.model.BeanWrapper;

// 请求结果回调接口定义
public interface ResultCallback {
    public void onSuccess(BeanWrapper parseResult);
    public void onError(String errorMsg, Throwable cause);
}
