/*
 * Drives the customer-service wait queue screen under Robolectric against the stub backend and a
 * local XMPP server, and supplies static helpers that other screen tests reuse. Screens opened
 * through resumed or open are recorded in one static list, and end takes each through pause, stop
 * and destroy before the chat session is logged out, so teardown reaches only screens opened
 * through these helpers. The row, shows and list helpers read what list adapters render by walking
 * view trees. The two tests steer the queue by editing the backend's served and waiting maps and
 * then wait for the screen's texts to change.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.views.LoadingView;
import com.fenlezo.qiaoxuan.im.activitys.IMServiceWaitActivity;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import server.Im;

/** The chat's wait queue against the stub and Prosody; the helpers of the side screens' tests (each class runs in a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatSideScreensTest {
    /**
     * The agent's full JID, its login node plus the shared domain; the tests compare it with the
     * jid extra of the chat intent the queue starts.
     */
    static final String AGENT = "3_servicer0001@" + CustomerServiceTest.DOMAIN;
    private final CustomerServiceTest service = new CustomerServiceTest();
    /**
     * Static so that end, when called from other test classes with their own CustomerServiceTest,
     * tears down the same screens these helpers opened.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** The test's screens end as Android ends them (the entrances leave the EventBus), and the chat session with them. */
    @After
    public void offline() {
        end(service);
    }

    /**
     * Screens are destroyed before service.offline runs, and the list is cleared so the next test
     * starts with none left to tear down.
     */
    static void end(CustomerServiceTest service) {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        service.offline();
    }

    /**
     * The controller is recorded before start and resume, so end still tears it down if resuming
     * throws; it must already be created.
     */
    static <T extends Activity> T resumed(ActivityController<T> controller) {
        screens.add(controller);
        return controller.start().resume().get();
    }

    /** The screen an activity asked for, resolved as Android does (the manifest's actions), created and resumed. */
    static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        // The one-slot array lets the lambda keep the intent it found once the wait ends.
        Intent[] next = new Intent[1];
        Harness.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // An explicit intent is used as it is; an implicit one gets the component the package
        // manager resolves from the manifest, and a NullPointerException follows if nothing
        // resolves.
        Intent intent = next[0].getComponent() != null ? next[0] : next[0].setComponent(
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next[0], 0).activityInfo.getComponentName());
        // A wrong route fails on this assertion, before any screen is built from the intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // the entrance's loading dots never end under Robolectric; the screens are not made visible
        LoadingView dots = controller.get().findViewById(R.id.id_loading_view);
        // Screens without the loading view get null here and are left as they are.
        if (dots != null) {
            dots.setLoading(false);
        }
        return resumed(controller);
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the
     * activity lacks it.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a list row shows. */
    static String row(ListView list, int position) {
        StringBuilder texts = new StringBuilder();
        // A null convertView makes the adapter build a fresh row; each text is followed by a bar,
        // so texts "a" and "b" give "a|b|".
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts.toString();
    }

    /**
     * Depth-first in child order; leaves that are neither TextView nor ViewGroup add nothing.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Whether a chat list holds a received message of that text. */
    static boolean shows(ListView list, String text) {
        // A null list yields false; only received XMPPMessage rows are compared, so rows without a
        // received message never match.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof XMPPMessage && ((XMPPMessage) item).getGetMessage() != null
                    && text.equals(((XMPPMessage) item).getGetMessage().getBody())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, else the first ListView
     * among its descendants, else null.
     */
    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theQueueShowsTheUsersPlaceAndOpensTheChatOnceTheAgentIsFree() throws Exception {
        Im im = Harness.server().backend.im;
        service.client("3_servicer0001", "agent-0001");
        service.client("1_100003", "im-100003");
        // Marking another user as served by the agent keeps the agent busy, so the user is queued
        // with nobody waiting ahead.
        im.served.put("1_100003@" + CustomerServiceTest.DOMAIN, AGENT);
        Intent wait = service.contactService("13800000001");
        Activity queue = resumed(Robolectric.buildActivity(IMServiceWaitActivity.class, wait).create());
        Harness.idleUntil(() -> "下一个就是你哦,请稍候...".equals(text(queue, R.id.tv_im_waiting_text_pre)));
        // the agent is free: the next poll (5 s on) gets it
        im.served.remove("1_100003@" + CustomerServiceTest.DOMAIN);
        Intent[] chat = new Intent[1];
        Harness.idleUntil(() -> (chat[0] = shadowOf(queue).getNextStartedActivity()) != null);
        // The chat intent carries the agent's JID, and the queue finishes itself once it starts
        // the chat.
        assertEquals("com.fenlezo.qiaoxuan.im.service.chat", chat[0].getAction());
        assertEquals(AGENT, chat[0].getStringExtra("jid"));
        assertTrue(queue.isFinishing());
    }

    @Test
    public void theStationTellsThePlaceInLineAndWhenNoAgentIsOnline() throws Exception {
        Im im = Harness.server().backend.im;
        XMPPTCPConnection agent = service.client("3_servicer0001", "agent-0001");
        service.client("1_100002", "im-100002");
        service.client("1_100003", "im-100003");
        // One user is being served and another waits with place "1", so the queue shows one person
        // ahead.
        im.served.put("1_100002@" + CustomerServiceTest.DOMAIN, AGENT);
        im.waiting.put("1_100003@" + CustomerServiceTest.DOMAIN, "1");
        Activity queue = resumed(Robolectric.buildActivity(IMServiceWaitActivity.class, service.contactService("13800000001")).create());
        // one user waits ahead
        Harness.idleUntil(() -> "1人".equals(text(queue, R.id.tv_im_waiting_text_mid)));
        assertEquals("您前面还有", text(queue, R.id.tv_im_waiting_text_pre));
        assertEquals("排队", text(queue, R.id.tv_im_waiting_text_last));
        // that user leaves the line: the user is next
        synchronized (im) {
            im.waiting.remove("1_100003@" + CustomerServiceTest.DOMAIN);
        }
        Harness.idleUntil(() -> "下一个就是你哦,请稍候...".equals(text(queue, R.id.tv_im_waiting_text_pre)));
        // the agent goes offline (station -1)
        agent.disconnect();
        Harness.idleUntil(() -> "当前客服小妹不在线哦".equals(text(queue, R.id.tv_im_waiting_text_pre)));
    }

}
