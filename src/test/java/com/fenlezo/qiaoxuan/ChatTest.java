/*
 * Exercises the customer-service chat screen end to end: each test logs in by phone, opens the
 * chat through the contact-service route with an agent logged in as a second Smack client, then
 * acts on the screen and checks what reaches the agent or the stub backend. An incoming listener
 * collects the agent's messages into a copy-on-write list, and fromAgent sends stanzas the other
 * way. Static helpers turn the chat list's adapter into plain texts or find views, building each
 * row fresh with getView. Teardown destroys the screen before logging out, and the one test that
 * swaps RxJava's computation scheduler restores it and the ack provider in a finally block.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.im.activitys.IMServiceChatActivity;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import unnamed.MessageSendErrorDialog;
import unnamed.XmppManager;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Ack;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The chat screen with an online agent (another XMPP client at the local Prosody): images, orders, history, the agent's subjects. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTest {
    /**
     * Path prefix of the IM backend's endpoints on the stub server, used to look up recorded
     * requests.
     */
    static final String BASE = "/im_uniform_usercenter_web/qiaoxuan/";
    /**
     * The JID the phone login's chat account uses; the agent addresses its messages here.
     */
    static final String USER = "1_100001@" + CustomerServiceTest.DOMAIN;
    private final CustomerServiceTest service = new CustomerServiceTest();
    /**
     * The Smack listener may add messages while the test thread streams over the list;
     * copy-on-write iteration never throws ConcurrentModificationException.
     */
    private final List<Message> atAgent = new CopyOnWriteArrayList<>();
    private XMPPTCPConnection agent;
    /**
     * Kept so teardown can destroy the screen and so the transfer test can swap in the chat it
     * opens next.
     */
    private ActivityController<IMServiceChatActivity> screen;

    @After
    public void offline() {
        // Screen is null when chat() failed before building it; the isDestroyed check skips a
        // screen a test already destroyed.
        if (screen != null && !screen.get().isDestroyed()) {
            // the screen goes as Android ends it (else, still listening, it reacts to the logout)
            screen.pause().stop().destroy();
        }
        service.offline();
    }

    /** Phone login, 联系客服, agent 3_servicer0001 online: the chat screen as Android opens it, once it shows its input. */
    IMServiceChatActivity chat() throws Exception {
        // The agent logs in before the contact flow so allocation finds it online and the route
        // leads to the chat rather than the wait page.
        agent = service.client("3_servicer0001", "agent-0001");
        // Registered before anything is sent, so no message to the agent is missed.
        ChatManager.getInstanceFor(agent).addIncomingListener((from, message, c) -> atAgent.add(message));
        Intent intent = service.contactService("13800000001");
        assertEquals("com.fenlezo.qiaoxuan.im.service.chat", intent.getAction());
        // setup runs the whole create, start, resume and visible sequence; the wait that follows
        // lasts until the input bar is shown.
        screen = Robolectric.buildActivity(IMServiceChatActivity.class, intent).setup();
        IMServiceChatActivity chat = screen.get();
        Harness.idleUntil(() -> chat.findViewById(R.id.bottom_lin).isShown());
        return chat;
    }

    /** The agent sends a message with a subject (null for none). */
    void fromAgent(String subject, String body) throws Exception {
        // Addressed to the user's bare JID; a null subject leaves the stanza without one.
        Message message = new Message(JidCreate.entityBareFrom(USER), Message.Type.chat);
        message.setSubject(subject);
        message.setBody(body);
        ChatManager.getInstanceFor(agent).chatWith(JidCreate.entityBareFrom(USER)).send(message);
    }

    Message atAgent(String subject) throws Exception {
        Message[] found = new Message[1];
        // The assignment inside the match is always non-null, so it only stores the message; the
        // first message in arrival order with that subject is returned.
        Harness.idleUntil(() -> atAgent.stream().anyMatch(m -> subject.equals(m.getSubject()) && (found[0] = m) != null));
        return found[0];
    }

    /** The texts the chat list's rows show, in order. */
    static List<String> texts(Activity chat) {
        ListAdapter rows = ChatScreenTest.rows(chat);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built with a new ListView as parent so the adapter can inflate it with
            // list layout params.
            collect(rows.getView(i, null, new ListView(chat)), texts);
        }
        return texts;
    }

    /** The text view of the row that shows text starting so, or null. */
    static TextView row(Activity chat, String start) {
        // Rows in adapter order, each searched breadth-first; unlike collect, visibility is not
        // checked here.
        ListAdapter rows = ChatScreenTest.rows(chat);
        for (int i = 0; i < rows.getCount(); i++) {
            List<View> views = new ArrayList<>();
            views.add(rows.getView(i, null, new ListView(chat)));
            for (int k = 0; k < views.size(); k++) {
                View view = views.get(k);
                if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
                    return (TextView) view;
                }
                for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return null;
    }

    static void collect(View view, List<String> texts) {
        // Only the TextView's own visibility is checked, so a visible text under a hidden parent
        // is still collected; empty texts are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void anAlbumImageIsPreviewedUploadedAndReachesTheAgent() throws Exception {
        IMServiceChatActivity chat = chat();
        // Granted before the clicks, so the screen already holds the permission when it starts the
        // album pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        chat.findViewById(R.id.send_image_button).performClick();
        chat.findViewById(R.id.im_send_image_loc).performClick();
        // The same intent is handed back to receiveResult, which routes the result to the request
        // that started it.
        Intent album = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40 by 30 bitmap written as a PNG; the asserted image URL ends in .jpg whatever the
            // picked format.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The preview dialog's confirm button starts the upload and the send.
        ShadowDialog.getLatestDialog().findViewById(R.id.wish_dialog_confirm_btn).performClick();
        Harness.idleUntil(() -> atAgent.stream().anyMatch(m -> m.getBody().startsWith("[img:")));
        String body = atAgent.stream().filter(m -> m.getBody().startsWith("[img:")).findFirst().get().getBody();
        // The body must be an [img:...] tag holding an HTTPS URL under file-service/im/image.
        assertTrue(body, body.matches("\\[img:https://.*/file-service/im/image/im-\\d+-\\d+\\.jpg]"));
        // Exactly one upload reaches the stub, at the path with the double slash as the app asks
        // for it.
        assertEquals(1, Harness.server().requests("/file-service//im/upload/uploadImage").size());
        // tapping the sent image opens the image viewer
        shownInRows(chat, R.id.fry_chat_item_send_file).performClick();
        assertEquals("com.fenlezo.qiaoxuan.im.image.scan", shadowOf(chat).getNextStartedActivity().getAction());
    }

    @Test
    public void aCameraPictureComesThroughTheFileProviderToThePreview() throws Exception {
        IMServiceChatActivity chat = chat();
        // Both permissions are granted, as the camera path needs the camera and the file it
        // writes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Without a resolver for the capture intent, the package manager would find no camera app
        // to start.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(capture, camera);
        // External storage reports 1000 blocks with 500 free and 500 available, so any free-space
        // check on it sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        chat.findViewById(R.id.send_image_button).performClick();
        chat.findViewById(R.id.im_send_image_cam).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenlezo.qiaoxuan.im.fileprovider", output.getAuthority());
        // the camera app writes its picture where the provider's Uri points (Pictures/ under external storage)
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Pictures/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data: the picture comes back only through the file behind the output Uri.
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, null);
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTextThatFailedIsResentFromTheSendErrorDialog() throws Exception {
        IMServiceChatActivity chat = chat();
        // the link drops (its socket closes)
        java.lang.reflect.Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((java.net.Socket) socket.get(XmppManager.getInstance().getConnection())).close();
        Harness.idleUntil(() -> !XmppManager.getInstance().isConnected());
        ((EditText) chat.findViewById(R.id.edit_t)).setText("断线时发的");
        chat.findViewById(R.id.send_button).performClick();
        // the row shows its failure; the session comes back by itself
        View[] failed = new View[1];
        // Waits for both the row's failure mark and the reconnection, so the resend goes over a
        // live session.
        Harness.idleUntil(() -> (failed[0] = shownInRows(chat, R.id.tv_chat_item_send_fail)) != null && XmppManager.getInstance().isConnected());
        failed[0].performClick();
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageSendErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's OK button resends the failed text; the wait after it lasts until the agent
        // has it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_send_error_ok).performClick();
        Harness.idleUntil(() -> atAgent.stream().anyMatch(m -> "断线时发的".equals(m.getBody())));
    }

    /** The first chat row's view of that id that is shown, or null. */
    static View shownInRows(Activity chat, int id) {
        // Rows in adapter order; the first whose view of that id is itself VISIBLE wins.
        ListAdapter rows = ChatScreenTest.rows(chat);
        for (int i = 0; i < rows.getCount(); i++) {
            View view = rows.getView(i, null, new ListView(chat)).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void anOrderPickedFromMyOrdersReachesTheAgent() throws Exception {
        IMServiceChatActivity chat = chat();
        // Opens the order picker, whose rows live in a RecyclerView inside a child fragment.
        chat.findViewById(R.id.image_my_order).performClick();
        View[] order = new View[1];
        Harness.idleUntil(() -> {
            // Searches every child fragment of every top-level fragment; the null check on order
            // keeps the first row that has an order id.
            for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    RecyclerView list = child.getView() == null ? null : child.getView().findViewById(R.id.recyclerView);
                    for (int i = 0; list != null && i < list.getChildCount(); i++) {
                        TextView id = list.getChildAt(i).findViewById(R.id.tv_order_id);
                        if (id != null && order[0] == null) {
                            order[0] = list.getChildAt(i);
                        }
                    }
                }
            }
            return order[0] != null;
        });
        order[0].performClick();
        // The picked row's order id must reach the agent as the body of a message with the
        // OrderInfo subject.
        assertEquals(((TextView) order[0].findViewById(R.id.tv_order_id)).getText(), atAgent("OrderInfo").getBody());
    }

    @Test
    public void aReceivedOrderShowsItsCard() throws Exception {
        IMServiceChatActivity chat = chat();
        // The order number in the body makes the screen fetch the order's detail from the stub,
        // whose product title the card then shows.
        fromAgent("OrderInfo", "订单号：QX2612010001");
        // the card: the order's product from the stub's order/detail
        Harness.idleUntil(() -> texts(chat).stream().anyMatch(t -> t.contains("QX2612010001"))
                && texts(chat).stream().anyMatch(t -> t.contains("纯棉短袖T恤")));
    }

    @Test
    public void historyPagesInOrderByPullingDown() throws Exception {
        server.ImService im = Harness.server().backend.imService;
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 25; i++) {
            // Message i is stamped (30 - i) minutes ago: the first 29 minutes ago, the
            // twenty-fifth 5 minutes ago, so time rises with i.
            im.addMessage("h" + i, "1", "3_servicer0001@" + CustomerServiceTest.DOMAIN, USER, "旧消息" + i, now - (30 - i) * 60000L);
        }
        IMServiceChatActivity chat = chat();
        // the first page: the newest 20, the last 10 also merged by the session's sync (each shown once)
        Harness.idleUntil(() -> texts(chat).contains("旧消息6"));
        // The newest 20 are messages 6 to 25, so message 5 must not be on the first page.
        assertTrue(texts(chat).toString(), !texts(chat).contains("旧消息5"));
        // a pull at the list's top loads the older ones above; a row coming in later scrolls the list to its
        // end (transcript mode), so the user pulls again after a while if nothing came
        ListView list = ChatSideScreensTest.list(chat.findViewById(R.id.pull_list_view_im));
        int[] waited = {0};
        Harness.idleUntil(() -> {
            // A pull is replayed on every hundredth poll (0, 100, 200 and so on); the polls
            // between only wait.
            if (waited[0]++ % 100 == 0) {
                // Jumps to the top and idles the main looper so the list is laid out there before
                // the drag.
                list.setSelection(0);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                View pull = (View) list.getParent();
                long t = android.os.SystemClock.uptimeMillis();
                // Down at y 10, moves to 200 and 400, up at 400, all at x 50: a 390-pixel drag
                // down.
                for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
                    pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
                }
            }
            // Done once the oldest message and the end-of-history text are both shown.
            return texts(chat).contains("旧消息1") && texts(chat).contains("没有更多消息了");
        });
        List<String> rows = texts(chat);
        for (int i = 1; i <= 25; i++) {
            // Every message appears exactly once, and each after the one before it.
            assertEquals(rows.toString(), 1, rows.stream().filter(("旧消息" + i)::equals).count());
            assertTrue(rows.toString(), i == 1 || rows.indexOf("旧消息" + (i - 1)) < rows.indexOf("旧消息" + i));
        }
    }

    @Test
    public void aLongPressedMessageIsCopiedFromItsPopup() throws Exception {
        IMServiceChatActivity chat = chat();
        fromAgent(null, "单号 QX2612010001");
        TextView[] shown = new TextView[1];
        Harness.idleUntil(() -> (shown[0] = row(chat, "单号 QX2612010001")) != null);
        shown[0].performLongClick();
        // The long press shows a popup whose content view performs the copy when clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the message's exact text.
        assertEquals("单号 QX2612010001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theAgentEndsTheServiceAndInputCloses() throws Exception {
        IMServiceChatActivity chat = chat();
        fromAgent("endService", "本次服务已结束");
        // An endService subject disables the send button and adds the closing text as a row.
        Harness.idleUntil(() -> !chat.findViewById(R.id.send_button).isEnabled());
        assertTrue(texts(chat).toString(), texts(chat).stream().anyMatch(t -> t.startsWith("亲，客服小妹已经结束本次服务")));
    }

    @Test
    public void askcommentInvitesToTheRatingWhichReachesTheServer() throws Exception {
        IMServiceChatActivity chat = chat();
        fromAgent("askcomment", "请评价");
        TextView[] invite = new TextView[1];
        Harness.idleUntil(() -> (invite[0] = row(chat, "邀请您对我的服务进行")) != null);
        Spanned text = (Spanned) invite[0].getText();
        // The link is a ClickableSpan in the row's text; it is invoked directly, as a click on the
        // TextView does not reach its spans.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(invite[0]);
        Harness.idleUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("ServiceAppraiseDialogFragment") != null);
        View rating = ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("ServiceAppraiseDialogFragment")).getDialog().findViewById(R.id.rb_good);
        rating.performClick();
        rating.getRootView().findViewById(R.id.btn_commit).performClick();
        List<Map<String, String>> comments = Harness.server().backend.imService.comments;
        Harness.idleUntil(() -> !comments.isEmpty());
        // The stub records the rating form: the good rating is sent as "2", with the serving
        // agent's JID.
        assertEquals("2", comments.get(0).get("comments"));
        assertEquals("3_servicer0001@" + CustomerServiceTest.DOMAIN, comments.get(0).get("userjid2"));
    }

    @Test
    public void shiftKfTransfersToTheNewAgentWhoIsTold() throws Exception {
        IMServiceChatActivity chat = chat();
        XMPPTCPConnection second = service.client("3_servicer0072", "agent-0072");
        List<Message> atSecond = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(second).addIncomingListener((from, message, c) -> atSecond.add(message));
        Message shift = new Message(JidCreate.entityBareFrom(USER), Message.Type.chat);
        shift.setSubject("shiftKf");
        shift.setBody("转接");
        // The extension names the new agent's JID, group and nickname and the old group.
        shift.addExtension(StandardExtensionElement.builder("extension", "http://im.zhe800.com")
                .addElement("newjid", "3_servicer0072@" + CustomerServiceTest.DOMAIN).addElement("newgroupid", "72")
                .addElement("oldgroupid", "1").addElement("newnickname", "小美").build());
        ChatManager.getInstanceFor(agent).chatWith(JidCreate.entityBareFrom(USER)).send(shift);
        Intent[] next = new Intent[1];
        Harness.idleUntil(() -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals("3_servicer0072@" + CustomerServiceTest.DOMAIN, next[0].getStringExtra("jid"));
        // The screen starts a chat with the new agent and asks the backend to move the serving
        // relation once.
        assertEquals(1, Harness.server().requests(BASE + "im/shift/shiftserverelation").size());
        // The old screen is destroyed before the new chat is built, so only one chat screen is
        // listening.
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(IMServiceChatActivity.class, next[0]).setup();
        // The new chat tells the new agent it was transferred with a forwardKf message.
        Harness.idleUntil(() -> atSecond.stream().anyMatch(m -> "forwardKf".equals(m.getSubject())));
    }

    @Test
    public void leavingSendsTheExitNotice() throws Exception {
        IMServiceChatActivity chat = chat();
        // Finishing, then pausing and stopping, is enough for the exit notice with the subject
        // back to reach the agent.
        chat.finish();
        screen.pause().stop();
        assertEquals("用户已将客户端切换至后台工作，可视具体接入情况进行处理。", atAgent("back").getBody());
    }

    @Test
    public void aMessageNotAckedWithinFiveSecondsIsSentOnceMore() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Set before chat() so the screen's timers use the TestScheduler; its time moves only when
        // the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            IMServiceChatActivity chat = chat();
            // the server's acks are not read from here on: as if it sent none
            ProviderManager.removeIQProvider(Ack.ELEMENT_NAME, Ack.NAMESPACE);
            // an empty text is not sent: the first text the agent gets is the next one
            ((EditText) chat.findViewById(R.id.edit_t)).setText("   ");
            chat.findViewById(R.id.send_button).performClick();
            ((EditText) chat.findViewById(R.id.edit_t)).setText("在吗");
            chat.findViewById(R.id.send_button).performClick();
            // Only subjectless texts count, so the blank text must not have been sent at all.
            Harness.idleUntil(() -> texts().size() == 1);
            assertTrue(texts().get(0).getBody().startsWith("在吗"));
            // the 5 s wait starts once the send has returned, which may be after the agent has the text
            Harness.idleUntil(() -> {
                // Each poll advances five seconds of virtual time until the agent has a second
                // copy.
                clock.advanceTimeBy(5, TimeUnit.SECONDS);
                return texts().size() == 2;
            });
            // Both copies carry the same stanza id, so it is the first message sent again, not a
            // new one.
            assertEquals(texts().get(0).getStanzaId(), texts().get(1).getStanzaId());
        } finally {
            // Restored in finally so later tests get the real schedulers and read acks again.
            RxJavaPlugins.reset();
            ProviderManager.addIQProvider(Ack.ELEMENT_NAME, Ack.NAMESPACE, new Ack.Provider());
        }
    }

    private List<Message> texts() {
        List<Message> texts = new ArrayList<>();
        for (Message message : atAgent) {
            // Notices and other messages carrying a subject, such as back, are left out, as are
            // bodiless stanzas.
            if (message.getSubject() == null && message.getBody() != null) {
                texts.add(message);
            }
        }
        return texts;
    }

    @Test
    public void receivedMessagesAreTypedBySubjectThenBody() {
        // Each case is subject, body and expected type: the subject decides first, and with none
        // the body's form does, so two image tags get the same type as plain text.
        String[][] cases = {
            {null, "[img:https://x/a.jpg]", "18"}, {"endService", "结束", "19"}, {"shiftKf", "转接", "20"},
            {"askcomment", "[emo:01]", "24"}, {"askcomment", "请评价", "32"}, {"busyTip", "忙", "34"},
            {"awayTip", "离开", "35"}, {"OrderInfo", "订单号：1", "50"}, {"hello", "x", "37"},
            {null, "https://m.qiaoxuan.com/product?id=1", "55"}, {null, "[img:a][img:b]", "17"}, {null, "你好", "17"},
        };
        for (String[] c : cases) {
            Message message = new Message();
            message.setSubject(c[0]);
            message.setBody(c[1]);
            XMPPMessage row = new XMPPMessage(0);
            row.setGetMessage(message);
            // The message names the case's subject and body, so a failure shows which case broke.
            assertEquals(c[0] + " " + c[1], Integer.parseInt(c[2]), row.checkMessageType());
        }
    }
}
