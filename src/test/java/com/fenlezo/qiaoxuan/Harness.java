package com.fenlezo.qiaoxuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenlezo.qiaoxuan.activity.SplashActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.permission.view.PermissionsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;
import unnamed.CookieDao;
import unnamed.UserDao;

/**
 * Plays Android's part (and, where a test says so, the user's) for the app under Robolectric,
 * against one stub server for the whole run: the app keeps the hosts of its first start.
 */
public final class Harness {

    private static StubServer server;

    private Harness() {
    }

    /** The stub server, started on a free port, with the app's hosts_url setting pointed at it. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("hosts_url", server.baseUrl() + "/config/hosts");
        return server;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** Lets the main thread run what is due, and 20 ms of the app's clock (frames, delayed posts). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The permission dialog is answered by launch(), as the user does.
        return intent != null && intent.getComponent() == null ? nextStarted(from) : intent;
    }

    /** Waits for the next activity that one starts, then creates, starts and resumes it as Android would. */
    public static Activity follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(from)) != null);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The app as a new user finds it: no stored user or cookies (the process keeps the app's statics,
     * its database among them, between tests).
     */
    public static void newUser() {
        UserDao.getInstance().deleteUser();
        CookieDao.getInstance().clearCookies();
        Tao800Application.setCurrentUser(null);
    }

    /** The launcher as Android starts it; on a version's first run the user allows the permission screen. */
    public static Activity launch() throws Exception {
        server();
        // Starts an earlier test's screens asked for (a late answer of theirs) belong to no launch.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent request = shadowOf(splash).peekNextStartedActivity();
        if (request != null && PermissionsActivity.class.getName().equals(request.getComponent().getClassName())) {
            shadowOf(splash).getNextStartedActivity();
            Activity permissions = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
            String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            permissions.onRequestPermissionsResult(88, asked, granted);
            shadowOf(splash).receiveResult(request, shadowOf(permissions).getResultCode(), null);
        }
        return follow(splash);
    }
}
