/*
 * Sends WeChat login requests and image or webpage shares through one lazily created API object.
 * Each public action first calls checkWeChatAvailable, which creates the API if needed and shows a
 * toast instead of sending when WeChat is missing or too old. Share requests carry a 200 by 200
 * thumbnail and the scene value passed in, such as sceneSession or sceneTimeline.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

/**
 * 微信分享工具类
 */
public class WeChatShare {

    public static int sceneSession = 0; // 会话
    public static int sceneTimeline = 1; // 朋友圈

    /**
     * Created on first use by getApi, then reused and never reset.
     */
    private static IWXAPI api;

    public static IWXAPI getApi() {
        // On first use, the API is built with signature checking on and registered under the same
        // app id before any request is sent.
        if (null == api) {
            api = WeChatApiFactory.createWXApi(true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        return api;
    }

    /**
     * 请求登录
     */
    public static void sendLoginRequest() {
        if (checkWeChatAvailable()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "test_login";
            // api is non-null here because checkWeChatAvailable called getApi.
            api.sendReq(req);
        }
    }

    /**
     * 微信分享图片
     */
    public static void shareImage(Bitmap imageBitmap, int scene) {
        if (checkWeChatAvailable()) {
            // 初始化一个WXImageObject对象
            WXImageObject mediaMessage = new WXImageObject(imageBitmap);

            // 用WXImageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = mediaMessage;
            // Scaling can return the same bitmap when it is already 200 by 200, hence the identity
            // check. Otherwise the caller's bitmap is recycled after the image object was built
            // from it, so callers must not reuse it.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBitmap, 200, 200, true);
            if (thumbBmp != imageBitmap) {
                imageBitmap.recycle();
            }
            msg.setThumbImage(thumbBmp);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        }
    }

    /**
     * 分享网页内容
     */
    public static void shareWebpage(String webpageUrl, String title, String description, Bitmap thumb, int scene) {
        if (checkWeChatAvailable()) {
            // 初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;

            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // The same thumbnail rule as in shareImage applies: a thumb that is not already 200 by
            // 200 is recycled, and a null thumb would throw.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 200, 200, true);
            if (thumbBmp != thumb) {
                thumb.recycle();
            }
            msg.setThumbImage(thumbBmp);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        }
    }

    private static boolean checkWeChatAvailable() {
        getApi();
        if (!api.isWXAppInstalled()) {
            // 提醒用户没有安装微信
            Toast.makeText(Tao800Application.getAppContext(), "未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else if (api.getWXAppSupportAPI() < Build.MIN_SDK_INT) {
            Toast.makeText(Tao800Application.getAppContext(), "请先更新微信应用", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }
}
