/*
 * A debug screen whose buttons trigger test actions: an update check, permission checks, a camera
 * launch, a gallery save, a test push, and jumps to in-app routes. onCreateView inflates the
 * layout once and binds three groups of buttons, each bind method looking up its views on the root
 * it is given. Logged-in users also see their invite code, WeChat unionId and roleId in a text
 * view. The update check runs on a background thread and returns to the UI thread only to show the
 * dialog; the other button handlers run directly on the click.
 */
package com.fenlezo.qiaoxuan.frgment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.activity.MainActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.permission.view.PermissionsActivity;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.BitmapSaver;
import unnamed.PermissionChecker;
import unnamed.PushManager;
import unnamed.UpdateChecker;
import unnamed.UpdateDialog;
import unnamed.UpdateInfo;

/**
 * 调试功能入口
 */

public class SecondLYLFragment extends Fragment {
    /**
     * Cached so that re-creating the view returns the same tree instead of inflating and binding
     * again.
     */
    View rootView;
    /**
     * Set to the host activity in onCreateView before any bind method runs, and used by the
     * checker, the toast and every route.
     */
    Context context;

    TextView updateButton;//更新
    TextView permissionButton;//权限测试
    TextView sdPermissionButton;//定位权限
    TextView schemeJumpButton;//scheme跳转登录
    TextView bindPhoneButton;//绑定手机号码
    TextView contactTutorButton;//联系导购
    TextView inviteCodeButton;//邀请码
    /**
     * Created in bindPermissionButtons from context and shared by both permission handlers.
     */
    private PermissionChecker permissionHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On a repeat call the cached tree is detached from its old parent and returned, so the
        // buttons keep their listeners and are not bound twice.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // context must be set before the bind methods, because bindPermissionButtons builds
        // PermissionChecker from it.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_second_tabhost, container, false);

        bindUpdateButton(rootView);
        bindPermissionButtons(rootView);
        bindSchemeButtons(rootView);

        // The user text is filled only when logged in; otherwise the view keeps whatever the
        // layout gives it.
        if (Tao800Application.isLoggedIn()) {
            TextView textView = rootView.findViewById(R.id.userInfo);
            textView.setText("邀请码： " + Tao800Application.getCurrentUser().getInviteCode() + "\n" +
                    "微信unionId： " +Tao800Application.getCurrentUser().getWxUnionId() + "\n" +
                    "等级roleId： " + Tao800Application.getCurrentUser().getRoleId());
        }

        return rootView;
    }

    private void bindUpdateButton(View rootView) {
        updateButton = rootView.findViewById(R.id.update_lyl);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update fetch runs through runInBackground, off the click, and its result
                // decides between a dialog and a toast.
                Tao800Application.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        UpdateInfo updateInfo = UpdateChecker.fetchUpdateInfo(getActivity());
                        // A null result or missing params ends the check silently, with no
                        // dialog and no toast.
                        if (updateInfo == null || updateInfo.params == null) {
                            return;
                        }
                        // A false result from isVersionMismatch for the fetched versionCode opens
                        // the update dialog; a true one shows the toast that the newest version is
                        // installed.
                        int version = updateInfo.params.versionCode;
                        boolean mismatch = UpdateChecker.isVersionMismatch(version);
                        if (!mismatch) {
                            showUpdateDialog(getActivity(), updateInfo);
                        } else {
                            AppUtils.showToast(context, "已经安装了最新版本");
                        }
                    }
                });
            }
        });
    }

    /**
     * Callable from any thread: it posts the dialog to the given activity's UI thread, so activity
     * must be non-null.
     */
    public void showUpdateDialog(final Activity activity, final UpdateInfo updateInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new UpdateDialog(activity, updateInfo).show();
            }
        });
    }

    private void bindPermissionButtons(View rootView) {
        permissionHelper = new PermissionChecker(context);
        permissionButton = rootView.findViewById(R.id.permission_lyl);
        permissionButton.setText("权限测试");

        // One click runs several tests in sequence: an optional push dialog, the camera, three
        // logged permission checks, a gallery save and a test push.
        permissionButton.setOnClickListener(view -> {
            // The push dialog is shown only when the host is MainActivity; the rest of the handler
            // runs in any host.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showPushDialog();
            }
            Intent intent = new Intent();
            // Starts the system image capture action with the default category; no result is read
            // back.
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory("android.intent.category.DEFAULT");
            getActivity().startActivity(intent);

            LogUtil.d("===120===Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
            LogUtil.d("===120===通知权限 : " + permissionHelper.isPermissionDenied(Manifest.permission.ACCESS_NOTIFICATION_POLICY));

            LogUtil.d("===120===相机 : " + permissionHelper.isPermissionDenied(Manifest.permission.CAMERA));

            LogUtil.d("===120===sd卡 : " + permissionHelper.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE));

            // The cast assumes app_splash is a BitmapDrawable. Any failure there or in saving is
            // printed and skipped, so the test push below still runs.
            try {
                Bitmap bitmap = ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.app_splash)).getBitmap();
                BitmapSaver.saveToGallery(bitmap, context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PushManager.INSTANCE.sendTestPush();
        });

        sdPermissionButton = rootView.findViewById(R.id.permission_sd_lyl);
        sdPermissionButton.setText("定位权限");

        sdPermissionButton.setOnClickListener(view -> {
            // Opens the permission screen only while fine location is still denied; once it is
            // granted, the button does nothing.
            if (permissionHelper.isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionsActivity.startWithPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
    }

    private void bindSchemeButtons(View rootView) {
        schemeJumpButton = rootView.findViewById(R.id.scheme_jump);
        schemeJumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login route is opened with the fixed query id=lyl.
                String uri = "qiaoxuan://m.qiaoxuan.com/mid/account/login" + "?id=" + "lyl";
                AppRouter.openUrlWithIntent(context, uri, new Intent());
            }
        });

        bindPhoneButton = rootView.findViewById(R.id.scheme_bind_phone);
        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bind-phone route is opened with type=0 as its only query value.
                String uri = "qiaoxuan://m.qiaoxuan.com/mid/phone/bind" + "?type=" + "0";
                AppRouter.openUrlWithIntent(context, uri, new Intent());
            }
        });

        contactTutorButton = rootView.findViewById(R.id.scheme_contact_tutor);
        contactTutorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = "qiaoxuan://m.qiaoxuan.com/mid/contact/tutor";
                AppRouter.openUrlWithIntent(context, uri, new Intent());
            }
        });

        inviteCodeButton = rootView.findViewById(R.id.scheme_input_invitation_code);
        inviteCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = "qiaoxuan://m.qiaoxuan.com/mid/invite/code";
                AppRouter.openUrlWithIntent(context, uri, new Intent());
            }
        });

        // The three IM routes differ only in their opennative, groupid, channel and entrance query
        // values.
        rootView.findViewById(R.id.testToIm).setOnClickListener(view -> {
            String uri = "qiaoxuan://m.qiaoxuan.com/mid/im/open/service?opennative=0&groupid=1&channel=fx_center&entrance=fxcen";
            AppRouter.openUrl(context, uri);
        });

        rootView.findViewById(R.id.testToIm2).setOnClickListener(view -> {
            String uri = "qiaoxuan://m.qiaoxuan.com/mid/im/open/service?opennative=0&groupid=1&channel=fx_order&entrance=fxord";
            AppRouter.openUrl(context, uri);
        });

        rootView.findViewById(R.id.testToIm3).setOnClickListener(view -> {
            String uri = "qiaoxuan://m.qiaoxuan.com/mid/im/open/service?opennative=1&groupid=72&channel=fx_center&entrance=fxcen";
            AppRouter.openUrl(context, uri);
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
