/*
 * Application subclass that adds app-wide login state, an activity stack and a startup gate on top
 * of BaseApplication. The current user is loaded lazily from UserDao and is cleared, along with
 * the cookies, by logout; the user-derived getters all go through getCurrentUser. Activities
 * register in a static list, so finishActivities can close some or all of them. Tasks posted
 * through runWhenReady wait in readyTasks until finishStartup marks the start as done, and then
 * run on the background executor.
 */
package com.fenlezo.qiaoxuan.common.osinfo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.fenlezo.qiaoxuan.common.login.user.QiaoUser;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;
import unnamed.ChannelHelper;
import unnamed.CookieDao;
import unnamed.PassportApi;
import unnamed.PermissionChecker;
import unnamed.AppUtils;
import unnamed.UserDao;

public class Tao800Application extends BaseApplication {
    public static AppState appConfig = new AppState();
    /**
     * Cached logged-in user. Null means not yet loaded or logged out, and getCurrentUser tries
     * loading from storage again whenever it is null.
     */
    public static QiaoUser currentUser;
    public static PermissionChecker dataManager;
    private static List<Activity> activityStack;
    /**
     * Tasks held back until startup finishes; this list is also the lock that guards
     * startupFinished.
     */
    private static final List<Runnable> readyTasks = new ArrayList<>();
    private static boolean startupFinished = false;

    public static boolean isLoggedIn() {
        //得到了登录用户，说明已经登录了
        return getCurrentUser() != null;
    }

    public static PermissionChecker getDataManager() {
        return dataManager;
    }

    public static String getLoginUserId() {
        QiaoUser user = getCurrentUser();
        if (user == null) {
            return "";
        }
        return user.getId();
    }

    public static String getRoleId() {
        QiaoUser user = getCurrentUser();
        if (user == null) {
            return "";
        }
        // Converted to a String by concatenation.
        return user.getRoleId() + "";
    }

    public static String getChannel() {
        return ChannelHelper.channelId;
    }

    public static boolean isVipUser() {
        // Only a user whose level equals 2 counts as VIP; with no user this is false.
        return getCurrentUser() != null && getCurrentUser().getUserLevel() == 2;
    }


    public static com.fenlezo.qiaoxuan.common.login.user.QiaoUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = loadUserFromStorage();
        }
        return currentUser;
    }

    public static void setCurrentUser(com.fenlezo.qiaoxuan.common.login.user.QiaoUser user) {
        currentUser = user;
    }

    /**
     * 清除登录用户及cookie
     */
    public static void logout() {
        // Both the stored user and the cached one are cleared, because getCurrentUser reloads from
        // UserDao whenever the cache is null.
        UserDao.getInstance().deleteUser();
        if (currentUser != null) {
            currentUser = null;
        }
        CookieDao.getInstance().clearCookies();
        PassportApi.clearCookies();
    }

    private static com.fenlezo.qiaoxuan.common.login.user.QiaoUser loadUserFromStorage() {
        return UserDao.getInstance().getUser();
    }

    /**
     * 添加到Activity容器中-----栈最后
     */
    public static void addActivity(Activity activity) {
        // A null or empty list is replaced by a new one, so the stack is recreated after
        // finishActivities(-1) has set it to null.
        if (activityStack == null || AppUtils.isEmptyList(activityStack)) {
            activityStack = new ArrayList<>();
        }
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        if (activityStack == null || activityStack.isEmpty() || !activityStack.contains(activity)) {
            return;
        }
        activityStack.remove(activity);
    }

    /**
     * 关闭指定的不同activity
     *
     * @param toBackNum 后退的Activity数量，-1 表示关闭全部Activity
     */
    public static void finishActivities(int toBackNum) {
        try {
            // With -1, every activity not already finishing is finished and the list is dropped;
            // the next addActivity rebuilds it.
            if (toBackNum == -1) {
                if (!AppUtils.isEmptyList(activityStack)) {
                    int size = activityStack.size();
                    for (int i = 0; i < size; i++) {
                        if (!activityStack.get(i).isFinishing()) {
                            activityStack.get(i).finish();
                        }
                    }
                }
                activityStack.clear();
                activityStack = null;
            } else {
                if (!AppUtils.isEmptyList(activityStack)) {
                    int index;
                    // Each pass targets the second-to-last entry and leaves the top activity in
                    // place; e.g. stack [A, B, C] with toBackNum 2 finishes B, then A, leaving
                    // [C]. An entry that is already finishing is neither finished nor removed.
                    for (int i = 0; i < toBackNum; i++) {
                        index = activityStack.size() - 2;
                        if (index >= 0 && activityStack.get(index) != null) {
                            if (!activityStack.get(index).isFinishing()) {
                                activityStack.get(index).finish();
                                activityStack.remove(index);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Runs an app task in the background now.
     */
    public static void postAppTask(Runnable task) {
        runInBackground(task);
    }

    /**
     * Marks the start as done (the start screen calls it once hosts are applied) and runs the
     * tasks that runWhenReady held back.
     */
    public static void finishStartup() {
        List<Runnable> tasks;
        // The flag is set and the queue copied and cleared under one lock. A concurrent
        // runWhenReady therefore either queues before this snapshot or sees the flag and runs
        // directly, so each task is run exactly once.
        synchronized (readyTasks) {
            startupFinished = true;
            tasks = new ArrayList<>(readyTasks);
            readyTasks.clear();
        }
        // Tasks are submitted outside the lock, so submitting them does not block runWhenReady
        // callers.
        for (Runnable task : tasks) {
            runInBackground(task);
        }
    }

    /**
     * Runs the task in the background once finishStartup has run: at once if it already has,
     * otherwise when it does.
     */
    public static void runWhenReady(Runnable task) {
        synchronized (readyTasks) {
            // The check and the enqueue share the lock, so a task cannot slip in after
            // finishStartup has drained the queue.
            if (!startupFinished) {
                readyTasks.add(task);
                return;
            }
        }
        runInBackground(task);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so appContext is already set when PermissionChecker is built.
        dataManager = new PermissionChecker(appContext);
    }

    @Override
    public int getVersionCode() {
        int versionCode = -1;
        try {
            // ---get the package info---
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = null;
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    @Override
    public String getVersionName() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = null;
            // Unlike getVersionCode, this looks up the package through getRealPackageName, which
            // returns the Application's own package name via super.
            pi = pm.getPackageInfo(this.getRealPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public String getRealPackageName() {
        return super.getPackageName();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed on the base context at attach time, so classes in secondary dex
        // files can be loaded from then on.
        MultiDex.install(base);
    }


}
