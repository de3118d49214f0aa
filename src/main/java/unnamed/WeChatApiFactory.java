/*
 * Creates WeChat API instances bound to the application context and a fixed app id. The
 * no-argument form turns signature checking off; the other form lets the caller choose.
 */
package unnamed;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

public class WeChatApiFactory {
    public static IWXAPI createWXApi() {
        return WXAPIFactory.createWXAPI(Tao800Application.getInstance(), "YOUR_WECHAT_APP_ID", false);
    }

    public static IWXAPI createWXApi(boolean checkSignature) {
        return WXAPIFactory.createWXAPI(Tao800Application.getInstance(), "YOUR_WECHAT_APP_ID", checkSignature);
    }
}
