package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TabHost;

import com.fenlezo.qiaoxuan.activity.MainActivity;
import com.fenlezo.qiaoxuan.common.login.act.LoginActivity;
import com.fenlezo.qiaoxuan.common.scheme.SchemeInterceptor;
import com.fenlezo.qiaoxuan.common.views.LoadingView;
import com.fenlezo.qiaoxuan.im.activitys.IMInitActivity;
import com.fenlezo.qiaoxuan.im.model.event.ImMsgChangeEvent;
import com.fenlezo.qiaoxuan.im.model.event.LoginTigaseEvent;
import com.fenlezo.qiaoxuan.im.services.IMService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import unnamed.ImHttpManager;
import unnamed.ServerConfig;
import unnamed.XmppManager;

/** 联系客服 against the stub server and the local Prosody (stubs/xmpp/prosody.sh), with agents as XMPP clients. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
// the logged-out link runs last: the route it keeps for after the login would open in the next test
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CustomerServiceTest {
    static final String DOMAIN = "im.qiaoxuan.example";
    static final String GROUPS = "/msgcenter/group/list/v1";
    private final List<XMPPTCPConnection> clients = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void on(LoginTigaseEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(ImMsgChangeEvent event) {
        events.add(event);
    }

    @After
    public void offline() {
        EventBus.getDefault().unregister(this);
        for (XMPPTCPConnection client : clients) {
            client.disconnect();
        }
        loggedOut();
    }

    /**
     * The chat's session ends as on the app's logout (UserLoginReceiver): after the user's, so the
     * badges' reload it sets off asks nothing (with the session's cookie) that a 401 answers later.
     */
    static void loggedOut() {
        Harness.newUser();
        if (XmppManager.getXmppInfo() != null) {
            XmppManager.setXmppInfo(null);
            XmppManager.getInstance().setLoggedIn(false, true);
        }
    }

    /** Another XMPP client at Prosody: an agent, or a user's other device. */
    XMPPTCPConnection client(String node, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHostAddress(InetAddress.getLoopbackAddress()).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(node, password).setResource("test").build());
        connection.connect().login();
        clients.add(connection);
        return connection;
    }

    /**
     * The entrance the route opens. Its loading dots restart their animation at each end, which
     * Robolectric's animation runner plays to the end at once, without end: they are stopped here.
     */
    static ActivityController<IMInitActivity> entrance(Activity from) throws Exception {
        Intent[] open = new Intent[1];
        Harness.idleUntil(() -> (open[0] = shadowOf(from).getNextStartedActivity()) != null
                || (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(IMInitActivity.class.getName(), open[0].getComponent().getClassName());
        ActivityController<IMInitActivity> entrance = Robolectric.buildActivity(IMInitActivity.class, open[0]).create();
        ((LoadingView) entrance.get().findViewById(R.id.id_loading_view)).setLoading(false);
        return entrance.start().resume().visible();
    }

    /** Logged in by phone, user centre tab, 联系客服: the entrance screen, and the screen it asks for. */
    Intent contactService(String phone) throws Exception {
        Activity home = PhoneLoginTest.loginByPhone(phone);
        assertEquals(MainActivity.class, home.getClass());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        Harness.idleUntil(() -> home.findViewById(R.id.tv_contact_customer_service) != null);
        home.findViewById(R.id.tv_contact_customer_service).performClick();
        ActivityController<IMInitActivity> controller = entrance(home);
        Activity entrance = controller.get();
        Intent[] next = new Intent[1];
        Harness.idleUntil(() -> (next[0] = shadowOf(entrance).getNextStartedActivity()) != null || entrance.isFinishing());
        // it finished itself: Android destroys it (and it leaves the EventBus)
        controller.pause().stop().destroy();
        return next[0];
    }

    @Test
    public void anOnlineAgentIsAllocatedAndTheChatOpensWithItsJid() throws Exception {
        client("3_servicer0001", "agent-0001");
        Intent chat = contactService("13800000001");
        assertEquals("com.fenlezo.qiaoxuan.im.service.chat", chat.getAction());
        assertEquals("3_servicer0001@" + DOMAIN, chat.getStringExtra("jid"));
        assertEquals("1", chat.getStringExtra("groupId"));
        assertEquals("1_100001@" + DOMAIN, Harness.server().requests("/im_uniform_usercenter_web/qiaoxuan/im/allocation/servedallocationAndGetInfo").get(0).params.get("servedJid"));
    }

    @Test
    public void theChatAccountLogsInAtProsodyWithItsListeners() throws Exception {
        // no agent of group 1 is online: the wait page opens
        Intent next = contactService("13800000001");
        assertEquals("com.fenlezo.qiaoxuan.im.service.wait", next.getAction());
        assertEquals("1", next.getStringExtra("groupId"));
        XmppManager manager = XmppManager.getInstance();
        assertTrue(manager.isConnected());
        assertEquals("1_100001@" + DOMAIN + "/" + manager.getToken() + "_android", manager.getConnection().getUser().toString());
        assertTrue(Harness.server().backend.im.online("1_100001@" + DOMAIN));
        assertTrue(((LoginTigaseEvent) events.get(0)).isSuccess());
        assertEquals(IMService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The chat's HTTP client sends the session cookies to the app's hosts, not to another host.
        ImHttpManager.getInstance().fetchConsult().blockingFirst();
        ImHttpManager.getInstance().initServices().fetchConsult(ServerConfig.mobileHost.replace("localhost", "127.0.0.1")).blockingFirst();
        List<StubServer.Request> asked = Harness.server().requests("/api/consult");
        assertTrue(asked.get(asked.size() - 2).cookies.containsKey("qx_session"));
        assertTrue(asked.get(asked.size() - 1).cookies.isEmpty());
    }

    @Test
    public void offlineMessagesAreAckedCountedAndReachTheBadges() throws Exception {
        XMPPTCPConnection agent = client("3_servicer0072", "agent-0072");
        Message message = new Message(JidCreate.entityBareFrom("1_100001@" + DOMAIN), Message.Type.chat);
        message.setBody("您的订单已发货");
        agent.sendStanza(message);
        agent.disconnect();
        StubServer server = Harness.server();
        int badgeLoads = server.requests(GROUPS).size();
        contactService("13800000001");
        Harness.idleUntil(() -> events.stream().anyMatch(e -> e instanceof ImMsgChangeEvent));
        assertEquals(1, XmppManager.getInstance().getTotalUnread());
        // the user centre's badge asks the unread count again (and has its answer before the next test)
        Harness.idleUntil(() -> server.requests(GROUPS).size() > badgeLoads + 1);
    }

    @Test
    public void withAFailedAllocationTheWaitPageOpens() throws Exception {
        String allocation = "/im_uniform_usercenter_web/qiaoxuan/im/allocation/servedallocationAndGetInfo";
        StubServer.Handler kept = Harness.server().route(allocation, request -> "{\"responsecode\":\"_500\"}");
        try {
            assertEquals("com.fenlezo.qiaoxuan.im.service.wait", contactService("13800000001").getAction());
        } finally {
            Harness.server().route(allocation, kept);
        }
    }

    @Test
    public void youLogInFirstWhenTheLinkFindsNoUser() throws Exception {
        Harness.newUser();
        Harness.launch();
        Activity link = Robolectric.buildActivity(SchemeInterceptor.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qiaoxuan://m.qiaoxuan.com/mid/im/open/service?opennative=0&groupid=&channel=fx_center&entrance=fxcen&serverJid="))).setup().get();
        assertEquals(LoginActivity.class, Harness.follow(link).getClass());
    }
}
