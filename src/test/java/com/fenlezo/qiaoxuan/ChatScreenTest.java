/*
 * Drives the customer-service chat screen against a Smack client acting as the agent. chat() logs
 * in through the CustomerServiceTest helper, builds the chat activity from the returned intent and
 * waits until its input bar and list exist. rows() and texts() read the chat list's adapter,
 * inflating each row to pick out sent or received bubbles. The first test sends a text and an
 * emoji with the keyboard shown. It expects one typing notice, both bodies at the agent, a server
 * ack in the local database and both rows marked sent. The second test has the agent send two
 * timed messages and checks they show in order.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.im.activitys.IMServiceChatActivity;
import com.fenlezo.qiaoxuan.im.config.IMConstant;
import com.fenlezo.qiaoxuan.im.db.dao.DBInterface;
import com.fenlezo.qiaoxuan.im.db.entity.MsgStatus;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The chat screen 联系客服 opens for an online agent (a Smack client here): sending and receiving. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatScreenTest {
    /**
     * Supplies login, agent clients and teardown; offline() runs after each test.
     */
    private final CustomerServiceTest service = new CustomerServiceTest();

    @After
    public void offline() {
        service.offline();
    }

    /** Phone login, user centre, 联系客服: the chat intent opened as Android would, once it shows its input. */
    Activity chat() throws Exception {
        Intent intent = service.contactService("13800000001");
        Activity chat = Robolectric.buildActivity(IMServiceChatActivity.class, intent).setup().get();
        Harness.idleUntil(() -> chat.findViewById(R.id.bottom_lin).isShown() && rows(chat) != null);
        return chat;
    }

    /** The chat list's rows, or null before the list is there. */
    static ListAdapter rows(Activity chat) {
        ListView list = ChatSideScreensTest.list(chat.getWindow().getDecorView());
        // Returns null while the list is not yet in the view tree, so it can serve as a wait
        // condition.
        return list == null ? null : list.getAdapter();
    }

    /** The texts of the rows the list shows, of one bubble kind (sent or received), in order. */
    static List<String> texts(Activity chat, int bubble) {
        ListAdapter rows = rows(chat);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // A fresh row is inflated for each position. Rows of the other bubble kind have no
            // such view and are skipped.
            TextView text = rows.getView(i, null, new ListView(chat)).findViewById(bubble);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Robolectric's keyboard is never active; here it is while shown. */
    @Implements(InputMethodManager.class)
    public static class ShownKeyboard extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            // The manager reports itself active exactly while the soft keyboard is shown, which
            // lets the chat send its typing notice.
            return isSoftInputVisible();
        }
    }

    @Test
    @Config(shadows = ShownKeyboard.class)
    public void aTextAndAnEmojiReachTheAgentAckedAndReceipted() throws Exception {
        XMPPTCPConnection agent = service.client("3_servicer0001", "agent-0001");
        // The agent receipts every message automatically, so the sent rows can reach SendingOK.
        DeliveryReceiptManager.getInstanceFor(agent).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        List<Message> got = new CopyOnWriteArrayList<>();
        List<String> subjects = new CopyOnWriteArrayList<>();
        // Messages with a subject are notices such as "writing"; only subjectless ones count as
        // chat messages.
        ChatManager.getInstanceFor(agent).addIncomingListener((from, message, c) -> {
            if (message.getSubject() == null) {
                got.add(message);
            } else {
                subjects.add(message.getSubject());
            }
        });
        Activity chat = chat();
        // typing with the keyboard up sends the typing notice (subject "writing") first
        EditText input = chat.findViewById(R.id.edit_t);
        ((InputMethodManager) chat.getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(input, 0);
        // each text reaches the agent before the next is typed (status rows are keyed by the millisecond); the
        // server's ack is looked for at once, as the row goes 5 s after the send
        boolean[] acked = new boolean[1];
        for (String text : new String[]{"你好", "[emo:smile]"}) {
            int before = got.size();
            ((EditText) chat.findViewById(R.id.edit_t)).setText(text);
            chat.findViewById(R.id.send_button).performClick();
            Harness.idleUntil(() -> {
                // Reads the id of the req element in the first received message's XML. The dot
                // before the capture stands for the opening quote.
                Matcher req = Pattern.compile("<req [^>]*id=.(\\w+)").matcher(got.isEmpty() ? "" : got.get(0).toXML().toString());
                MsgStatus status = req.find() ? DBInterface.instance().queryStatusByAckId(req.group(1)) : null;
                // OR-ing keeps the ack once seen, because the status row is removed 5 s after the
                // send. The same flag also carries over into the second text's wait.
                acked[0] |= status != null && status.getStatus() == IMConstant.MsgStatus.ACK_SUCCESS.ordinal();
                // Each text's wait also needs one more message at the agent than before it was
                // sent.
                return acked[0] && got.size() > before;
            });
        }
        // Exactly one typing notice is expected across both sends.
        assertEquals(List.of("writing"), subjects);
        assertEquals("你好", got.get(0).getBody());
        assertEquals("[emo:smile]", got.get(1).getBody());
        String xml = got.get(0).toXML().toString();
        assertTrue(xml, xml.contains("<version ") && xml.contains("<network "));
        Harness.idleUntil(() -> {
            List<Integer> sent = new ArrayList<>();
            ListAdapter rows = rows(chat);
            for (int i = 0; i < rows.getCount(); i++) {
                if (rows.getItem(i) instanceof XMPPMessage && ((XMPPMessage) rows.getItem(i)).getSendMessage() != null) {
                    sent.add(((XMPPMessage) rows.getItem(i)).getSendingStatus());
                }
            }
            // Both sent rows in the adapter must reach SendingOK; received rows have no send
            // message and are left out.
            return sent.size() == 2 && sent.get(0) == XMPPMessage.SendingStatus_SendingOK && sent.get(1) == XMPPMessage.SendingStatus_SendingOK;
        });
        assertEquals("你好", texts(chat, R.id.tv_chat_item_right_send_message).get(0));
    }

    @Test
    public void theAgentsMessagesShowInOrder() throws Exception {
        XMPPTCPConnection agent = service.client("3_servicer0001", "agent-0001");
        Activity chat = chat();
        long now = System.currentTimeMillis();
        for (String text : new String[]{"您好，请问有什么可以帮您？", "订单已发货"}) {
            Message message = new Message(JidCreate.entityBareFrom("1_100001@" + CustomerServiceTest.DOMAIN), Message.Type.chat);
            message.setBody(text);
            // The time element holds now, then now plus one, so the two messages get distinct,
            // increasing timestamps.
            message.addExtension(StandardExtensionElement.builder("extension", "http://im.zhe800.com")
                    .addElement("time", String.valueOf(now++)).build());
            agent.sendStanza(message);
        }
        List<String> sent = List.of("您好，请问有什么可以帮您？", "订单已发货");
        Harness.idleUntil(() -> texts(chat, R.id.tv_chat_item_left_receive_message).containsAll(sent));
        // the agent's welcome (from its info) may come before or between them
        List<String> shown = texts(chat, R.id.tv_chat_item_left_receive_message);
        // Removing everything but the two sent texts, such as the welcome, leaves only their order
        // to compare.
        shown.retainAll(sent);
        assertEquals(sent, shown);
    }
}
