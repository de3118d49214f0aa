/*
 * Counts the app's started activities and watches for the count going from zero to one, which is
 * the app coming back to the foreground. At that point it reconnects and logs in the chat session
 * on a new thread, but only when reconnecting is enabled, the connection is down and the network
 * is up. start() registers the single instance with the application once, and later calls do
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

/**
 * 回到前台时，已登录聊天而连接已断的会话重新连接。
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppForegroundMonitor INSTANCE = new AppForegroundMonitor();
    private boolean started;
    private int startedActivities;

    public static AppForegroundMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            Tao800Application.getInstance().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the first activity started after all
        // were stopped runs the check: 0 to 1 fires, 1 to 2 does not.
        if (startedActivities++ == 0) {
            final XmppManager manager = XmppManager.getInstance();
            if (manager.isReconnectEnabled() && !manager.isConnected() && NetworkMonitor.isNetworkAvailable()) {
                // connectAndLogin runs on its own thread, so the lifecycle callback returns
                // without waiting for the connection.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        manager.connectAndLogin();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
