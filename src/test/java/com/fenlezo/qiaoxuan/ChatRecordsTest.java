/*
 * Tests the chat records page, its service picker and the after-sale entry. A history message is
 * seeded in the stub backend and an agent for group 72 is brought online before the records page
 * opens for a logged-in user. With no agent assigned, the bottom button leads to the picker.
 * Choosing its second question should make the entrance start a plain chat with that group's
 * agent.
 */
package com.fenlezo.qiaoxuan;

import static com.fenlezo.qiaoxuan.ChatSideScreensTest.AGENT;
import static com.fenlezo.qiaoxuan.ChatSideScreensTest.list;
import static com.fenlezo.qiaoxuan.ChatSideScreensTest.open;
import static com.fenlezo.qiaoxuan.ChatSideScreensTest.row;
import static com.fenlezo.qiaoxuan.ChatSideScreensTest.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenlezo.qiaoxuan.im.activitys.IMChatRecordsActivity;
import com.fenlezo.qiaoxuan.im.activitys.IMSelectServiceActivity;
import com.fenlezo.qiaoxuan.im.activitys.IMServiceInitActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import server.StubServer;
import unnamed.ImNavigator;

/** The chat records page, its service picker and the after-sale entry, against the stub and Prosody. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatRecordsTest {
    private final CustomerServiceTest service = new CustomerServiceTest();

    @After
    public void offline() {
        ChatSideScreensTest.end(service);
    }

    @Test
    public void theRecordsShowTheHistoryAndAQuestionOfThePickerOpensItsGroupsChat() throws Exception {
        StubServer server = Harness.server();
        // Brings group 72's agent online, so that the entrance can assign it later.
        service.client("3_servicer0072", "agent-0072");
        String me = "1_100001@" + CustomerServiceTest.DOMAIN;
        // A message from AGENT to this user, dated a minute ago, which the records list must show.
        server.backend.imService.addMessage("r1", "1", AGENT, me, "您好，巧选客服小美为您服务", System.currentTimeMillis() - 60000);
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        ImNavigator.startRecordsActivity(home, "qiaoxuan://m.qiaoxuan.com/mid/account/mcenter", false);
        IMChatRecordsActivity records = open(home, IMChatRecordsActivity.class);
        Harness.idleUntil(() -> shows(list(records.findViewById(R.id.main_lin)), "您好，巧选客服小美为您服务"));
        // no agent yet: the button asks which service
        records.findViewById(R.id.bottom_lin).performClick();
        IMSelectServiceActivity picker = open(records, IMSelectServiceActivity.class);
        ListView questions = picker.findViewById(R.id.list_question);
        // Waits for the picker's two questions, which come from the server.
        Harness.idleUntil(() -> questions.getAdapter().getCount() == 2);
        assertEquals("售前咨询|", row(questions, 0));
        // Clicks the second row's view directly, as built by the adapter.
        questions.getAdapter().getView(1, null, questions).performClick();
        // 售后服务 is group 72: the entrance gets its agent and opens a plain chat
        IMServiceInitActivity entrance = open(picker, IMServiceInitActivity.class);
        Intent[] chat = new Intent[1];
        Harness.idleUntil(() -> (chat[0] = shadowOf(entrance).getNextStartedActivity()) != null);
        assertEquals("com.fenlezo.qiaoxuan.im.service.chat", chat[0].getAction());
        // The chosen question maps to group 72, so the chat goes to that group's agent with
        // groupId "72".
        assertEquals("3_servicer0072@" + CustomerServiceTest.DOMAIN, chat[0].getStringExtra("jid"));
        assertEquals("72", chat[0].getStringExtra("groupId"));
    }
}
