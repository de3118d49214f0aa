package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenlezo.qiaoxuan.activity.MainActivity;
import com.fenlezo.qiaoxuan.common.login.act.PhoneLoginAct;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhoneLoginTest {

    /** Logs in by phone from the login screen the launcher opens, reading the code the stub "sent". */
    static Activity loginByPhone(String phone) throws Exception {
        Harness.newUser();
        return Harness.follow(loginFrom(Harness.launch(), phone));
    }

    /** From a login screen: the phone button, the number, the code the stub "sent", submit; returns the phone screen. */
    static Activity loginFrom(Activity login, String phone) throws Exception {
        StubServer server = Harness.server();
        login.findViewById(R.id.layer_login_with_phone).performClick();
        Activity phoneLogin = Harness.follow(login);
        assertEquals(PhoneLoginAct.class, phoneLogin.getClass());
        ((EditText) phoneLogin.findViewById(R.id.phone_input)).setText(phone);
        phoneLogin.findViewById(R.id.countdown).performClick();
        // The countdown runs once the app has the answer; the SMS itself is in the stub's log.
        Harness.idleUntil(() -> !phoneLogin.findViewById(R.id.countdown).isEnabled());
        ((EditText) phoneLogin.findViewById(R.id.yz_code_input)).setText(server.backend.smsCodes.get(phone)[0]);
        phoneLogin.findViewById(R.id.do_login_or_bind).performClick();
        return phoneLogin;
    }

    @Test
    public void theCodeFromTheSmsLogsInAndOpensHome() throws Exception {
        Activity home = loginByPhone("13800000001");
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(Tao800Application.isLoggedIn());
        assertEquals("巧选会员", Tao800Application.getCurrentUser().getNickName());
    }
}
