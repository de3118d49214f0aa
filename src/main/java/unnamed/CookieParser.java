/*
 * Parses one Set-Cookie header value into a SessionCookie. The first semicolon-separated segment
 * supplies the name and value. Later segments named domain or path, matched case-insensitively
 * after trimming, fill those fields. Every field is trimmed before it is stored and logged.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.net.SessionCookie;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

public class CookieParser {
    /**
     * 解析服务端返回的的响应头中的Cookie值
     */
    @Nullable
    public static SessionCookie parseSetCookie(String rawCookie) {
        if (AppUtils.isEmptyOrNull(rawCookie)) {
            return null;
        }
        String name, value;
        name = value = "";
        String path = "";
        String domain = "";
        SessionCookie mCookie = new SessionCookie();
        String[] cookieKVs = rawCookie.split(";");
        // A header made only of semicolons, such as ";;", splits into an empty array, so no cookie
        // is returned.
        if (cookieKVs.length < 1) {
            return null;
        }
        // "a=b=c" yields value "b=c", since split cuts at the first '=' only. A first segment of "="
        // gives an empty name and value.
        String[] cookieKV = cookieKVs[0].split("=", 2);
        if (cookieKV.length == 0) {
            return null;
        } else if (cookieKV.length == 1) {
            name = cookieKV[0];
        } else if (cookieKV.length >= 2) {
            name = cookieKV[0];
            value = cookieKV[1];
        }

        String[] keyvalue;
        // Every segment is scanned, including the first, and a later match overwrites an earlier
        // one; "sid=1; Path=/a; path=/b" ends with path "/b".
        for (int i = 0, len = cookieKVs.length; i != len; i++) {
            keyvalue = cookieKVs[i].split("=");
            if (keyvalue.length > 1) {
                if (trimOrEmpty(keyvalue[0]).equalsIgnoreCase("domain")) {
                    domain = trimOrEmpty(keyvalue[1]);
                }
                if (trimOrEmpty(keyvalue[0]).equalsIgnoreCase("path")) {
                    path = trimOrEmpty(keyvalue[1]);
                }
            }
        }
        mCookie.setCookieName(trimOrEmpty(name));
        mCookie.setCookieValue(trimOrEmpty(value));
        mCookie.setDomain(trimOrEmpty(domain));
        mCookie.setPath(trimOrEmpty(path));
        LogUtil.d("handleSetCookie", mCookie.toString());
        return mCookie;
    }

    @NonNull
    public static String trimOrEmpty(String value) {
        // Null and "" both map to "", so the setters above never receive null.
        return TextUtils.isEmpty(value) ? "" : value.trim();
    }
}
