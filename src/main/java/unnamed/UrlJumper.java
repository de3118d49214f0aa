/*
 * Builds app-scheme links for deal details and in-app web pages and hands them to AppRouter, some
 * with extras and a request code. It also looks up two fixed entrance addresses.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.net.URLEncoder;

public class UrlJumper {

    /**
     * 打开商品详情
     */
    public static void openDealDetail(Activity mActivity, String dealId) {
        // The deal id is appended unencoded as the dealid parameter.
        String url = "qiaoxuan://m.qiaoxuan.com/mid/zdetail?dealid=" + dealId;
        AppRouter.openUrl((Activity) mActivity, url);
    }

    public static void openUrl(Activity mActivity, String specUrl) {
        AppRouter.openUrl(mActivity, specUrl);
    }

    public static void openWebUrl(Activity mActivity, String specUrl) {
        try {
            // The target address is form-encoded as UTF-8 so its own "?", "&" and "=" stay inside
            // the url parameter. Any failure is printed and nothing opens.
            String url = "qiaoxuan://m.qiaoxuan.com/h5/web?url=" + URLEncoder.encode(specUrl, "utf-8");
            AppRouter.openUrl((Activity) mActivity, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 带了标题
     */
    public static void openH5WithTitle(Activity mActivity, String title, String web_url, int type) {
        String s = null;
        int RESUTL_CODE = -1;
        Intent intent = new Intent();
        intent.putExtra("webview_title", title);
        // Types 1 to 3 add one boolean flag and set request codes 1009, 1012 and 1015. Any other
        // type adds only the title and keeps -1.
        switch (type) {
            case 1://来自IM客服
                intent.putExtra("isFromImService", true);
                RESUTL_CODE = 1009;
                break;
            case 2://来自IM客服-我的订单
                intent.putExtra("isFromImServiceMyOrder", true);
                RESUTL_CODE = 1012;
                break;
            case 3://来自IM客服-智能H5
                intent.putExtra("isFromImServiceSmartH5", true);
                RESUTL_CODE = 1015;
                break;
            default:
                break;
        }
        try {
            s = "qiaoxuan://m.qiaoxuan.com/h5/web?url=" + URLEncoder.encode(web_url, "utf-8");
            AppRouter.openUrlForResult(mActivity, s, intent, RESUTL_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getEntranceUrl(String type) {
        String s = "";
        if ("shop_detail".equals(type)) {
            s = "http://th5.m.dealsite.example/h5/shopindex";
        } else if ("im_order_sel".equals(type)) {
            s = "http://th5.m.dealsite.example/orders/h5/orderlist_serv";
        }
        // Any other type, including null, gives an empty string.
        return s;
    }
}
