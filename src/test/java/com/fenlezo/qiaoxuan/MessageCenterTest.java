/*
 * Drives the message centre reached from the home title bar, against the messages the stub server
 * holds. openCentre logs in with a phone number of its own for each test, waits for the badge to
 * read 6, taps the title-bar button, follows to the new activity and waits for three group rows.
 * The helpers read a row as its visible texts joined by newlines, tap a row, or long-press a row
 * and confirm the dialog. After each test, settle idles until the server stops receiving requests.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.activity.CommonWebViewActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageCenterTest {

    private Activity home;

    /** Lets this test's last loads finish while its user is still logged in: the next test starts logged out. */
    @After
    public void settle() throws Exception {
        // Starting at -1 makes the loop run at least once. Each pass idles 50 times, each time for
        // 20 ms of app time and 10 ms of real time, and the loop stops only when a whole pass adds
        // no request to server.received.
        int seen = -1;
        while (seen != Harness.server().received.size()) {
            seen = Harness.server().received.size();
            for (int i = 0; i < 50; i++) {
                Harness.idle();
                Thread.sleep(10);
            }
        }
    }

    /** A new user logs in and taps the message button of the home title bar once the badge shows. */
    private ListView openCentre(String phone) throws Exception {
        // Kept in a field so that badge() reads this login's home activity.
        home = PhoneLoginTest.loginByPhone(phone);
        // A new user of the stub server has six unread messages across the three groups.
        Harness.idleUntil(() -> "6".equals(badge()));
        home.findViewById(R.id.right_first_image_in_base_title_bar).performClick();
        ListView list = Harness.follow(home).findViewById(R.id.msg_center_list);
        Harness.idleUntil(() -> list.getChildCount() == 3);
        return list;
    }

    private String badge() {
        TextView badge = home.findViewById(R.id.tv_message_num);
        // A missing or hidden badge reads as "", so idleUntil keeps polling instead of failing on
        // null.
        return badge == null || badge.getVisibility() != View.VISIBLE ? "" : badge.getText().toString();
    }

    /** The texts a row shows, one a line. */
    private static String shown(View view) {
        // Only this view's own visibility is checked; a hidden view contributes nothing, and
        // neither does anything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof test in the loop condition makes a view that is neither a TextView nor a
        // group yield "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void tap(ListView list, int position) {
        // Passes the row's position as both its position and its id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void longPressAndConfirm(ListView list, int position) {
        // Calls the long-click listener directly on the row shown at that position. The
        // confirmation is whatever dialog Robolectric saw shown last.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void readingAGroupFromTheHomeTitleBarLowersTheBadge() throws Exception {
        ListView list = openCentre("13800000021");
        // The replaceAll drops every line that starts with four digits and a dash, so the time
        // line is not compared. What remains is the unread count, the group name and the latest
        // message.
        assertEquals("2\n订单消息\n你有一笔新佣金\n", shown(list.getChildAt(1)).replaceAll("\\d{4}-.*\n", ""));
        tap(list, 1);
        // Tapping a group replaces the three group rows with that group's two messages.
        Harness.idleUntil(() -> list.getChildCount() == 2);
        assertTrue(shown(list.getChildAt(0)).contains("你有一笔新佣金\n已付款\n纯棉四件套\n¥129.00"));
        assertTrue(shown(list.getChildAt(1)).contains("订单已发货"));
        // Reading the group's two messages lowers the badge from 6 to 4.
        Harness.idleUntil(() -> "4".equals(badge()));
    }

    @Test
    public void tappingAMessageOpensItsPage() throws Exception {
        ListView list = openCentre("13800000022");
        tap(list, 0);
        // After group 0 opens, its second message row must be the wallet reminder before it is
        // tapped.
        Harness.idleUntil(() -> list.getChildCount() == 2 && shown(list.getChildAt(1)).contains("钱包密码提醒"));
        tap(list, 1);
        // The list's context is the message centre activity, so the page it opens is that
        // activity's next started intent.
        Intent page = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL joins the server base with the message's "/#/wallet" route.
        assertEquals(Harness.server().baseUrl() + "/#/wallet", page.getStringExtra("intent_key_h5_fragment_url"));
    }

    @Test
    public void deletingAGroupAndAMessage() throws Exception {
        StubServer server = Harness.server();
        ListView list = openCentre("13800000023");
        // Long-pressing the third group and confirming deletes the whole group.
        longPressAndConfirm(list, 2);
        Harness.idleUntil(() -> list.getChildCount() == 2);
        assertFalse(shown(list).contains("优惠活动"));
        Harness.idleUntil(() -> "4".equals(badge()));
        tap(list, 0);
        Harness.idleUntil(() -> list.getChildCount() == 2 && shown(list.getChildAt(1)).contains("钱包密码提醒"));
        // Deletes the second message of the opened group, leaving one row. The last request on the
        // delete path carries id 101.
        longPressAndConfirm(list, 1);
        Harness.idleUntil(() -> list.getChildCount() == 1);
        List<StubServer.Request> deletes = server.requests("/msgcenter/group/del/v1");
        assertEquals("101", deletes.get(deletes.size() - 1).param("id"));
    }
}
