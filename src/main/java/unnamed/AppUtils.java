package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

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
    private static final Pattern URL_PATTERN = Pattern
            .compile("(http|ws)://([\\w-]+\\.)+(dealsite|dealimg|groupsite|groupsite\\-inc|savesite|shopsite)\\.example");
    /**
     * 判断服务是否运行
     */
    public static boolean isServiceRunning(Application application,String className) {

        ActivityManager mActivityManager = (ActivityManager) application
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service. A match needs the full class name to
        // be equal.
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

        boolean isInBackground = true;

        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

        // From API 21, getRunningTasks no longer reports other apps' tasks reliably, so processes
        // are checked instead. Any foreground process whose package list contains this package
        // counts as foreground.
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

            // Below API 21, only the top task's top activity is compared.
            ActivityManager.RunningTaskInfo processInfo = runningProcesses.get(0);

            if ( processInfo.topActivity.getPackageName().equals(application.getPackageName()) ){

                isInBackground = false;
            }
        }
        return isInBackground;
    }

    public static String extractProductId(String url) {
        String productId = "";
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = IMConstant.sPRODUCT_ID_PATTERN.matcher(url);
            // Only the first match is used. Empty input or no match returns "".
            while (matcher.find()) {
                productId = matcher.group();
                break;
            }
        }
        return productId;
    }

    public static boolean isSpecialId(String id) {
        // null is not special; only the "3_" prefix counts.
        return id != null && id.startsWith("3_");
    }

    /**
     * 读取assets下的data/emoji.txt文件的内容
     */
    public static List<String> readEmojiAssets(Context context) {

        try {
            List<String> tempEmoji = new ArrayList<>();

            // Each line of the asset file, read as UTF-8, becomes one entry. loadEmojiList expects
            // the form "resName,title".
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
            // Callers get null, not an empty list, when the asset cannot be read.
            return null;
        }
    }
}
