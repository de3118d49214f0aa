/*
 * Covers login through WeChat without the WeChat app installed. weChatGrants registers a one-off
 * code for a union id with the backend's passport and delivers a SendAuth response through the
 * SDK's MMessageActV2 channel, which opens WXEntryActivity. From there the tests follow the app: a
 * bound account goes home, a new account binds a phone and accepts the default inviter, a new
 * phone agrees to the contract and then binds WeChat, and a blocked account gets a toast and stays
 * logged out. enterPhone and acceptDefaultInviter are steps shared by these flows and by other
 * tests in the package.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.activity.MainActivity;
import com.fenlezo.qiaoxuan.common.login.act.InvitationCodeActivity;
import com.fenlezo.qiaoxuan.common.login.act.PhoneBindActivity;
import com.fenlezo.qiaoxuan.common.login.act.PhoneLoginWeXinVerifyActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WeChatLoginTest {

    /**
     * Plays WeChat (absent here) granting the login a screen asked for: the stub learns the code
     * as the WeChat account's, and the answer reaches WXEntryActivity through the SDK's channel.
     */
    static void weChatGrants(Activity waiting, String unionId) throws Exception {
        // nanoTime gives each grant a distinct code, so no two grants share a code.
        String code = "code-" + System.nanoTime();
        Harness.server().backend.passport.weChatCodes.put(code, unionId);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "test_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = waiting.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts the target package's entry activity with the bundle, and Harness.follow
        // picks up that started activity.
        MMessageActV2.send(waiting, args);
        assertEquals(WXEntryActivity.class, Harness.follow(waiting).getClass());
    }

    /** Fills the phone page: phone, the SMS code the stub "sent", then the button. */
    static void enterPhone(Activity page, String phone, boolean rightCode) throws Exception {
        StubServer server = Harness.server();
        ((EditText) page.findViewById(R.id.phone_input)).setText(phone);
        page.findViewById(R.id.countdown).performClick();
        // The test waits until the backend has stored a code for this phone and the countdown
        // button has turned disabled, which shows the code request went through.
        Harness.idleUntil(() -> server.backend.smsCodes.containsKey(phone) && !page.findViewById(R.id.countdown).isEnabled());
        // The first entry stored for the phone is used as the right code.
        String code = server.backend.smsCodes.get(phone)[0];
        ((EditText) page.findViewById(R.id.yz_code_input)).setText(rightCode ? code : "000000".equals(code) ? "111111" : "000000");
        page.findViewById(R.id.do_login_or_bind).performClick();
    }

    /** On the invitation page: confirm the prefilled code, see the inviter, accept; home opens. */
    static Activity acceptDefaultInviter(Activity invitation) throws Exception {
        assertEquals(InvitationCodeActivity.class, invitation.getClass());
        assertEquals("QX8888", ((EditText) invitation.findViewById(R.id.code_input)).getText().toString());
        invitation.findViewById(R.id.confirm_btn).performClick();
        // The inviter dialog appears only after the code is checked with the backend, so the test
        // waits for it to show.
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("巧选会员", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.his_nick_name)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        return Harness.follow(invitation);
    }

    @Test
    public void aBoundWeChatLogsInAndTheAppHearsOfIt() throws Exception {
        Activity login = Harness.launch();
        login.findViewById(R.id.login_with_wexin).performClick();
        weChatGrants(login, "wx-union-100002");
        // A union id that is already bound goes straight home, with the nickname of its backend
        // account.
        assertEquals(MainActivity.class, Harness.follow(login).getClass());
        assertEquals("微信会员", Tao800Application.getCurrentUser().getNickName());
        // LoginStateListener passed the login on to the chat's receiver.
        assertEquals("100002", Tao800Application.appConfig.userId);
    }

    @Test
    public void aNewWeChatBindsAPhoneThenNamesItsInviter() throws Exception {
        StubServer server = Harness.server();
        Activity login = Harness.launch();
        login.findViewById(R.id.login_with_wexin).performClick();
        weChatGrants(login, "wx-union-new-1");
        Activity bind = Harness.follow(login);
        assertEquals(PhoneBindActivity.class, bind.getClass());
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.title_text)).getText().toString());
        ((CheckBox) bind.findViewById(R.id.user_protocol_check)).setChecked(true);
        enterPhone(bind, "13900000011", true);
        Activity home = acceptDefaultInviter(Harness.follow(bind));
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("13900000011", Tao800Application.getCurrentUser().getPhoneNumber());
        // The new account records its inviter's id and the WeChat union id it was bound from.
        assertEquals("100001", server.backend.users.get("13900000011").get("parentId").getAsString());
        assertEquals("wx-union-new-1", server.backend.users.get("13900000011").get("unionId").getAsString());
    }

    @Test
    public void aNewPhoneBindsWeChatAfterAgreeingToTheContract() throws Exception {
        Activity verify = PhoneLoginTest.loginByPhone("13900000012");
        assertEquals(PhoneLoginWeXinVerifyActivity.class, verify.getClass());
        // The WeChat button stays disabled until the agreement box is checked.
        assertFalse(verify.findViewById(R.id.go_wei_xin).isEnabled());
        verify.findViewById(R.id.user_protocol_tv).performClick();
        Intent contract = shadowOf(verify).getNextStartedActivity();
        // The agreement link opens a web page whose URL ends with the contract route.
        assertTrue(contract.getStringExtra("intent_key_h5_fragment_url").endsWith("/#/contract"));
        ((CheckBox) verify.findViewById(R.id.user_protocol_check)).setChecked(true);
        assertTrue(verify.findViewById(R.id.go_wei_xin).isEnabled());
        verify.findViewById(R.id.go_wei_xin).performClick();
        weChatGrants(verify, "wx-union-new-2");
        assertEquals(MainActivity.class, acceptDefaultInviter(Harness.follow(verify)).getClass());
        assertEquals("13900000012", Tao800Application.getCurrentUser().getPhoneNumber());
    }

    @Test
    public void aBlockedAccountIsToldSoAndCanOnlyLeave() throws Exception {
        Activity login = Harness.launch();
        login.findViewById(R.id.login_with_wexin).performClick();
        weChatGrants(login, "wx-union-100003");
        // The refusal comes as a toast, and the wait ends on that exact text.
        Harness.idleUntil(() -> "你被屏蔽了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Tao800Application.isLoggedIn());
        // The login screen stays open after the refusal, and back then finishes it.
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
