package unnamed;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters of one request, kept in the order they were put, plus the cookie domain and
 * cookie address of the app's server. Like ApiUrls, the two constants are read from ServerConfig
 * when this class initialises, so it must first be used after the hosts have been applied.
 */
public class RequestParams {

    /**
     * Domain the login cookies are stored under (CookieDao.loadCookies matches domains ending in it).
     */
    public static final String COOKIE_DOMAIN = ServerConfig.qiaoDomain;

    /**
     * Address the stored cookies are handed to the WebView's CookieManager for.
     */
    public static final String COOKIE_URL = "https://" + ServerConfig.mobileHost;

    private final List<NameValuePair> params = new ArrayList<>();

    public RequestParams() {
    }

    /**
     * Puts the value's text ("" for null). Putting a name again replaces its value in place.
     */
    public RequestParams put(String name, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getName().equals(name)) {
                params.set(i, new BasicNameValuePair(name, text));
                return this;
            }
        }
        params.add(new BasicNameValuePair(name, text));
        return this;
    }

    /**
     * The parameters in put order, for ApiUrls.buildUrl and ApiUrls.toJson.
     */
    public List<NameValuePair> build() {
        return new ArrayList<>(params);
    }
}
