/*
 * Decides when and how to fetch an update APK. fetchUpdateInfo reads the server's JSON config,
 * builds an UpdateInfo with notification resources, and stores it in the static field. checkUpdate
 * downloads in the background at once on Wi-Fi. On other networks it registers networkReceiver,
 * which waits for a connected Wi-Fi, starts the download unless a matching APK is already saved,
 * and unregisters itself. The receiver reads the static field, so fetchUpdateInfo should have run
 * first.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.io.File;

/**
 * 升级检查器
 */
public class UpdateChecker {
    /**
     * Written by fetchUpdateInfo and read only by networkReceiver. checkUpdate uses its own
     * argument instead.
     */
    private static UpdateInfo updateInfo = new UpdateInfo();

    /**
     * 网络状态变化通知器
     */
    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            String filePath = FileUtils.getFilesDirPath() + File.separator + updateInfo.fileName;
            // True when the file saved under updateInfo.fileName already carries the server's
            // version code.
            boolean hasInstalled = ApkVersionUtils.hasVersionCode(filePath, updateInfo.params.versionCode);

            // wifi已连接
            if (wifiInfo != null && wifiInfo.isConnected()) {
                // Both branches unregister, so after a Wi-Fi connection the receiver starts at
                // most one download.
                if (!UpdateDownloader.getInstance().isDownloading() && !hasInstalled) {
                    UpdateDownloader.getInstance().downloadInBackground(updateInfo);
                    Tao800Application.getAppContext().unregisterReceiver(networkReceiver);
                } else {
                    Tao800Application.getAppContext().unregisterReceiver(networkReceiver);
                }
            }
        }
    };

    /**
     * 检查更新
     */
    public static void checkUpdate(UpdateInfo updateInfo) {
        boolean isWifi = NetworkUtil.isWifi();

        // When a download is already running, nothing happens and no receiver is registered.
        if (!UpdateDownloader.getInstance().isDownloading()) {  // 尚未下载，直接后台下载即可
            if (isWifi) {  		// WIFI直接下载
                UpdateDownloader.getInstance().downloadInBackground(updateInfo);
            } else {            // 非WIFI推迟至有WIFI的时候才执行
                // Three actions let the receiver hear both Wi-Fi and general connectivity changes.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                Tao800Application.getAppContext().registerReceiver(networkReceiver, intentFilter);
            }
        }
    }

    /**
     * 从网络获取更新信息
     */
    public static UpdateInfo fetchUpdateInfo(Activity activity) {
        // Stays null when the response is empty or any step throws, so callers must handle a null
        // result.
        UpdateInfo updateInfo = null;

        try {
            String result = NetworkWorker.getInstance().getSync(ApiUrls.configUpdateUrl);
            if (!StringUtils.isEmpty(result)) {
                JsonObjectWrapper objectWrapper = new JsonObjectWrapper(result);

                UpdateInfo.UpdateParams params = new UpdateInfo.UpdateParams();
                // The source is fixed rather than read from the response.
                params.source = "qiaoxuan";
                params.url = objectWrapper.getString("url");
                params.versionCode = objectWrapper.getIntOrZero("version");
                params.minVersionCode = objectWrapper.getIntOrZero("min_version");
                params.description = objectWrapper.getString("description");
                params.forceUpdate = objectWrapper.getBooleanOrFalse("must-update");
                params.minSystemVersion = objectWrapper.getString("min_system_version");

                if (params != null) {
                    // Also updates the shared field, so a later Wi-Fi-triggered download uses this
                    // config.
                    UpdateChecker.updateInfo = buildUpdateInfo(params);
                    updateInfo = UpdateChecker.updateInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateInfo;
    }

    /**
     * 构建更新信息
     *
     * @param params 网络请求的参数
     * @return updateInfo
     */
    public static UpdateInfo buildUpdateInfo(UpdateInfo.UpdateParams params) {
        UpdateInfo updateInfo = new UpdateInfo();

        // A layout and view ids for a custom notification. The progress-bar view id also serves as
        // the notification id.
        updateInfo.layoutRes = R.layout.download_notification;
        updateInfo.notificationId = R.id.down_pb;
        updateInfo.progressTextId = R.id.down_tv;
        updateInfo.progressImageId = R.id.down_img;

        updateInfo.largeIconRes = R.drawable.icon;
        updateInfo.smallIconRes = R.drawable.mipush_small_notification;
        Context context = Tao800Application.getAppContext();
        updateInfo.title = context.getString(R.string.update_coupon_now);
        updateInfo.failureText = context.getString(R.string.update_failure);
        updateInfo.successText = context.getString(R.string.update_success);

        // UpdateDialog and the foreground download both look for this name in the files directory.
        updateInfo.fileName = "qiaoxuan.apk";
        updateInfo.setParams(params);

        return updateInfo;
    }

    /**
     * 当前版本号是否不小于服务器的版本号
     *
     * @param version 服务器的版本号
     * @return 当前版本号是否不小于服务器的版本号
     */
    public static boolean isVersionMismatch(int version) {
        // Returns true when the current code is not below the server's: 12 against 12 gives true,
        // 11 against 12 gives false.
        int currentVerCode = Tao800Application.getInstance().getVersionCode();
        return !ApkVersionUtils.isLessThan(currentVerCode, version);
    }

    /**
     * 根据Apk路径，获取其包带的版本号，看是否和目标版本号一致
     *
     * @param targetApkPath apk路径
     * @param targetVerCode 目标版本号
     * @return 是否与目标版本号一致
     */
    public static boolean hasVersionCode(String targetApkPath, int targetVerCode) {
        // Does the same check as ApkVersionUtils.hasVersionCode.
        Tao800Application application = (Tao800Application) Tao800Application.getInstance();
        PackageManager packageManager = application.getPackageManager();

        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(targetApkPath, 0);
        return packageInfo != null && packageInfo.versionCode == targetVerCode;
    }

}
