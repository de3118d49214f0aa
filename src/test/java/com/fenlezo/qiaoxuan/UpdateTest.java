/*
 * Drives the update check from the settings screen and from home against StubServer's
 * /config/update and /download/qiaoxuan.apk, with backend.apkVersion and backend.mustUpdate
 * choosing the answer. checkVersion taps the version row and waits for a new update request plus
 * either a new dialog or a toast. The tests then read that dialog, tap through the download
 * confirmation, or switch the network to Wi-Fi to release the background download. The @After
 * method returns the backend to version 1 with no forced update, so later tests are not offered
 * one.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import server.StubServer;
import unnamed.UpdateDialog;
import unnamed.UpgradeDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateTest {

    @After
    public void backToTheInstalledRelease() throws Exception {
        Harness.server().backend.apkVersion = "1";
        Harness.server().backend.mustUpdate = false;
    }

    /** Taps the settings' version row and waits for the answer to /config/update. */
    private static void checkVersion(Activity settings) throws Exception {
        StubServer server = Harness.server();
        // The request count and the latest dialog are taken before the tap, and the toast is
        // reset. This lets the wait below tell this check's answer apart from an earlier one.
        int checks = server.requests("/config/update").size();
        Dialog before = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        settings.findViewById(R.id.current_version).performClick();
        // The wait ends on either a new dialog (an update is offered) or any toast (already the
        // latest), and in both cases a new /config/update request must have been made.
        Harness.idleUntil(() -> server.requests("/config/update").size() > checks
                && (ShadowDialog.getLatestDialog() != before || ShadowToast.getLatestToast() != null));
    }

    private static File downloaded(String name) {
        // Downloads are looked for by name in the app's files directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    @Test
    public void theVersionRowSaysLatestThenOffersANewerReleaseThatCanWait() throws Exception {
        StubServer server = Harness.server();
        Activity settings = SettingTest.openSettings("13800000001");
        checkVersion(settings);
        // With the backend at apkVersion 1, the reset value, the check ends in a toast rather than
        // a dialog.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        server.backend.apkVersion = "2";
        checkVersion(settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_dialog_description)).getText().toString());
        // A visible layer_has_cancel means the update can wait, and tapping cancel dismisses the
        // dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layer_has_cancel).getVisibility());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aForcedUpdateCannotBePutOff() throws Exception {
        StubServer server = Harness.server();
        Activity settings = SettingTest.openSettings("13800000001");
        server.backend.apkVersion = "2";
        server.backend.mustUpdate = true;
        checkVersion(settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With mustUpdate the cancel layer is gone and the force_update view shows instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.layer_has_cancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.force_update).getVisibility());
        // Back on the forced dialog only brings up the press-again-to-exit toast and leaves the
        // dialog showing.
        dialog.onBackPressed();
        assertEquals("再按一次就退出巧选VIP", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void onMobileDataTheUserConfirmsAndTheUnsignedPackageIsDownloadedButNotInstalled() throws Exception {
        StubServer server = Harness.server();
        Activity settings = SettingTest.openSettings("13800000001");
        server.backend.apkVersion = "2";
        checkVersion(settings);
        // Accepting the offer with no Wi-Fi set leads to a second confirmation, an UpgradeDialog,
        // before anything is downloaded.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof UpgradeDialog);
        // The count is taken before the confirmation so the single download request can be checked
        // afterwards.
        int downloads = server.requests("/download/qiaoxuan.apk").size();
        ask.findViewById(R.id.confirm_btn).performClick();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE));
        // The progress notification is already posted when the confirm tap returns, before any
        // idling.
        assertEquals("巧选VIP 新版本下载中", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // The progress notification goes once the download succeeds; the stub's package of version 2 is unsigned.
        Harness.idleUntil(() -> notifications.getAllNotifications().isEmpty());
        assertEquals(downloads + 1, server.requests("/download/qiaoxuan.apk").size());
        assertTrue(downloaded("qiaoxuan.apk").length() > 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Either nothing was started or it was not an ACTION_VIEW intent, so the downloaded
        // package was not opened.
        assertTrue(started == null || !Intent.ACTION_VIEW.equals(started.getAction()));
    }

    @Test
    public void homeDownloadsANewerReleaseInTheBackgroundOnceOnWifi() throws Exception {
        StubServer server = Harness.server();
        server.backend.apkVersion = "2";
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        // Home's first check offers the update as an UpdateDialog.
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // Three minutes later home checks again and, on mobile data, waits for Wi-Fi.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Intent connectivityChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The app registers a receiver for connectivity changes to wait for Wi-Fi, and until then
        // no background file exists.
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(connectivityChange));
        assertFalse(downloaded("qiaoxuanbg.apk").exists());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // Both the per-type info and the active network are set, and then the broadcast is sent by
        // hand so the registered receiver runs.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        home.sendBroadcast(connectivityChange);
        // The background download writes its own file name, qiaoxuanbg.apk, not the one the
        // settings download uses.
        Harness.idleUntil(() -> downloaded("qiaoxuanbg.apk").length() > 0);
    }
}
