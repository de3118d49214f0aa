package com.fenlezo.qiaoxuan;

import static com.fenlezo.qiaoxuan.ChatSideScreensTest.AGENT;
import static com.fenlezo.qiaoxuan.ChatSideScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenlezo.qiaoxuan.im.activitys.IMServiceInitActivity;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/** The pre-sale entry with a deal, against the stub and Prosody. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatPreSaleTest {
    private final CustomerServiceTest service = new CustomerServiceTest();

    @After
    public void offline() {
        ChatSideScreensTest.end(service);
    }

    @Test
    public void thePreSaleEntryOpensTheChatWithTheProductCard() throws Exception {
        service.client("3_servicer0001", "agent-0001");
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        home.startActivity(new Intent("com.fenlezo.qiaoxuan.im.service.init",
                Uri.parse("qiaoxuan://m.qiaoxuan.com/mid/im/open/service?type=0&category=0&deal_id=3000&channel=detail")));
        IMServiceInitActivity entrance = open(home, IMServiceInitActivity.class);
        Intent[] chat = new Intent[1];
        Harness.idleUntil(() -> (chat[0] = shadowOf(entrance).getNextStartedActivity()) != null);
        assertEquals("com.fenlezo.qiaoxuan.im.service.chat", chat[0].getAction());
        assertEquals(AGENT, chat[0].getStringExtra("jid"));
        assertEquals(1, chat[0].getIntExtra("extra_chatfor", 4));
        SaleBeforeDealInfo deal = (SaleBeforeDealInfo) chat[0].getSerializableExtra("extra_deal_salebefore");
        assertEquals("纯棉短袖T恤", deal.getShort_title());
        assertEquals("3000", deal.getId());
    }
}
