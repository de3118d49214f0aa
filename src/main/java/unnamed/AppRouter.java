/*
 * Turns URL strings into Activity launches. openUrl and openUrlWithIntent feed openUrlForResult,
 * which sends http and https links to a web view page, custom-scheme links through the static
 * routes table, and anything else to an ACTION_VIEW intent. The openLogin variants target the
 * login page directly. Every launch goes through launchActivity, which picks the target and
 * diverts to login when a route requires it and the user is logged out. It then starts the page
 * for a result when the context yields an Activity. The routes table is filled once when the class
 * loads and is only read after that.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 跳转路由控制
 */
public class AppRouter {

    /**
     * Keyed by the route URL without its query string, because findRoute cuts the lookup key at
     * the first '?'. Each value carries a numeric code that isRouteCodeRegistered scans for; the
     * codes in the table are all distinct.
     */
    private static final HashMap<String, RouteInfo> routes = new HashMap<>();

    static {
        // The two-argument RouteInfo sets needLogin to true, so these pages send a logged-out user
        // to login first; entries built with false open without that check.
        routes.put("qiaoxuan://m.qiaoxuan.com/h5/web", new RouteInfo(501, "com.fenlezo.qiaoxuan.activity.CommonWebViewActivity"));
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/setting", new RouteInfo(502, "com.fenlezo.qiaoxuan.user.setting.SettingActivity"));
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/account/login", new RouteInfo(503, "com.fenlezo.qiaoxuan.common.login.act.LoginActivity", false));
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/im/open/service", new RouteInfo(504, "com.fenlezo.qiaoxuan.im.activitys.IMInitActivity"));//IM客服
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/app/home", new RouteInfo(505, "com.fenlezo.qiaoxuan.activity.MainActivity"));//首页
        routes.put("qiaoxuan://m.qiaoxuan.com/deal/tag/list", new RouteInfo(506, "com.fenlezo.qiaoxuan.activity.OneLevelCategoryActivity"));//一级分类
        routes.put("qiaoxuan://m.qiaoxuan.com/deal/search", new RouteInfo(508, "com.fenlezo.qiaoxuan.search.activity.SearchResultActivity", false));//搜索结果
        routes.put("qiaoxuan://m.qiaoxuan.com/deal/second/tag/list", new RouteInfo(507, "com.fenlezo.qiaoxuan.activity.SecondLevelCategoryActivity"));//二级分类
        //登录注册模块页面
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/weixin", new RouteInfo(1000, "com.fenlezo.qiaoxuan.common.login.act.WeXinVerifyActivity", false));
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/invite/code", new RouteInfo(1001, "com.fenlezo.qiaoxuan.common.login.act.InvitationCodeActivity", false));//填写邀请码
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/contact/tutor", new RouteInfo(1002, "com.fenlezo.qiaoxuan.common.login.act.ContactTutorActivity", false));
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/phone/login", new RouteInfo(1003, "com.fenlezo.qiaoxuan.common.login.act.PhoneLoginAct", false));//手机登录指定页面
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/phone/bind", new RouteInfo(1004, "com.fenlezo.qiaoxuan.common.login.act.PhoneBindActivity", false));//手机绑定指定页面
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/phonelogin/weixin", new RouteInfo(1006, "com.fenlezo.qiaoxuan.common.login.act.PhoneLoginWeXinVerifyActivity", false));//手机登录的微信绑定
        //消息中心
        routes.put("qiaoxuan://m.qiaoxuan.com/mid/msgcenter", new RouteInfo(1005, "com.fenlezo.qiaoxuan.msgcenter.MessageCenterActivity"));
    }

    /**
     * The requestCode of -1 is passed through, and startActivityForResult treats a negative code
     * as a plain start with no result returned.
     */
    public static boolean openUrl(Context context, String url) {
        return openUrlWithIntent(context, url, null);
    }

    /**
     * @param intent  通过意图传递相关必要参数，例如跳转的页面
     */
    public static boolean openUrlWithIntent(Context context, String url, Intent intent) {
        return openUrlForResult(context, url, intent, -1);
    }

    public static boolean openUrlForResult(Context context, String url, Intent intent, int requestCode) {
        // A null or empty url returns false without starting anything.
        if (!TextUtils.isEmpty(url)) {
            // A fresh Intent is made when none is passed, so callers may pass null; a passed
            // Intent is filled in and launched with its extras.
            if (intent == null) {
                intent = new Intent();
            }
            boolean success = false;
            // The http and https test ignores case, while the custom-scheme test below is
            // case-sensitive, so an upper-case custom scheme falls to the generic branch.
            if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                openWebView(context, url, intent, requestCode);
                success = true;
            } else {
                //注册带路由的页面（一般是Activity），打开指定页面
                intent.setData(Uri.parse(url));
                // setData runs before this split, so both the routed page and the generic viewer
                // get the full URL, query included, through getData.
                if (url.startsWith("qiaoxuan://")) {
                    openRegisteredRoute(context, url, intent, requestCode);
                    success = true;
                } else {
                    // Other schemes get only the URI and, unless the caller set an action,
                    // ACTION_VIEW, leaving the system to pick a handler; this branch reports
                    // false.
                    launchIntent(context, intent, requestCode);
                    LogUtil.d("Not support scheme");
                }
            }
            return success;
        }
        return false;
    }

    //跳转带有固定参数的webView页面
    private static void openWebView(Context context, String url, Intent intent, int requestCode) {
        try {
            // Any failure here, such as the class not being found, is printed and nothing opens.
            Class cls = Class.forName("com.fenlezo.qiaoxuan.activity.CommonWebViewActivity");
            // The URL travels under this extra key; this path never sets intent data.
            intent.putExtra("intent_key_h5_fragment_url", url);
            startActivityClass(context, cls, intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean openRegisteredRoute(Context context, String url, Intent intent, int requestCode) {
        RouteInfo routeInfo = findRoute(url);
        if (routeInfo != null) {
            // activityClass is null when Class.forName failed while building RouteInfo; className
            // still holds the name, so launchActivity falls back to setClassName.
            if (routeInfo.activityClass != null || !TextUtils.isEmpty(routeInfo.className)) {
                launchActivity(context, routeInfo.activityClass, intent, routeInfo.needLogin, requestCode, routeInfo.className);
            }
            return true;
        }
        return false;
    }

    public static void openLogin(Context context) {
        openLoginWithIntentForResult(context, null, -1);
    }

    public static void openLoginForResult(Context context, int requestCode) {
        openLoginWithIntentForResult(context, null, requestCode);
    }

    public static void openLoginWithIntent(Context context, Intent intent) {
        openLoginWithIntentForResult(context, intent, -1);
    }

    public static void openLoginWithIntentForResult(Context context, Intent intent, int requestCode) {
        try {
            // A caller-supplied intent is reused as is, so extras such as
            // start_intent_after_logined reach the login page.
            Class cls = Class.forName("com.fenlezo.qiaoxuan.common.login.act.LoginActivity");
            Intent intentLogin;
            if (intent == null) {
                intentLogin = new Intent();
            } else {
                intentLogin = intent;
            }
            startActivityClass(context, cls, intentLogin, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void launchIntent(Context context, Intent intent, int requestCode) {
        // With no class and an empty name, launchActivity adds ACTION_VIEW only when the intent
        // has no action yet.
        launchActivity(context, null, intent, false, requestCode, "");
    }

    //跳转指定class页面
    private static void startActivityClass(Context context, Class<?> cls, Intent intent, int requestCode) {
        launchActivity(context, cls, intent, false, requestCode, "");
    }

    /**
     * 路由跳转最终都会走到这里
     *
     * @param clsName     没有Class时按类名跳转
     */
    private static void launchActivity(Context context, Class<?> cls, Intent intend, boolean needLogin, int requestCode, String clsName) {
        try {
            // The target is chosen in order: class, then class name, then default action; an
            // intent that already has an action keeps it.
            if (cls != null) {
                intend.setClass(context, cls);
            } else if (!TextUtils.isEmpty(clsName)) {
                intend.setClassName(context, clsName);
            } else if (AppUtils.isEmptyOrNull(intend.getAction())) {
                intend.setAction(Intent.ACTION_VIEW);
            }
            if (needLogin) {
                // When isLoggedIn() is false, the target intent is stored under
                // start_intent_after_logined and login opens instead, with the same requestCode.
                if (!Tao800Application.isLoggedIn()) {//需要登录
                    Intent intentLoginParam = new Intent();
                    // The stored intent already has its component set by the steps above.
                    intentLoginParam.putExtra("start_intent_after_logined", intend);
                    openLoginWithIntentForResult(context, intentLoginParam, requestCode);
                    return;
                }
            }

            // requestCode reaches onActivityResult only on the Activity path; the plain Context
            // path drops it.
            Activity activity = AppUtils.getActivity(context);
            if (activity == null) {
                context.startActivity(intend);
            } else {
                activity.startActivityForResult(intend, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isRouteCodeRegistered(int routeCode) {
        // Linear scan over all entries that returns true on the first matching code.
        for (Map.Entry<String, RouteInfo> entry : routes.entrySet()) {
            if (routeCode == entry.getValue().code) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRouteRegistered(String key) {
        return findRoute(key) != null;
    }

    private static RouteInfo findRoute(String key) {
        String path = key.contains("?") ? key.substring(0, key.indexOf("?")) : key;
        return routes.get(path);
    }

    /**
     * Holds one route: its code, the login flag, and the target both as a Class resolved when the
     * route is built and as the raw class name.
     */
    static final class RouteInfo {
        public final int code;
        private final Class<?> activityClass;
        private final boolean needLogin;
        private final String className;

        RouteInfo(int code, String clsName) {
            this(code, clsName, true);
        }

        RouteInfo(int code, String clsName, boolean needLogin) {
            Class<?> tempClass = null;
            if (clsName != null) {
                // Class.forName runs during AppRouter's static block. A failure is printed and
                // leaves activityClass null instead of breaking class initialisation.
                try {
                    tempClass = Class.forName(clsName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.code = code;
            this.activityClass = tempClass;
            this.needLogin = needLogin;
            this.className = clsName;
        }
    }
}
