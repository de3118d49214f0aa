/*
 * Runs a full-screen activity that asks for the permissions passed in the "extra_permission" extra
 * and finishes with result 67 whatever the outcome. onCreate reads the permissions and arms the
 * check. The first onResume requests the missing permissions once, or finishes if none are
 * missing. onRequestPermissionsResult either finishes on full grant or shows a dialog offering the
 * app settings or closing. The resumeCheck and skipNextRequest flags make the resumes caused by
 * the system dialog and by returning from settings close the activity rather than ask again.
 */
package com.fenlezo.qiaoxuan.common.permission.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.fenlezo.qiaoxuan.common.activity.BaseActivity;
import com.fenlezo.qiaoxuan.common.permission.Permission;

import com.fenlezo.qiaoxuan.R;
import unnamed.AppUtils;
import unnamed.PermissionChecker;
import unnamed.PermissionHelper;

public class PermissionsActivity extends BaseActivity {

    private String[] permissions;//请求的权限
    private boolean resumeCheck;//是否需要重新检查
    private PermissionChecker permissionChecker;
    /**
     * Set to false in onCreate and to true after the one request, so a later resume, such as
     * returning from app settings, finishes instead of prompting again.
     */
    private boolean skipNextRequest = true;

    /**
     * 用context启动这个activity
     */
    public static void startWithPermission(Context context, String permission) {
        launch(context, 0, permission);
    }

    /**
     * 开启Activity请求一个默认的权限
     */
    public static void startWithDefaultPermission(Context context) {
        launch(context, 66, Permission.permissions);
    }

    /**
     * A request code of 0 means a plain start with no result. Any other code starts for result
     * from the activity that AppUtils derives from the context; startWithDefaultPermission passes
     * 66.
     */
    private static void launch(Context context, int requestCode, String... permission) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra("extra_permission", permission);
        if (requestCode != 0) {
            AppUtils.getActivity(context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required, because permissions is read from it and then used on every
        // resume.
        if (getIntent() == null || !getIntent().hasExtra("extra_permission")) {
            throw new RuntimeException("error");
        }
        permissions = getRequestedPermissions();
        setContentView(R.layout.transpatent_layout);
        permissionChecker = new PermissionChecker(this);
        resumeCheck = true;//恢复检查
        skipNextRequest = false;

    }

    private String[] getRequestedPermissions() {
        String[] permissions = getIntent().getStringArrayExtra("extra_permission");
        Log.e("lyl", permissions.toString());
        return permissions;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeCheck is false while the denial dialog is shown; the following resume only re-arms the check
        if (resumeCheck) {
            // With skipNextRequest false only on the first resume of this instance, the request
            // happens at most once; if nothing is denied, the activity closes straight away.
            if (permissionChecker.anyPermissionDenied(permissions) && !skipNextRequest) {
                requestPermissions(permissions);
                skipNextRequest = true;
            } else {
                closeActivity();
            }
        } else {
            resumeCheck = true;
        }
    }

    /**
     * 请求权限
     */
    private void requestPermissions(String... permissions) {
        Log.e("lyl", permissions[0]);
        ActivityCompat.requestPermissions(this, permissions, 88);
    }

    /**
     * Close activity
     */
    private void closeActivity() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 88 is the code passed in requestPermissions. An empty grantResults counts as all
        // granted, because allGranted finds no denial. Any other outcome clears resumeCheck so
        // that the resume after the system dialog only re-arms the check and does not finish under
        // the dialog.
        if (requestCode == 88 && allGranted(grantResults)) {
            resumeCheck = true;
            closeActivity();
        } else {
            resumeCheck = false;
            PermissionHelper.showPermissionDialog(permissions, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PermissionHelper.openAppSettings(PermissionsActivity.this);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    closeOnDenied();
                }
            });
        }
    }

    private boolean allGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void closeOnDenied() {
        finish();
    }

    @Override
    public void finish() {
        // Every way out, granted or denied, sets result 67 before finishing, so the caller gets
        // the same code either way.
        setResult(67);
        super.finish();
    }


}
