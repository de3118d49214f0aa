/*
 * Checks where the launcher lands: after Harness.newUser the first activity is LoginActivity,
 * while a user logged in through PhoneLoginTest.loginByPhone is taken by the next launch straight
 * to MainActivity.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenlezo.qiaoxuan.activity.MainActivity;
import com.fenlezo.qiaoxuan.common.login.act.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void aNewUserGoesFromTheLauncherToTheLoginScreen() throws Exception {
        Harness.newUser();
        Activity first = Harness.launch();
        assertEquals(LoginActivity.class, first.getClass());
    }

    @Test
    public void aLoggedInUserGoesFromTheLauncherStraightHome() throws Exception {
        // The login is left in place, so the following launch starts as that user.
        PhoneLoginTest.loginByPhone("13800000001");
        assertEquals(MainActivity.class, Harness.launch().getClass());
    }
}
