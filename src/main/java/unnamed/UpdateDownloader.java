/*
 * Runs APK downloads for updates, shows their progress in a notification, and installs the result.
 * showProgressNotification raises the notification, sets the downloading flag and calls
 * startDownload. startDownload relays FileDownloader messages (0 start, 1 progress, 2 success, 3
 * failure) to the notification handler, and installs on success. Installing always passes
 * isSamePackage first, which requires the APK's package name and signature set to equal the
 * running app's. downloadInBackground saves a separate file with no handler, so it neither
 * notifies, installs nor sets the flag.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 升级下载器
 */
public class UpdateDownloader {
    /**
     * Only showProgressNotification sets it, and messages 2 or 3 clear it, so background downloads
     * never count as downloading.
     */
    private boolean downloading = false;                 // 是否正在下载
    private static UpdateDownloader instance;

    /**
     * Created on first call, with no locking.
     */
    public static UpdateDownloader getInstance() {
        if (instance == null) {
            instance = new UpdateDownloader();
        }
        return instance;
    }

    /**
     * 开始下载
     */
    @SuppressLint("HandlerLeak")
    private static void startDownload(final Handler handler, UpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }

        FileDownloader downloader = new FileDownloader(Tao800Application.getInstance());

        // 下载目录 ==> 下载apk的存放路径
        final String targetApkPath = FileUtils.getFilesDirPath() + File.separator + updateInfo.fileName;

        // 下载、安装文件
        downloader.download(updateInfo.params.url, updateInfo.fileName, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (handler != null) {
                    // A new Message is built because the received one is owned by the dispatching
                    // looper and cannot be sent again.
                    Message message = new Message();
                    message.what = msg.what;   // 0：开始下载，1：正在下载，2：下载成功，3：下载失败
                    message.arg1 = msg.arg1;   // 进度
                    handler.sendMessage(message);
                }

                // 2：下载成功
                if (msg.what == 2) {    // 如果非正常包，则不会安装
                    // A finished file is installed only if its package and signatures match the
                    // running app.
                    if (isSamePackage(Tao800Application.getInstance(), targetApkPath)) {
                        installApk(targetApkPath);    // 弹出手机安装窗口
                    }
                }
            }
        });
    }

    /**
     * 安装APK
     *
     * @param targetApkPath apk文件路径
     */
    public static void installApk(String targetApkPath) {
        // Installing checks package identity again, so callers such as installIfValid cannot skip
        // it.
        if (!isSamePackage(Tao800Application.getInstance(), targetApkPath)) {
            return;
        }

        File file = new File(targetApkPath);
        Intent installIntent = new Intent();
        // Required because the Activity is started from the application context, which has no task
        // of its own.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     // 新任务
        installIntent.setAction(Intent.ACTION_VIEW);

        String type = FileUtils.getMimeType(file);
        Uri uri = Uri.fromFile(file);
        installIntent.setDataAndType(uri, type);

        Tao800Application.getInstance().startActivity(installIntent);
    }

    /**
     * 是否是相同的包名
     *
     * @param context context
     * @param apkPath apk路径
     * @return 是否是相同包名且签名一致
     */
    public static boolean isSamePackage(Context context, String apkPath) {
        String activityPackageName = context.getPackageName();

        // An empty package name of the running app rejects every APK.
        if ("".equals(activityPackageName)) {
            return false;
        }

        String apkPackageName = getArchivePackageName(context, apkPath);
        // An unreadable archive yields "", which never equals a real package name. Signatures are
        // read only after the names match.
        return activityPackageName.equals(apkPackageName) && hasSameSignatures(context, apkPath);
    }

    private static boolean hasSameSignatures(Context context, String apkPath) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo apkInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo appInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Comparing as sets ignores order and duplicates: signatures [A, B] match [B, A]. A
            // null or empty APK signature list fails.
            if (apkInfo == null || appInfo == null || apkInfo.signatures == null || appInfo.signatures == null
                    || apkInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(apkInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(appInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取安装包的包名
     *
     * @param context   context
     * @param targetApk 目标apk文件路径
     * @return 包名
     */
    public static String getArchivePackageName(Context context, String targetApk) {
        // Stays "" when the archive cannot be parsed or reading throws.
        String apkPackageName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo apkInfo = packageManager.getPackageArchiveInfo(targetApk, 0);
            if (apkInfo != null) {
                apkPackageName = apkInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apkPackageName;
    }

    /**
     * 后台下载
     */
    public void downloadInBackground(UpdateInfo updateInfo) {
        FileDownloader fileDownloader = new FileDownloader(Tao800Application.getInstance());
        // The fixed name matches the bgApkPath that UpdateDialog checks before downloading.
        fileDownloader.download(updateInfo.params.url, "qiaoxuanbg.apk", null);
    }

    /**
     * 是否正在下载
     */
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * 显示下载进度
     */
    @SuppressLint("HandlerLeak")
    public void showProgressNotification(final Context context, final UpdateInfo updateInfo) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(updateInfo.title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), updateInfo.largeIconRes))
                .setSmallIcon(updateInfo.smallIconRes)
                .setAutoCancel(true);
        // Progress runs from 0 to 100, matching the arg1 values relayed from the downloader.
        builder.setProgress(100, 0, false);

        notificationManager.notify(updateInfo.notificationId, builder.build());    // 启动通知
        // Set before the download starts, so a second tap on update sees it and does not start
        // another.
        downloading = true;    // 表示正在下载APK文件

        startDownload(new Handler() {            // 开始下载
            @Override
            public void handleMessage(Message msg) {
                // 0：开始下载，1：正在下载
                if (msg.what == 0 || msg.what == 1) {
                    // Both the start and progress messages carry a percent in arg1.
                    int progress = msg.arg1;                                // 进度
                    builder.setProgress(100, progress, false);
                }

                // 2：下载成功
                else if (msg.what == 2) {
                    downloading = false;
                    builder.setProgress(100, 100, false);
                    builder.setContentTitle(updateInfo.successText);
                }

                // 3：下载失败
                else if (msg.what == 3) {
                    downloading = false;
                    builder.setContentTitle(updateInfo.failureText);
                }

                // 更新通知栏
                notificationManager.notify(updateInfo.notificationId, builder.build());

                // 若更新成功则取消通知
                if (msg.what == 2) {
                    // On success the notification is removed right after its final update. After a
                    // failure it stays, showing the failure text.
                    notificationManager.cancel(updateInfo.notificationId);
                }
            }
        }, updateInfo);
    }
}
