/*
 * Checks the user centre tab of home after a phone login. It covers the account fields filled from
 * the backend, the invite code copied to the clipboard, the settings button opening
 * SettingActivity, and the account shown again after the tab has been left and reopened. text
 * reads a TextView by id, so each assertion compares the shown text.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.user.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserCenterTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theUserTabShowsTheAccountCopiesTheInviteCodeAndOpensSettings() throws Exception {
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        // The tab's views do not exist before the first visit and are filled by a later answer.
        // The test waits until the nickname view exists and has text and the wallet shows its
        // value.
        Harness.idleUntil(() -> home.findViewById(R.id.tv_nickname) != null && text(home, R.id.tv_nickname).length() > 0
                && "12.50元".equals(text(home, R.id.tv_wallet_value)));
        assertEquals("巧选会员", text(home, R.id.tv_nickname));
        assertEquals("APP会员", text(home, R.id.tv_vip_level));
        assertEquals("12.50元", text(home, R.id.tv_wallet_value));
        assertEquals("3张", text(home, R.id.tv_my_coupon_value));
        assertEquals("1", text(home, R.id.order_unpay_num));

        home.findViewById(R.id.tv_invitecode).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QX8888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        home.findViewById(R.id.right_second_image_in_base_title_bar).performClick();
        assertEquals(SettingActivity.class, Harness.follow(home).getClass());
    }

    @Test
    public void theUserTabShowsTheAccountAgainAfterItWasLeftTwice() throws Exception {
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        // Alternating 3 and 0 enters the user tab three times and leaves it twice, idling after
        // each click. The wallet value must show again at the end.
        for (int tab : new int[]{3, 0, 3, 0, 3}) {
            tabs.getTabWidget().getChildTabViewAt(tab).performClick();
            Harness.idle();
        }
        Harness.idleUntil(() -> "12.50元".equals(text(home, R.id.tv_wallet_value)));
    }
}
