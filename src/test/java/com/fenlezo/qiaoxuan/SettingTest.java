/*
 * Tests the settings page, which each test reaches by logging in by phone and opening the settings
 * route. They check the shown user data, logout against the stub's session store with both a live
 * and a cleared session, and the email dialogs behind repeated title taps. waitForToast polls the
 * latest toast because these toasts follow a stub answer.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.login.act.LoginActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import unnamed.AppRouter;
import unnamed.BindEmailDialog;
import unnamed.ShowEmailDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingTest {

    /** A logged-in user opens the settings route. */
    static Activity openSettings(String phone) throws Exception {
        Activity home = PhoneLoginTest.loginByPhone(phone);
        AppRouter.openUrl(home, "qiaoxuan://m.qiaoxuan.com/mid/setting");
        return Harness.follow(home);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Compares with text first, so a null before any toast simply fails the check and polling
        // continues.
        Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSettingsShowTheUserAndThePayPasswordState() throws Exception {
        Activity settings = openSettings("13800000001");
        assertEquals("巧选会员", text(settings, R.id.nick_name_tv));
        assertEquals("13800000001", text(settings, R.id.phone_num_tv));
        assertEquals("1.0.0", text(settings, R.id.version_code_tv));
        // The pay-password label changes only after the stub answers, so the test waits instead of
        // reading it once.
        Harness.idleUntil(() -> "修改支付密码".equals(text(settings, R.id.tv_set_pay_password)));
    }

    @Test
    public void logoutEndsTheSessionAndTheHomeRouteAsksForALogin() throws Exception {
        StubServer server = Harness.server();
        Activity settings = openSettings("13800000001");
        // Logout must remove exactly one session from the stub, so the count is taken just before
        // the tap.
        int sessions = server.backend.sessions.size();
        settings.findViewById(R.id.logout).performClick();
        waitForToast("已退出登录");
        assertFalse(Tao800Application.isLoggedIn());
        assertEquals(sessions - 1, server.backend.sessions.size());
        // After logout the settings page starts the home route, which needs a login, so the login
        // screen opens.
        assertEquals(LoginActivity.class, Harness.follow(settings).getClass());
    }

    @Test
    public void logoutOfAnExpiredSessionShowsTheServersReason() throws Exception {
        StubServer server = Harness.server();
        Activity settings = openSettings("13800000001");
        // With every session gone the logout request fails on the stub side; the app shows the
        // stub's reason, stays logged in and keeps the page open.
        server.backend.sessions.clear();
        settings.findViewById(R.id.logout).performClick();
        waitForToast("登录已失效，请重新登录");
        assertTrue(Tao800Application.isLoggedIn());
        assertFalse(settings.isFinishing());
    }

    /** Six quick taps on the title open the email dialogs. */
    private static Dialog tapTitleSixTimes(Activity settings) {
        // The taps run back to back with no idling between them, so they land as one quick series.
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.title_text_in_base_title_bar).performClick();
        }
        // The latest dialog is the one the sixth tap opened; which class it is depends on whether
        // the user has an email bound yet.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTitleTapsBindAnEmailThenShowIt() throws Exception {
        StubServer server = Harness.server();
        Activity settings = openSettings("13800000002");
        Dialog bind = tapTitleSixTimes(settings);
        assertTrue(bind instanceof BindEmailDialog);
        ((EditText) bind.findViewById(R.id.first_line_email)).setText("me@example");
        ((EditText) bind.findViewById(R.id.second_line_email)).setText("me@example");
        bind.findViewById(R.id.bind_btn).performClick();
        // Read without idling: the address with no dot after the @ is rejected inside the click
        // itself.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.first_line_email)).setText("me@example.com");
        ((EditText) bind.findViewById(R.id.second_line_email)).setText("me@example.com");
        bind.findViewById(R.id.bind_btn).performClick();
        waitForToast("邮箱绑定成功");
        // The stub keeps its users keyed by phone, so the bound email is read back from that
        // user's record.
        assertEquals("me@example.com", server.backend.users.get("13800000002").get("email").getAsString());

        // Once an email is bound, the same six taps open the dialog that shows it.
        Dialog show = tapTitleSixTimes(settings);
        assertTrue(show instanceof ShowEmailDialog);
        assertEquals("me@example.com", ((TextView) show.findViewById(R.id.email_text)).getText().toString());
    }
}
