/*
 * Wraps permission queries around the application Context kept at construction.
 * anyPermissionDenied stops at the first permission that isPermissionDenied reports.
 * isNotificationEnabled repeats the reflective AppOpsManager check, using the Context passed to it
 * rather than the stored one, and returns defaultOpen when the check throws.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionChecker {

    private final Context appContext;

    public PermissionChecker(Context context) {
        // Storing getApplicationContext() means the checker does not keep the passed Activity or
        // Service.
        appContext = context.getApplicationContext();
    }

    public boolean isPreMarshmallow() {
        // True below API 23, where runtime permission requests do not exist.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public boolean anyPermissionDenied(String... permissions) {
        boolean denied = false;

        // An empty argument list returns false. Otherwise the loop stops at the first denied
        // permission: for (CAMERA, CALL_PHONE) with CAMERA denied, CALL_PHONE is never checked.
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                denied = true;
                break;
            }
        }

        return denied;
    }

    public boolean isPermissionDenied(String permission) {
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so this is
        // true exactly when the permission is not granted.
        return PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(appContext, permission);
    }

    public boolean isNotificationEnabled(Context context, boolean defaultOpen) {
        // isOpened starts at defaultOpen and is replaced only when the reflective call completes.
        boolean isOpened = defaultOpen;

        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the argument to get is ignored; the casts unbox the Integer
            // results.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // 0 is AppOpsManager.MODE_ALLOWED, so any other mode yields false.
            isOpened = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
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
        return isOpened;
    }
}
