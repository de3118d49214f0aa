/*
 * Base Android Application that keeps a static instance and context, and offers static helpers
 * that run work on a background AsyncExecutor or on the main thread after a delay. onCreate sets
 * those statics first. It then initializes image loading, the channel, device-info reporting and
 * screen metrics, then the database, and finally runs a main-process check on a background thread.
 * The version helpers read the installed package info and compare it with a version code kept in
 * PrefStore.
 */
package com.fenlezo.qiaoxuan.common.osinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import org.greenrobot.eventbus.util.AsyncExecutor;

import unnamed.ReportManager;
import unnamed.ChannelHelper;
import unnamed.DbHelper;
import unnamed.DefaultDeviceInfo;
import unnamed.DisplayUtils;
import unnamed.ImageLoader;
import unnamed.LocationHelper;
import unnamed.PrefStore;
import unnamed.AppUtils;

public abstract class BaseApplication extends Application {

    public static BaseApplication instance;
    /**
     * Created lazily on the main looper by the delayed helpers, which both share it.
     */
    private static Handler mainHandler = null;
    public static Context appContext;
    private static AsyncExecutor executor = AsyncExecutor.create();
    public static String processName = "";

    public static void runInBackground(Runnable runnable) {
        executor.execute(() -> {
            runnable.run();
        });
    }
    /**
     * The delay is counted on the main thread's Handler, then the task is handed to the background
     * executor, so the runnable itself runs on the executor and not on the main thread.
     */
    public static void runInBackgroundDelayed(Runnable runnable, int delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(() -> {
            executor.execute(() -> {
                runnable.run();
            });
        }, delay);
    }

    public static BaseApplication getInstance() {
        return instance;
    }


    public static void runOnMainDelayed(Runnable runnable, int delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(runnable, delay);
    }

    public static void initAppModules() {
        new LocationHelper().startLocation();

    }

    /**
     * Initialize enabled services
     */
    public static void initServices() {
        // Sets the device-info provider only when none is set yet, so repeated calls keep the
        // first one.
        if (ReportManager.getInfoProvider() == null) {
            ReportManager.setInfoProvider(new DefaultDeviceInfo(getInstance()));
        }
    }

    boolean isMainProcess() {
        Log.d("process-test", " processname:" + processName);
        return processName.equals(super.getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and appContext must be set before initComponents, because initServices passes
        // getInstance() to DefaultDeviceInfo.
        instance = this;
        appContext = getApplicationContext();
        initComponents();
        DbHelper.initialize(instance);
        runInBackground(() -> {
            onMainProcessStart();
        });
    }

    private void initComponents() {
        ImageLoader.initialize(this);
        ChannelHelper.init();
        initServices();
        if (isAppUpgraded()) {
            AppUtils.noOp();
        }
        DisplayUtils.updateScreenMetrics(this);
    }

    private void onMainProcessStart() {
        // Runs on the background executor; it returns at once unless the static processName equals
        // the package name.
        if (!isMainProcess()) {
            return;
        }

    }

    public String getVersionName() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public int getVersionCode() {
        // Returns -1 when the package info cannot be found; getVersionName likewise returns an
        // empty string.
        int versionCode = -1;
        try {
            // ---get the package info---
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public void restartApp() {
        Handler handler = new Handler(this.getMainLooper());
        // Posted to the main looper with no delay, so the process is killed after the current
        // main-thread work finishes rather than inside the caller.
        handler.postDelayed(() -> {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }, 0);

    }


    /**
     * 检测app是否升级
     */
    public boolean isAppUpgraded() {
        int currentVersion = getVersionCode();
        int savedVersion = PrefStore.getInt2("current_app_vison", 0);
        // A stored value of 0 is treated as no saved version, so this is not an upgrade; e.g.
        // saved 5 and current 6 returns true, while saved 6 and current 6 returns false.
        if (savedVersion == 0) {
            return false;
        }

        if (currentVersion != savedVersion) {
            return true;
        }
        return false;
    }

    /**
     * 版本号是否更新了
     */
    public boolean isVersionChanged() {
        // Unlike isAppUpgraded, this has no special case for a missing stored value; it compares
        // directly against what PrefStore.getIntOrMinusOne returns for the same key.
        return getVersionCode() != PrefStore.getIntOrMinusOne("current_app_vison");
    }


}
