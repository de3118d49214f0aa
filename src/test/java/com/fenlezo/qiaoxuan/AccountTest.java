/*
 * Robolectric tests of the account screens against the stub server. open() wraps a route in the
 * app's scheme and host, optionally attaches a LoginModel built from a JSON reply under
 * "login_model_extra", and sends it through AppRouter; it then returns what Harness.follow gives
 * for the starting screen. Because the main looper is paused, each test clicks views and then
 * polls with Harness.idleUntil before checking anything. The checks cover toasts, the current user
 * in Tao800Application, the requests the stub server recorded, and its backend's user records.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.login.act.ContactTutorActivity;
import com.fenlezo.qiaoxuan.common.login.act.PhoneBindActivity;
import com.fenlezo.qiaoxuan.common.login.act.WeXinVerifyActivity;
import com.fenlezo.qiaoxuan.common.login.modle.LoginModel;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import unnamed.AppRouter;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {

    /** Opens a route from a screen, as a link or button of the app does, with a login model if given. */
    private static Activity open(Activity from, String route, String loginReply) throws Exception {
        Intent intent = new Intent();
        if (loginReply != null) {
            // A page opened mid-login reads the login reply from this extra. The tests pass a
            // reply whose only data is a sessionToken of "none".
            intent.putExtra("login_model_extra", new LoginModel(loginReply));
        }
        // The route is appended directly to the scheme and host, so it must start with "/" and
        // carry any query itself, as in "/mid/phone/bind?type=1".
        AppRouter.openUrlWithIntent(from, "qiaoxuan://m.qiaoxuan.com" + route, intent);
        return Harness.follow(from);
    }

    @Test
    public void weChatVerificationLeadsToChangingThePhone() throws Exception {
        StubServer server = Harness.server();
        Activity home = PhoneLoginTest.loginByPhone("13800000002");
        Activity verify = open(home, "/mid/weixin", null);
        assertEquals(WeXinVerifyActivity.class, verify.getClass());
        assertEquals("Hi,微信会员", ((TextView) verify.findViewById(R.id.wei_xin_title_1)).getText().toString());
        verify.findViewById(R.id.go_wei_xin).performClick();
        WeChatLoginTest.weChatGrants(verify, "wx-union-100002");
        Activity change = Harness.follow(verify);
        assertEquals(PhoneBindActivity.class, change.getClass());
        assertEquals("修改绑定手机号", ((TextView) change.findViewById(R.id.title_text)).getText().toString());
        WeChatLoginTest.enterPhone(change, "13900000021", true);
        // A successful change closes both the change page and the verification page that led to
        // it, so the wait covers both.
        Harness.idleUntil(() -> change.isFinishing() && verify.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The new number must reach both the in-app user and the stub backend. There the record is
        // now keyed by the new phone and keeps the WeChat nickname.
        assertEquals("13900000021", Tao800Application.getCurrentUser().getPhoneNumber());
        assertEquals("微信会员", server.backend.users.get("13900000021").get("nickName").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTutorPageLoadsTheDefaultInvitePictureAndATapSavesIt() throws Exception {
        StubServer server = Harness.server();
        Activity tutor = open(Harness.launch(), "/mid/contact/tutor", null);
        assertEquals(ContactTutorActivity.class, tutor.getClass());
        // The wait ends once the picture itself is requested. The invite-default call is then
        // expected to be among the recorded requests.
        Harness.idleUntil(() -> !server.requests("/tutor.bmp").isEmpty());
        assertTrue(!server.requests("/api/passport/app/getInviteDefault").isEmpty());
        ImageView picture = tutor.findViewById(R.id.iv_for_tutor);
        // The tap is only meaningful once the image is set on the view.
        Harness.idleUntil(() -> picture.getDrawable() != null);
        picture.performClick();
        // Confirms the save through the centre button of the dialog the tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.one_center_btn).performClick();
        Harness.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBindLinkWithoutTypeOrLoginModelOpensTheBindPage() throws Exception {
        // With no type query and no login model the title is 绑定手机号, not the 修改绑定手机号 shown in the
        // WeChat flow.
        Activity bind = open(Harness.launch(), "/mid/phone/bind", null);
        assertEquals(PhoneBindActivity.class, bind.getClass());
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void badInputIsRefused() throws Exception {
        StubServer server = Harness.server();
        Activity login = Harness.launch();
        // A phone of the wrong form gets no SMS.
        Activity bind = open(login, "/mid/phone/bind?type=1", "{\"data\":{\"sessionToken\":\"none\"}}");
        ((EditText) bind.findViewById(R.id.phone_input)).setText("1380000000");
        bind.findViewById(R.id.countdown).performClick();
        assertEquals("检查手机号", ShadowToast.getTextOfLatestToast());
        // Only requests carrying this number are checked, so other recorded SMS sends do not
        // affect the assertion.
        assertTrue(server.requests("/api/passport/app/sendVerifyCode").stream().noneMatch(r -> "1380000000".equals(r.param("phoneNumber"))));
        // A wrong SMS code is refused by the server, whose message the page shows.
        Activity phoneLogin = open(login, "/mid/phone/login", null);
        WeChatLoginTest.enterPhone(phoneLogin, "13900000031", false);
        // The toast text is the stub server's reply message, not a local check.
        Harness.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // An empty invite code is not sent.
        int asked = server.requests("/api/passport/app/getInviteUser").size();
        Activity invitation = open(login, "/mid/invite/code", "{\"data\":{\"sessionToken\":\"none\"}}");
        // Confirming with the field left empty must stop at the toast, without a request.
        invitation.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests("/api/passport/app/getInviteUser").size());
    }
}
