package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;

public class WebUrlOpener {

    /**
     * Null or empty URLs are ignored. The URL is percent-encoded as one query value, so "a b&c"
     * becomes "a+b%26c"; any exception is printed and swallowed.
     */
    public static void openWebUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String targetUrl = "qiaoxuan://m.qiaoxuan.com/h5/web?url=" + URLEncoder.encode(url, "UTF-8");
                AppRouter.openUrl(context, targetUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
