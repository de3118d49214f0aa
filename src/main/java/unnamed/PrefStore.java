/*
 * Wraps SharedPreferences with static getters and setters for strings, booleans, longs, ints and
 * serialized objects. A context for a fixed package is created once when the class loads. getPrefs
 * then uses it to open a preferences file named by that package plus a suffix. The methods ending
 * in 2 always use the _preferences suffix, while the FromFile/ToFile variants take the suffix from
 * the caller and fall back to the ending-in-2 methods when it counts as empty. Writes go through
 * apply(), so they reach memory at once and disk later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlezo.qiaoxuan.common.osinfo.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PrefStore {

    private static String PREFERENCES_SUFFIX = "_preferences";
    private static String PACKAGE_NAME = "com.fenlezo.qiaoxuan";

    /**
     * Null when the package context could not be created. getPrefs then ignores the requested
     * name, and every call shares the application's default preferences.
     */
    private static Context appContext;

    static {
        try {
            appContext = BaseApplication.getInstance().createPackageContext(PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            appContext = null;
        }
    }

    /**
     * Opens the file PACKAGE_NAME + prefsName in private mode, so PREFERENCES_SUFFIX gives the
     * package name followed by _preferences, the name Android uses for a package's default
     * preferences. When prefsName is empty by AppUtils.isEmptyOrNull, or the package context is
     * missing, it falls back to the default preferences of BaseApplication's instance.
     */
    private static SharedPreferences getPrefs(final String prefsName) {
        if (null != appContext) {
            if (!AppUtils.isEmptyOrNull(prefsName)) {
                return appContext.getSharedPreferences(PACKAGE_NAME + prefsName, Context.MODE_PRIVATE);
            }
            return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        }
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public static String getString2(final String key) {
        // Missing keys read as "", never null.
        return getPrefs(PREFERENCES_SUFFIX).getString(key, "");
    }

    public static String getStringFromFile(final String file, final String key) {
        // StringUtils.isEmpty also treats "null" and "/" as empty, so those file names land in the
        // shared _preferences file rather than a file of their own.
        if (!StringUtils.isEmpty(file)) {
            return getPrefs(file).getString(key, "");
        }
        return getString2(key);
    }

    public static void putString2(final String key, final String value) {
        getPrefs(PREFERENCES_SUFFIX).edit().putString(key, value).apply();
    }

    public static void putStringToFile(final String file, final String key, final String value) {
        if (!StringUtils.isEmpty(file)) {
            getPrefs(file).edit().putString(key, value).apply();
            return;
        }
        putString2(key, value);
    }

    /**
     * 从指定文件中读取指定值
     * @param file 文件名
     * @param key  键值
     * @return 文件中值，默认{@code defaultVal}
     */
    public static boolean getBooleanFromFile(final String file, final String key, boolean defaultVal) {
        if (!StringUtils.isEmpty(file)) {
            return getPrefs(file).getBoolean(key, defaultVal);
        }
        return getBoolean2(key, defaultVal);
    }

    public static boolean getBoolean2(final String key, boolean defaultValue) {
        return getPrefs(PREFERENCES_SUFFIX).getBoolean(key, defaultValue);
    }

    /**
     * 将value写入文件
     */
    public static void putBooleanToFile(final String file, final String key, final boolean value) {
        if (!StringUtils.isEmpty(file)) {
            getPrefs(file).edit().putBoolean(key, value).apply();
            return;
        }
        putBoolean2(key, value);
    }

    public static void putBoolean2(final String key, final boolean value) {
        getPrefs(PREFERENCES_SUFFIX).edit().putBoolean(key, value).apply();
    }

    public static void putLongToFile(final String file, final String key, final long value) {
        if (!StringUtils.isEmpty(file)) {
            getPrefs(file).edit().putLong(key, value).apply();
            return;
        }

        putLong2(key, value);
    }

    public static void putLong2(final String key, final long value) {
        getPrefs(PREFERENCES_SUFFIX).edit().putLong(key, value).apply();
    }

    public static long getLongFromFile(final String file, final String key) {
        if (!StringUtils.isEmpty(file)) {
            // Missing keys read as 0 here and in getLong2.
            return getPrefs(file).getLong(key, 0);
        }
        return getLong2(key);
    }

    public static long getLong2(final String key) {
        return getPrefs(PREFERENCES_SUFFIX).getLong(key, 0);
    }

    /**
     * Returns -1 when the key is absent, which tells an unset value apart from a stored 0 as long
     * as -1 itself is never stored.
     */
    public static int getIntOrMinusOne(final String key) {
        return getInt2(key, -1);
    }

    public static int getInt2(final String key, int def) {
        return getPrefs(PREFERENCES_SUFFIX).getInt(key, def);
    }

    public static void putInt2(final String key, int value) {
        getPrefs(PREFERENCES_SUFFIX).edit().putInt(key, value).apply();
    }

    /**
     * 对象序列化到sharedpref中
     * @param key 对应的key
     */
    public static void putObject(final Object obj, final String key) {
        // An empty key skips the write silently.
        if (!TextUtils.isEmpty(key)) {
            ByteArrayOutputStream bo = null;
            ObjectOutputStream oo = null;
            try {
                bo = new ByteArrayOutputStream();
                oo = new ObjectOutputStream(bo);
                // obj and everything it references must be Serializable. Otherwise writeObject
                // throws, the exception is only printed, and nothing is stored.
                oo.writeObject(obj);
                oo.flush();

                // Stored as Base64 text under key in the _preferences file, which is where
                // getObject reads it back from.
                PrefStore.putString2(key, Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (oo != null) {
                        oo.close();
                    }
                    if (bo != null) {
                        bo.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reverses putObject by Base64-decoding the string stored under key and deserializing it.
     * Returns null when the key is absent or holds "", or when decoding or deserialization fails.
     * The caller must cast the result.
     */
    public static Object getObject(final String key) {
        Object obj = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            String data = PrefStore.getString2(key);
            if (!data.equals("")) {
                byte[] objData = Base64.decode(data, Base64.DEFAULT);
                bi = new ByteArrayInputStream(objData);
                oi = new ObjectInputStream(bi);

                obj = oi.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bi != null) {
                    bi.close();
                }
                if (oi != null) {
                    oi.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
