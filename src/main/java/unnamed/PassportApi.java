/*
 * Collects the passport endpoint URLs, each built by adding a path to ApiUrls.apiBase, plus
 * helpers that clear WebView cookies and log the user out.
 */
package unnamed;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

public class PassportApi {
    /**
     * Each URL is fixed when this class is initialized, so a later change to ApiUrls.apiBase does
     * not reach these constants.
     */
    public static final String loginUrl = ApiUrls.apiBase + "/passport/app/login";
    public static final String bindPhoneUrl = ApiUrls.apiBase + "/passport/app/bindPhone";
    public static final String inviteCodeUrl = ApiUrls.apiBase + "/passport/app/inviteCode";
    public static final String phoneFastLoginUrl = ApiUrls.apiBase + "/passport/app/phoneFastLogin";
    public static final String checkWeChatUrl = ApiUrls.apiBase + "/passport/user/checkWeChat";
    public static final String phoneRegisterUrl = ApiUrls.apiBase + "/passport/app/phoneRegister";
    public static final String updatePhoneUrl = ApiUrls.apiBase + "/passport/user/updatePhone";
    public static final String getInviteUserUrl = ApiUrls.apiBase + "/passport/app/getInviteUser";
    public static final String sendVerifyCodeUrl = ApiUrls.apiBase + "/passport/app/sendVerifyCode";
    public static final String logoutUrl = ApiUrls.apiBase + "/passport/user/logout";

    public static void clearCookies() {
        // createInstance must run before CookieSyncManager.getInstance, which throws if no
        // instance exists yet.
        CookieSyncManager.createInstance(Tao800Application.getInstance());
        CookieManager.getInstance().removeAllCookie();
        // Syncing pushes the cookie removal from memory to persistent storage.
        CookieSyncManager.getInstance().sync();
    }

    public static void logout(Context context) {
        // The application-level logout always runs; the login screen opens only when a context is
        // given.
        Tao800Application.logout();

        if (context != null) {
            AppRouter.openLogin(context);
        }
    }
}
