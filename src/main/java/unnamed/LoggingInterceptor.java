/*
 * Decorates every request sent through the IM OkHttpClient. It adds the app version as a query
 * parameter and adds user agent, platform and user id headers. For hosts accepted by
 * acceptsSessionCookie, it also adds a Cookie header built from CookieDao plus the IM token. It
 * then passes the request on and logs the response code, or that the response is null.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.config.UrlConstant;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    private final String tag = "LoggingInterceptor";
    
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        HttpUrl originalUrl = chain.request().url();
        // The version value comes from the application's version name and is added to every
        // request, whatever its host.
        HttpUrl url = originalUrl.newBuilder().addQueryParameter("version", Tao800Application.getInstance().getVersionName()).build();

        Request.Builder requestBuilder = chain.request().newBuilder().url(url);
        // web请求携带cookie
        if (acceptsSessionCookie(url)) {
            String cookie = CookieDao.getInstance().getCookieHeader();
            // With a token, the header is the stored cookie string followed by im_token in quotes
            // and a semicolon; for example, token abc gives the stored string plus
            // im_token="abc";. Without a token, the stored string is sent as it is.
            if (XmppManager.getInstance().getImToken() != null) {
                requestBuilder.addHeader("Cookie", cookie + "im_token=" + "\"" + XmppManager.getInstance().getImToken() + "\";");
            } else {
                requestBuilder.addHeader("Cookie", cookie);
            }
        }
        requestBuilder.addHeader("User-Agent", AppUtils.getUserAgent());
        requestBuilder.addHeader("X-Tuan800-Platform", "Android");
        requestBuilder.addHeader("X-Zhe800userid", Tao800Application.appConfig.userId);
        // The headers are added to the rebuilt request before proceeding, so later interceptors
        // and the network both see them.
        Response response = chain.proceed(requestBuilder.build());
        if (response != null) {
            if (response.code() == 471) {
            }
            LogUtil.d(tag, "Response is not null, code=" + response.code());
        } else {
            LogUtil.d(tag, "Respong is null");
        }
        return response;
    }

    /**
     * Cookies go to https URLs of the cookie domain, and to the host of IM_BASE_URL. If that
     * constant fails to parse, only the cookie domain gets them.
     */
    private boolean acceptsSessionCookie(HttpUrl url) {
        if (url.isHttps() && FileDownloader.isCookieHost(url.url())) {
            return true;
        }
        HttpUrl base = HttpUrl.parse(UrlConstant.IM_BASE_URL);
        // Only the host is compared, ignoring case, so a plain http request or a different port on
        // the base host still gets the cookies.
        return base != null && base.host().equalsIgnoreCase(url.host());
    }
}
