/*
 * Reads device identity values from Android system services and keeps the telephony id and Wi-Fi
 * MAC address in static fields, so later calls skip the service lookup. The model string is built
 * again from build constants on each call.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenlezo.qiaoxuan.common.osinfo.BaseApplication;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

/**
 * 获取设备相关信息
 */
public class DeviceInfo {
    private static String deviceId = "";
    private static String macAddress;

    /**
     * 获取设备设置的唯一deviceId
     */
    public static String getDeviceId2() {
        // A cached non-empty id returns at once, and the fixed fallback set below is cached as
        // well, so it stays for the life of the process.
        if (!AppUtils.isEmptyOrNull(deviceId))
            return deviceId;

        try {
            TelephonyManager tm = (TelephonyManager) BaseApplication
                    .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (AppUtils.isEmptyOrNull(deviceId)) {
                deviceId = "xxxxxxxx";
            }
        } catch (Exception ex) {
            // On failure, whatever deviceId holds at that point is returned, which is empty if
            // nothing was read before.
            ex.printStackTrace();
        }
        return deviceId;
    }

    public static String getMacAddress2() {
        if (!StringUtils.isEmpty(macAddress))
            return macAddress;
        String address = "";
        try {
            WifiManager wifiMgr = (WifiManager) Tao800Application.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            address = wifiInfo.getMacAddress();
            // Only a non-empty address is cached, so an empty result is fetched again on the next
            // call.
            if (!StringUtils.isEmpty(address)) {
                macAddress = address;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    public static String getDeviceModel() {
        // For model X made by Y this gives "X<>Y".
        return Build.MODEL + "<>" + Build.MANUFACTURER;
    }

}
