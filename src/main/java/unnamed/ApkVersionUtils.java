/*
 * Compares two integer version codes, and reads the version code inside an APK file on disk to
 * check it against a target. The package manager parses the archive without installing it.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenlezo.qiaoxuan.common.osinfo.BaseApplication;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

/**
 * 版本工具类
 */
public class ApkVersionUtils {

    /**
     * 版本1是否小于版本2
     *
     * @param verCode1 版本号1
     * @param verCode2 版本号2
     * @return 是否小于
     */
    public static boolean isLessThan(int verCode1, int verCode2) {
        // Equal codes give false, so 12 against 12 is not "less than".
        return verCode1 < verCode2;
    }


    /**
     * 根据Apk路径，获取其包带的版本号，看是否和目标版本号一致
     *
     * @param targetApkPath apk路径
     * @param targetVerCode 目标版本号
     * @return 是否与目标版本号一致
     */
    public static boolean hasVersionCode(String targetApkPath, int targetVerCode) {
        BaseApplication application = Tao800Application.getInstance();
        PackageManager packageManager = application.getPackageManager();

        // The package manager returns null when the file is missing or cannot be parsed. The null
        // check turns that case into false instead of a crash.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(targetApkPath, 0);
        return packageInfo != null && packageInfo.versionCode == targetVerCode;
    }

}
