package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

/**
 * The device's current connection, read on each call.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        return NetworkMonitor.isNetworkAvailable();
    }

    /**
     * True when the active, connected network is Wi-Fi.
     */
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) Tao800Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The active network's type name in lower case ("wifi", "mobile"), or "" without one.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) Tao800Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo == null || netInfo.getTypeName() == null ? "" : netInfo.getTypeName().toLowerCase();
    }
}
