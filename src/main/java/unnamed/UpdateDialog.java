/*
 * Asks the user to update, showing the server's description. It offers cancel and confirm buttons,
 * or a single update button when the update is forced. loadData uses the views that initViews
 * binds, so initViews must run first. On confirm, performUpdate installs a saved APK that matches
 * the server version and the app's package and signatures. Otherwise it starts a download with a
 * progress notification, asking first when not on Wi-Fi. A forced update blocks dismissal: it
 * finishes the host Activity once the download starts, and a double back press restarts the app.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.io.File;

/**
 * 升级提示对话框
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {
    private UpdateInfo updateInfo = null;    // 更新参数信息

    private TextView descriptionView;            // 提示升级描述
    private RelativeLayout cancelLayout;         // 带有取消按钮的分支
    private TextView cancelView;                 // 取消按钮
    private TextView ensureView;                 // 确认按钮
    private TextView forceUpdateView;            // 强制升级
    private View dividerLine;                    // 人为分割线

    private Context context;                    // 上下文
    /**
     * Becomes false only when loadData sees forceUpdate. After that, onBackPressed uses the
     * double-press rule instead of closing.
     */
    private boolean cancelable = true;          // 标记是否可取消，即强制更新
    /**
     * Starting at 0 makes the first press always show the toast, because currentTime minus 0 is
     * far above 2000.
     */
    private long lastBackPressTime = 0;         // 记录上一次返回时间

    public UpdateDialog(@NonNull Context context, UpdateInfo updateInfo) {
        super(context);
        this.context = context;
        this.updateInfo = updateInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // 左右各留出52dp的边距
        window.getDecorView().setPadding(DisplayUtils.dpToPx(context, 52.0f), 0, DisplayUtils.dpToPx(context, 52.0f), 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void initViews() {
        // Inflating with a null parent means the root's layout_ attributes in the XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        setContentView(view);
        bindViews();
    }

    @Override
    protected void loadData() {
        // Without info or params, the description and button layout keep their defaults from the
        // XML.
        if (updateInfo == null || updateInfo.params == null) {
            return;
        }

        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(updateInfo.params.description);    // 设置升级描述

        if (updateInfo.params.forceUpdate) {    // 强制更新
            dividerLine.setVisibility(View.INVISIBLE);
            cancelLayout.setVisibility(View.GONE);
            forceUpdateView.setVisibility(View.VISIBLE);

            // setCancelable(false) stops outside touches and the default back handling. The field
            // lets onBackPressed know it is in the forced state.
            setCancelable(false);                            // 禁止点击背后可取消
            this.cancelable = false;
        } else {
            dividerLine.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
            forceUpdateView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        descriptionView = (TextView) findViewById(R.id.tv_dialog_description);
        cancelLayout = (RelativeLayout) findViewById(R.id.layer_has_cancel);
        forceUpdateView = (TextView) findViewById(R.id.force_update);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        ensureView = (TextView) findViewById(R.id.tv_ensure);
        dividerLine = findViewById(R.id.dialog_line);

        cancelView.setOnClickListener(this);
        ensureView.setOnClickListener(this);
        forceUpdateView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 取消按钮
        if (id == R.id.tv_cancel) {
            dismiss();
        }

        // 确定按钮 或 强制升级按钮
        if (id == R.id.tv_ensure || id == R.id.force_update) {
            performUpdate();
        }
    }


    /**
     * 重写Dialog的onBackPressed()方法
     */
    @Override
    public void onBackPressed() {
        if (cancelable) {
            super.onBackPressed();
        } else {    // 不可以取消
            long currentTime = System.currentTimeMillis();
            // For example, a press at 10000 ms shows the toast. A press at 11500 ms differs by
            // 1500 and restarts the app, while a press at 13000 ms differs by 3000 and shows the
            // toast again.
            if (currentTime - lastBackPressTime < 2000) {    // 2秒内
                Tao800Application.getInstance().restartApp();
            } else {
                AppUtils.showToast(context, "再按一次就退出巧选VIP");
            }

            // Every press updates the time, so only two presses in a row within 2 seconds restart
            // the app.
            lastBackPressTime = currentTime;
        }
    }

    /**
     * 执行更新
     */
    private void performUpdate() {
        // Avoids a second download and just tells the user it is running.
        if (UpdateDownloader.getInstance().isDownloading()) {
            Toast.makeText(context, "升级程序正在下载中！", Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        if (updateInfo == null || updateInfo.params == null) {
            return;
        }

        // 从缓存目录寻找可安装的Apk文件（压缩包）
        String targetApkPath = FileUtils.getFilesDirPath() + File.separator + updateInfo.fileName;
        // 从缓存目录寻找可安装的Apk文件（压缩包）
        String bgApkPath = FileUtils.getFilesDirPath() + File.separator + "qiaoxuanbg.apk";

        // 如果缓存中找到与最新版本一致的安装包，则直接安装
        if (installIfValid(updateInfo, targetApkPath)) {
            dismiss();
            return;
        }

        // 如果后台更新过安装包，则直接安装
        if (installIfValid(updateInfo, bgApkPath)) {
            dismiss();
            return;
        }

        // 非WIFI情况下，弹出警告窗提示用户是否继续下载
        if (!NetworkUtil.isWifi()) {
            UpgradeDialog upgradeDialog = new UpgradeDialog(context, new UpgradeDialog.UpgradeListener() {

                @Override
                public void onConfirm() {
                    UpdateDownloader.getInstance().showProgressNotification(context, updateInfo);
                    finishIfForced();    // 如果是强制更新，则先退出Activity
                    UpdateDialog.this.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
            upgradeDialog.show();
            return;
        }

        // WIFI情况下，开始下载并弹出进度通知
        UpdateDownloader.getInstance().showProgressNotification(context, updateInfo);
        // The host Activity is finished before this dialog closes, and only for forced updates.
        finishIfForced();    // 如果是强制更新，则先退出Activity
        dismiss();
    }

    /**
     * 如果是强制更新，则先退出Activity
     */
    private void finishIfForced() {
        // params is non-null here because performUpdate returns early when it is missing.
        if (!updateInfo.params.forceUpdate) {
            return;
        }

        Activity activity = AppUtils.getActivity(context);
        // Skips Activities already finishing, so finish is not called twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 有效的安装包直接安装，无效的直接删除
     *
     * @return 是否安装过
     */
    private boolean installIfValid(UpdateInfo updateInfo, String targetApkPath) {
        boolean installed = false;

        // Needs both the server's version code and the app's own package name and signatures. A
        // file failing either check is deleted.
        if (ApkVersionUtils.hasVersionCode(targetApkPath, updateInfo.params.versionCode)
                && UpdateDownloader.isSamePackage(Tao800Application.getInstance(), targetApkPath)) {
            UpdateDownloader.installApk(targetApkPath);
            installed = true;
        } else {
            FileUtils.deletePath(targetApkPath);
        }

        return installed;
    }
}
