/*
 * Reports whether the app may post notifications by reading AppOpsManager through reflection. It
 * looks up the OP_POST_NOTIFICATION constant and calls checkOpNoThrow with it, the app's uid and
 * its package name. Any reflection or runtime failure makes the method return defaultOpen instead.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtil {

    private static boolean initialized = false;

    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context context, boolean defaultOpen) {
        try {
            boolean enabled;
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow with int arguments and OP_POST_NOTIFICATION are not public API, so
            // they are reached by reflection. A platform without them throws here and lands in the
            // catch blocks.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = ((Integer) opPostNotificationValue.get(Integer.class)).intValue();
            // 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as disabled.
            if (((Integer) checkOpNoThrowMethod.invoke(mAppOps, new Object[]{Integer.valueOf(value), Integer.valueOf(uid), pkg})).intValue() == 0) {
                enabled = true;
            } else {
                enabled = false;
            }
            return enabled;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, because the try block returns on success.
        return defaultOpen;
    }
}
