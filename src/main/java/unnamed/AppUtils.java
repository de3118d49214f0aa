/*
 * Static Android helpers with no shared state apart from one compiled pattern. They cover service
 * and foreground checks through ActivityManager, emptiness tests, URL and price formatting,
 * toasts, keyboard control, and reading the emoji list asset that EmojiManager parses. Several
 * methods read the application singletons, so they can run only after the application object
 * exists.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.osinfo.BaseApplication;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.config.IMConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Matches an http or ws scheme, one or more dot-terminated host labels, and then one of the
     * listed names followed by ".example".
     */
    private static final Pattern URL_PATTERN = Pattern
            .compile("(http|ws)://([\\w-]+\\.)+(dealsite|dealimg|groupsite|groupsite\\-inc|savesite|shopsite)\\.example");
    /**
     * 判断服务是否运行
     */
    public static boolean isServiceRunning(Application application,String className) {

        ActivityManager mActivityManager = (ActivityManager) application
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service, so no length limit cuts off the match
        // below.
        List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {

            if (serviceInfo.service.getClassName().equals(className)) {

                return true;
            }
        }
        return false;
    }

    /**
     * 判断应用程序是否在后台运行
     */
    public static boolean isAppInBackground(Application application) {

        // The flag starts as background and is cleared only when a check below finds this package
        // in front.
        boolean isInBackground = true;

        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

        // On API 21 and up the foreground processes are checked. Older versions read the top
        // activity of the most recent task instead.
        if (Build.VERSION.SDK_INT > 20){

            List<ActivityManager.RunningAppProcessInfo>
                    runningProcesses = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                    for (String activeProcess : processInfo.pkgList) {

                        if (activeProcess.equals(application.getPackageName())) {

                            isInBackground = false;
                        }
                    }
                }
            }
        } else {

            List<ActivityManager.RunningTaskInfo>
                    runningProcesses = am.getRunningTasks(1);

            ActivityManager.RunningTaskInfo processInfo = runningProcesses.get(0);

            if ( processInfo.topActivity.getPackageName().equals(application.getPackageName()) ){

                isInBackground = false;
            }
        }
        return isInBackground;
    }

    /**
     * Returns the first match of the product id pattern, because the loop breaks after one find. A
     * null or empty url, or no match, gives an empty string.
     */
    public static String extractProductId(String url) {
        String productId = "";
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = IMConstant.sPRODUCT_ID_PATTERN.matcher(url);
            while (matcher.find()) {
                productId = matcher.group();
                break;
            }
        }
        return productId;
    }

    public static boolean isSpecialId(String id) {
        return id != null && id.startsWith("3_");
    }

    /**
     * 读取assets下的data/emoji.txt文件的内容
     */
    public static List<String> readEmojiAssets(Context context) {

        // Each line of the asset becomes one list entry, decoded as UTF-8. Any IOException,
        // including a missing asset, is printed and null is returned, which loadEmojiList treats
        // as nothing to load.
        try {
            List<String> tempEmoji = new ArrayList<>();

            String fileName = "data/emoji.txt";
            InputStream is;
            AssetManager assetManager = context.getResources().getAssets();
            is = assetManager.open(fileName);
            try {
                BufferedReader bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line;
                while ((line = bf.readLine()) != null) {
                    tempEmoji.add(line);
                }

                return tempEmoji;
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取Activity
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity){
            return (Activity)context;
        } else if (context instanceof ContextWrapper) {
            // Peels one ContextWrapper layer per call until it reaches an Activity. A context that
            // is not a wrapper gives null.
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static boolean isEmptyOrNull(final String str) {
        // Besides null and empty, the literal text "null" counts as empty, so a null that was
        // turned into a string is treated as missing.
        return str == null || str.isEmpty() || "null".equals(str) || TextUtils.isEmpty(str);
    }

    public static <T> boolean isEmptyList(final List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 分享成功公用广播
     */
    public static void sendShareSuccessBroadcast() {
        Intent intent = new Intent("app_share_success_flag");
        Tao800Application.getInstance().sendBroadcast(intent);
    }

    public static void showToast(final Context appContext, final String msg) {
        if (appContext != null) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        }
    }


    public static String getUserAgent(){
        // Seven fields are joined with "|" in a fixed order: two fixed tokens, the device id, the
        // platform name, the version name, the channel id and the logged-in user id.
        return "tbbz" + "|" + "qiaoxuan" + "|" + DeviceInfo.getDeviceId2() + "|" + "Android" + "|" + BaseApplication.getInstance().getVersionName() + "|" + ChannelHelper.channelId + "|" + Tao800Application.getLoginUserId() ;
    }

    public static String appendGoHomeParam(String url, Boolean goHome) {
        if(!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder(url);
            //用户回头标志
            String keyGoHome = "goHomeAfterBack";
            // Chooses the separator. Examples with true: "a?x=1" becomes
            // "a?x=1&goHomeAfterBack=true", "a?" becomes "a?goHomeAfterBack=true", and "a" becomes
            // "a?goHomeAfterBack=true". A null goHome is appended as the text "null".
            if (url.indexOf("?") > -1) {
                if (!url.endsWith("?")) {
                    sb.append("&");
                }
            } else {
                sb.append("?");
            }
            url = sb.append(keyGoHome).append("=").append(goHome).toString();
            return url;
        }
        return url;
    }

    public static String formatYuan(final float cents) {
        // Divides by 100 and drops the decimal part only when it is zero, so 1200 gives "12" and
        // 1250 gives "12.5".
        float yuan = cents / 100;
        return yuan == (int)yuan ? String.valueOf((int)yuan) : String.valueOf(yuan);
    }

    public static void showToastRes(final Context appContext, final int res) {
        if (appContext != null) {
            Toast.makeText(appContext, res, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 空操作
     */
    public static void noOp() {
    }

    /**
     * 摄像头可用判断
     */
    public static boolean isCameraAvailable() {
        Camera camera;
        boolean ret = true;
        try {
            // Opening the default camera is the test itself. Any exception, such as the camera
            // being held elsewhere, means it is not available.
            camera = Camera.open();
        } catch (Exception e) {
            ret = false;
            camera = null;
        }
        if (ret) {
            try {
                // The camera is released right away so this test does not keep it locked.
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
