package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.osinfo.BaseApplication;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.util.List;

public class AppUtils2 {
    /**
     * 获取Activity
     */
    public static Activity getActivity(Context context) {
        // Walks the ContextWrapper chain to the first Activity. Returns null for null input or for
        // a chain without one, such as the application context.
        if (context == null) {
            return null;
        } else if (context instanceof Activity){
            return (Activity)context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static boolean isEmptyOrNull(final String str) {
        // Unlike StringUtils.isEmpty, "/" counts as non-empty here.
        return str == null || str.isEmpty() || "null".equals(str) || TextUtils.isEmpty(str);
    }

    public static <T> boolean isEmptyList(final List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 分享成功公用广播
     */
    public static void sendShareSuccessBroadcast() {
        // Receivers must register this exact action string.
        Intent intent = new Intent("app_share_success_flag");
        Tao800Application.getInstance().sendBroadcast(intent);
    }

    public static void showToast(final Context appContext, final String msg) {
        if (appContext != null) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        }
    }


    public static String getUserAgent(){
        // Seven "|"-separated fields at fixed positions. A value that contains "|" would shift
        // every later field for a reader that splits on it.
        return "tbbz" + "|" + "qiaoxuan" + "|" + DeviceInfo.getDeviceId2() + "|" + "Android" + "|" + BaseApplication.getInstance().getVersionName() + "|" + ChannelHelper.channelId + "|" + Tao800Application.getLoginUserId() ;
    }

    public static String appendGoHomeParam(String url, Boolean goHome) {
        // Adds goHomeAfterBack=goHome: "a" gives "a?goHomeAfterBack=true", "a?x=1" gives
        // "a?x=1&goHomeAfterBack=true", and "a?" gives "a?goHomeAfterBack=true". A null goHome is
        // written as "null". An empty url comes back as is.
        if(!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder(url);
            //用户回头标志
            String keyGoHome = "goHomeAfterBack";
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
        // Converts cents to yuan without a trailing ".0": 1500 gives "15", 1999 gives "19.99".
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
        // The camera can be held by only one user, so a successful open is released at once to
        // leave it free for others. If open throws, for example because the camera is busy or
        // permission is missing, the result is false.
        try {
            camera = Camera.open();
        } catch (Exception e) {
            ret = false;
            camera = null;
        }
        if (ret) {
            try {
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
