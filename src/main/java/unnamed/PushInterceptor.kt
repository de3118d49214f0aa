/*
 * Adds Cookie, User-Agent and platform headers to each request sent by the PushHttpManager client,
 * then returns the response as received.
 */
package unnamed

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class PushInterceptor : Interceptor {
    private val tag = "PushInterceptor"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var originalHttpUrl = chain.request().url()

        val url = originalHttpUrl.newBuilder()
            .build()

        val builder = chain.request().newBuilder().url(url)

        val cookieDao = CookieDao.getInstance()
        // The cookie and user agent are read on every request, so a change in CookieDao applies
        // from the next call.
        builder.addHeader("Cookie", cookieDao.getCookieHeader())
        builder.addHeader("User-Agent", AppUtils.getUserAgent())
        builder.addHeader("X-Tuan800-Platform", "Android")

        val response = chain.proceed(builder.build())

        if (response != null && response.code() == 471) {
        }

        return response
    }
}
