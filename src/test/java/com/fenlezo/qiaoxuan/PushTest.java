/*
 * Robolectric tests of the app's push handling, run against the stub server. Before each test a
 * user logs in by phone; the test then hands the app's push receiver a broadcast shaped like the
 * push SDK's. It checks the notifications through the NotificationManager shadow and the requests
 * the stub recorded. deliver builds the message JSON and blocks until a new status report for its
 * rid shows up, so the assertions after it see finished handling. Most tests take a fresh rid from
 * System.nanoTime, so filtering reports by rid picks out that test's own.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.activity.CommonWebViewActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import server.StubServer;
import unnamed.PrefStore;
import unnamed.UnreadMessageManager;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its Robolectric shadow records every posted notification, which the tests count and read
     * back.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private StubServer server;

    @Before
    public void loggedInHome() throws Exception {
        // Assigned before each test rather than at construction, so it is set before the login
        // that follows uses the stub.
        server = Harness.server();
        PhoneLoginTest.loginByPhone("13800000001");
    }

    /** Hands the app's receiver a message as the push service does; waits for its status report. */
    private void deliver(String action, String rid, String payload) throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("m-" + rid);
        // The payload is spliced in after the fixed members, so it must be a bare list of JSON
        // members with no braces and no leading comma; rid "r1" gives
        // {"rid":"r1","id":"p-r1","pchannel":"xm",...}.
        message.setContent("{\"rid\":\"" + rid + "\",\"id\":\"p-" + rid + "\",\"pchannel\":\"xm\"," + payload + "}");
        // Counting first means a rid that was already used still waits for its new report and does
        // not return at once on the old one.
        int before = reports(rid).size();
        // setPackage keeps the broadcast to the app's own receivers, which read the message from
        // the SDK's KEY_MESSAGE extra.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        Harness.idleUntil(() -> reports(rid).size() > before);
    }

    private List<StubServer.Request> requests(String path, String name, String value) {
        List<StubServer.Request> list = server.requests(path);
        // A request without the parameter is dropped too, because value.equals(null) is false.
        list.removeIf(request -> !value.equals(request.param(name)));
        return list;
    }

    private List<StubServer.Request> reports(String rid) {
        return requests("/push/reportstatus", "rid", rid);
    }

    @Test
    public void theStartRegistersTheDeviceAtTheStub() throws Exception {
        String path = "/push/deviceinfo/qiaoxuan";
        // The regid is read again on each poll, so the wait ends once a registration carrying the
        // currently stored value has reached the stub.
        Harness.idleUntil(() -> !requests(path, "token", PrefStore.getString2("push_regid")).isEmpty());
        StubServer.Request registration = requests(path, "token", PrefStore.getString2("push_regid")).get(0);
        assertEquals("1", registration.param("recievemsg"));
        assertTrue(registration.cookies.containsKey("qx_session"));
    }

    @Test
    public void aMessageShowsOneNotificationWithItsTextsAndARepeatNone() throws Exception {
        String rid = "r" + System.nanoTime();
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, rid, "\"title\":\"今日特卖\",\"message\":\"9块9包邮\",\"hittype\":2");
        // Waiting for the notification on its own does not depend on whether it is posted before
        // or after the report that deliver waited for.
        Harness.idleUntil(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("今日特卖", shadowOf(shown).getContentTitle().toString());
        assertEquals("9块9包邮", shadowOf(shown).getContentText().toString());
        assertEquals("1", reports(rid).get(0).param("show"));

        // The same rid is delivered again after clearing, so a count of 0 shows that the repeat
        // posted nothing; its second report carries order 2.
        notifications.cancelAll();
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, rid, "\"title\":\"今日特卖\",\"message\":\"9块9包邮\",\"hittype\":2");
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("2", reports(rid).get(1).param("order"));
    }

    @Test
    public void aMessageWithItsOwnLayoutShowsItsTextsInItsColours() throws Exception {
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "r" + System.nanoTime(), "\"title\":\"今日特卖\",\"message\":\"9块9包邮\","
                + "\"hittype\":2,\"msglayout\":{\"title_color\":\"FF0000\",\"bg_color\":\"FFFFFF\"}");
        Harness.idleUntil(() -> shadowOf(notifications).size() == 1);
        // apply inflates the RemoteViews into real views under a throwaway parent, so the layout's
        // ids can be looked up.
        View shown = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        TextView title = shown.findViewById(R.id.push_notification_title);
        assertEquals("今日特卖", title.getText().toString());
        // The six-digit "FF0000" with no alpha becomes opaque red, 0xFFFF0000, which is Color.RED.
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals("9块9包邮", ((TextView) shown.findViewById(R.id.push_notification_content)).getText().toString());
        // A layout with a text colour alone is no style of its own: the plain notification shows.
        notifications.cancelAll();
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "r" + System.nanoTime(), "\"title\":\"今日特卖\",\"message\":\"9块9包邮\","
                + "\"hittype\":2,\"msglayout\":{\"title_color\":\"FF0000\"}");
        Harness.idleUntil(() -> shadowOf(notifications).size() == 1);
        Notification plain = shadowOf(notifications).getAllNotifications().get(0);
        // With no custom contentView the platform's standard layout is used, and its title is read
        // through the shadow.
        assertEquals(null, plain.contentView);
        assertEquals("今日特卖", shadowOf(plain).getContentTitle().toString());
    }

    @Test
    public void tappingTheNotificationOpensItsPageWithThePushAndMarksItRead() throws Exception {
        String rid = "r" + System.nanoTime();
        String page = server.baseUrl() + "/h5/sale";
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, rid, "\"title\":\"今日特卖\",\"message\":\"9块9包邮\",\"hittype\":1,"
                + "\"data\":\"qiaoxuan://m.qiaoxuan.com/h5/web?url=" + page + "\",\"msgcenterid\":\"102\"");
        Harness.idleUntil(() -> shadowOf(notifications).size() == 1);

        // Clearing first makes the next started activity the one the tap's PendingIntent launched.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // Robolectric records the start without creating the activity, so the test resolves the
        // target class and builds it with the tap's intent; Harness.follow then takes what that
        // activity starts in turn.
        String target = app.getPackageManager().resolveActivity(tap, 0).activityInfo.name;
        Activity interceptor = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), tap).setup().get();
        Activity opened = Harness.follow(interceptor);
        assertEquals(CommonWebViewActivity.class, opened.getClass());
        // startsWith lets the opened URI carry more after the page URL.
        assertTrue(opened.getIntent().getDataString().startsWith("qiaoxuan://m.qiaoxuan.com/h5/web?url=" + page));
        assertEquals("p-" + rid, opened.getIntent().getStringExtra("poll_push_event"));
        Harness.idleUntil(() -> !requests("/msgcenter/group/msgtoread/v1", "id", "102").isEmpty());
        // The stub answers in order: the count asked next has the message read (6 unread before).
        int[] unread = {-1};
        // A one-element array lets the callback write from inside the lambda; -1 separates "no
        // answer yet" from a real count of zero.
        UnreadMessageManager.getInstance().requestUnreadCount(count -> unread[0] = count);
        Harness.idleUntil(() -> unread[0] >= 0);
        assertEquals(5, unread[0]);
    }

    @Test
    public void aMessageThePushServiceShowedItselfIsOnlyReported() throws Exception {
        String rid = "r" + System.nanoTime();
        // The arrival action stands for a message the push service displayed itself; deliver still
        // waits for the report, so the notification count of 0 is read after handling has
        // finished.
        deliver(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, rid, "\"title\":\"今日特卖\",\"message\":\"9块9包邮\",\"hittype\":2");
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("0", reports(rid).get(0).param("position"));
    }
}
