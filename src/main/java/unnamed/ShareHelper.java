/*
 * Fetches product share data and share images from the server and shows the share dialog.
 * fetchShareInfo and loadShareImage do their network work on a background thread. fetchShareInfo
 * parses the response into ShareInfo and passes it to showShareDialog, which drops calls less than
 * one second apart and posts the dialog to the activity's UI thread. URLs for both paths come from
 * buildShareUrlWithSuffix.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlezo.qiaoxuan.common.net.AbstractCookie;
import com.fenlezo.qiaoxuan.common.net.SessionCookie;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.share.ShareInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 分享辅助工具;
 * 便于获取分享信息, 分享图片等
 */
public class ShareHelper {
    /**
     * Wall-clock time of the last dialog allowed through; it is read and written only inside the
     * synchronized isRateLimited.
     */
    private static long lastShareTime;

    /**
     * 显示分享信息窗口
     */
    public static void fetchShareInfo(final Context ctx, final String productId) {
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String shareUrl = buildProductShareUrl(productId);
                    String result = NetworkWorker.getInstance().getSync(shareUrl);
                    // Nothing is shown when the body is empty or lacks a "results" key; any
                    // exception during fetching or parsing is printed and swallowed.
                    if (!StringUtils.isEmpty(result) && new JsonObjectWrapper(result).hasKey("results")) {
                        // parse json result
                        ShareInfo info = new ShareInfo(new JsonObjectWrapper(result).optObject("results"));
                        info.share_source = "1";
                        info.share_key = productId;
                        showShareDialog(ctx, info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载分享图片
     */
    public static void loadShareImage(final Context ctx, final String productId, final String shareQuery, final BitmapCallback callback) {
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no callback, nothing is fetched. The callback runs on the background
                    // thread and can receive null when the response is not 200 or the connection
                    // fails.
                    if (callback != null) {
                        callback.onBitmapLoaded(fetchBitmap(buildShareUrlWithSuffix(productId, 2, shareQuery)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static Bitmap fetchBitmap(String shareImageUrl) throws Exception {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(shareImageUrl);
            conn = (HttpURLConnection) url.openConnection();

            // Cookies for the request domain are joined as name=value; pairs, for example
            // "a=1;b=2;", and sent as one Cookie header; each entry is cast to SessionCookie.
            List<AbstractCookie> cookies = CookieDao.getInstance().loadCookies(RequestParams.COOKIE_DOMAIN);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cookies.size(); i++) {
                SessionCookie cookie = (SessionCookie) cookies.get(i);
                if (cookie != null) {
                    sb.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
                }
            }
            conn.setRequestProperty("Cookie", sb.toString());
            conn.connect();
            // Any status other than 200 leaves bitmap null, and the body is not read.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStream is = conn.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            // An IOException is printed and produces a null result; the connection is disconnected
            // either way.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }


    public static void showShareDialog(final Context context, final ShareInfo shareInfo) {
        // A call made 500 ms after the last shown dialog is dropped; only calls that are allowed
        // through update the timestamp.
        if (!isRateLimited(1000)) {
            Activity activity = ImageLoader.findActivity(context);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // 弹出对话框
                    new ShareDialog(context, shareInfo).show();
                }
            });
        }
    }

    private static String buildProductShareUrl(String productId) {
        // -1 means "no image", so buildShareUrlWithSuffix adds only productId.
        return buildShareUrl(productId, -1);
    }

    private static String buildShareUrl(String productId, int shareImage) {
        return buildShareUrlWithSuffix(productId, shareImage, "");
    }

    private static String buildShareUrlWithSuffix(String productId, int shareImage, String shareQuery) {
        RequestParams params = new RequestParams();
        params.put("productId", productId);
        if (shareImage != -1) {
            params.put("shareImage", shareImage);
            // A suffix of exactly "&" is not sent; any other value, including an empty one, is
            // added as urlSuffix.
            if (!"&".equals(shareQuery)) {
                params.put("urlSuffix", shareQuery);
            }
        }

        String shareUrl = ApiUrls.apiBase + "/front/share/product";
        shareUrl = ApiUrls.buildUrl(params.build(), shareUrl);

        return shareUrl;
    }


    /**
     * Synchronized so that the check and the update of lastShareTime happen as one step for
     * callers on background threads. With a 1000 ms interval: if the last time is 10000 and now is
     * 10500, delta is 500, so the call is limited and lastShareTime stays 10000. At 11000, delta
     * is 1000 and the call passes. A non-positive delta, as when the clock is set back, also
     * passes and resets the time.
     */
    private static synchronized boolean isRateLimited(int intervalMs) {
        boolean rateLimited;
        long timestamp = System.currentTimeMillis();
        long delta = timestamp - lastShareTime;
        if (delta <= 0 || delta >= intervalMs) {
            rateLimited = false;
            lastShareTime = timestamp;
        } else {
            rateLimited = true;
        }
        return rateLimited;
    }

    /**
     * 图片回调
     */
    interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
