/*
 * Two helpers for permission prompts. One shows a tip dialog built from the permission names and
 * wires the caller's listeners to the open-now and not-now buttons. The other opens this app's
 * details page in system settings, where permissions can be granted.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fenlezo.qiaoxuan.common.permission.Permission;

public class PermissionHelper {

    public static void showPermissionDialog(String[] permissionNames, Context context, DialogInterface.OnClickListener onClickPermissionGranted,DialogInterface.OnClickListener onClickPermissionDenied) {
        PermissionTipDialog.Builder builder = new PermissionTipDialog.Builder(AppUtils.getActivity(context));
        builder.setCancelable(false);
        builder.setMessage(Permission.getPermissionNotice(permissionNames));
        builder.setPositiveButton("立即开启", onClickPermissionGranted);
        builder.setNegativeButton("暂不开启", onClickPermissionDenied);
        builder.show();
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI picks which app's page ACTION_APPLICATION_DETAILS_SETTINGS shows; the
        // package name and the starting Activity both come from the Activity found for context.
        intent.setData(Uri.parse("package:" + AppUtils.getActivity(context).getPackageName()));
        AppUtils.getActivity(context).startActivity(intent);
    }
}
