/*
 * Works out the app's distribution channel id and sets up reporting. init takes the id cached in
 * preferences; when that id is empty or needsReinit reports a new install or version, it reads the
 * id again from the APK's META-INF entries and caches it. channelId is then set, and ReportManager
 * gets the event codes and page names whatever happened before.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 分渠道的帮助类
 */
public class ChannelHelper {

    /**
     * Volatile so that threads reading it after init see the value set there; it keeps its initial
     * value when init fails.
     */
    public static volatile String channelId = "xxxxxx";

    public static boolean initRequired = true;

    public static String dbName = "qiaoxuan.db";

    private static final Map<String, String> pageLaunchNames = new HashMap<>();

    static {
        pageLaunchNames.put("com.fenlezo.qiaoxuan.activity.SplashActivity", "launch");
    }

    /**
     * Event names mapped to the short codes passed to ReportManager.
     */
    private static final Map<String, String> eventCodes = new HashMap<>();

    static {
        eventCodes.put("ui_resume", "r");
        eventCodes.put("ui_pause", "p");
    }

    public static void init() {
        try {
            LogUtil.debug("devlog", "---> init 常规---> ");
            String id2 = PrefStore.getString2("APPCONFIG_CHANNEL_ID");
            boolean needsInit = id2.equals("") || needsReinit();
            if (needsInit) {
                id2 = readChannelFromApk(Tao800Application.getInstance());
                PrefStore.putString2("APPCONFIG_CHANNEL_ID", id2);
            }
            ChannelHelper.channelId = id2;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReportManager.configure(eventCodes, pageLaunchNames,
                "/mobilelog/applog/mobilelog.gif");
    }

    // 从 APK 中 META-INF/z8partner_ 开头的文件名读取渠道号，读取失败时返回 "xxxxx"
    private static String readChannelFromApk(Context context) {
        String appChannelId = "";
        ZipFile zf = null;
        try {
            final String metaInfo = context.getApplicationInfo().sourceDir;
            try {
                zf = new ZipFile(metaInfo);

                for (Enumeration enumeration = zf.entries(); enumeration.hasMoreElements(); ) {
                    String zipEntryName = ((ZipEntry) enumeration.nextElement()).getName();
                    if (zipEntryName.startsWith("META-INF/z8partner_")) {
                        appChannelId = zipEntryName;
                        Log.e(">>>>>>>>>>>> CHANNEL: ", appChannelId);
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Keeps the text after the first underscore: META-INF/z8partner_abc gives abc, and
        // META-INF/z8partner_ab_cd gives ab. With no matching entry the name stays empty, splits
        // into one part and yields xxxxx.
        if (appChannelId.split("_").length >= 2) {
            String temp = appChannelId.split("_")[1];
            Log.e(">>>>>>>>>>>> CHANNEL: ", temp);
            return temp;
        } else
            appChannelId = "xxxxx";
        return appChannelId;
    }

    /**
     * Returns false only when application_first_open_version equals the current version name
     * followed by the version code. When that value and onevent_startinfo are both empty, it
     * records the value and returns true; every other case returns true.
     */
    private static boolean needsReinit() {
        boolean needsInit = true;
        if (StringUtils.isEmpty(PrefStore.getString2("application_first_open_version")) &&
                "".equals(PrefStore.getString2("onevent_startinfo"))) {
            PrefStore.putString2("application_first_open_version",
                    Tao800Application.getInstance().getVersionName() +
                            Tao800Application.getInstance().getVersionCode());
        } else if (PrefStore.getString2("application_first_open_version").equals(
                Tao800Application.getInstance().getVersionName() +
                        Tao800Application.getInstance().getVersionCode())) {
            needsInit = false;
        }

        return needsInit;
    }

}
