/*
 * Checks the pre-sale entry with a deal. A Smack client logged in as an agent records the messages
 * it receives. The user's home screen starts the init action with a deal link, and the test
 * captures the chat intent the entrance then starts and checks its extras. It builds the chat
 * screen from that intent, waits for the product card's send control and taps it. The test ends
 * when the agent has received the deal's wap URL.
 */
package com.fenlezo.qiaoxuan;

import static com.fenlezo.qiaoxuan.ChatSideScreensTest.AGENT;
import static com.fenlezo.qiaoxuan.ChatSideScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlezo.qiaoxuan.im.activitys.IMServiceChatActivity;
import com.fenlezo.qiaoxuan.im.activitys.IMServiceInitActivity;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/** The pre-sale entry with a deal, and the chat it opens, against the stub and Prosody. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatPreSaleTest {
    private final CustomerServiceTest service = new CustomerServiceTest();

    @After
    public void offline() {
        ChatSideScreensTest.end(service);
    }

    @Test
    public void thePreSaleEntryOpensTheChatWithTheProductCardWhichSendsItsLink() throws Exception {
        // Smack calls the listener on its own threads while the test reads the list, hence a
        // copy-on-write list.
        List<Message> atAgent = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(service.client("3_servicer0001", "agent-0001")).addIncomingListener((from, message, c) -> atAgent.add(message));
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        // The link asks for type 0, category 0, deal 3000 and channel detail; the entrance turns
        // this into the chat intent checked below.
        home.startActivity(new Intent("com.fenlezo.qiaoxuan.im.service.init",
                Uri.parse("qiaoxuan://m.qiaoxuan.com/mid/im/open/service?type=0&category=0&deal_id=3000&channel=detail")));
        IMServiceInitActivity entrance = open(home, IMServiceInitActivity.class);
        Intent[] chat = new Intent[1];
        // The one-element array lets the lambda hand the captured intent out, and the loop stops
        // at the first started activity.
        Harness.idleUntil(() -> (chat[0] = shadowOf(entrance).getNextStartedActivity()) != null);
        assertEquals("com.fenlezo.qiaoxuan.im.service.chat", chat[0].getAction());
        assertEquals(AGENT, chat[0].getStringExtra("jid"));
        // The default of 4 makes a missing extra fail, since the expected value is 1.
        assertEquals(1, chat[0].getIntExtra("extra_chatfor", 4));
        SaleBeforeDealInfo deal = (SaleBeforeDealInfo) chat[0].getSerializableExtra("extra_deal_salebefore");
        assertEquals("纯棉短袖T恤", deal.getShort_title());
        assertEquals("3000", deal.getId());
        // the chat shows the product's card; its send button sends the product's link
        ActivityController<IMServiceChatActivity> controller = Robolectric.buildActivity(IMServiceChatActivity.class, chat[0]).create();
        Activity screen = ChatSideScreensTest.resumed(controller);
        controller.visible();
        View[] send = new View[1];
        // The send control is captured during the wait, once the input bar is shown and the
        // product title is in the list.
        Harness.idleUntil(() -> screen.findViewById(R.id.bottom_lin).isShown() && ChatTest.texts(screen).contains("纯棉短袖T恤") && (send[0] = ChatTest.shownInRows(screen, R.id.tv_sendlink)) != null);
        send[0].performClick();
        // Passes only when a message body equals the deal's wap URL exactly.
        Harness.idleUntil(() -> atAgent.stream().anyMatch(m -> deal.getWap_url().equals(m.getBody())));
    }
}
