/*
 * Checks three start-up rules through the app's own entry points: AppRouter.openUrl with a route
 * that needs login and one that does not, a launch while StubServer's /config/hosts handler fails
 * once, and ModelParser.parseWrapper on list answers. The routing and hosts tests begin with
 * Harness.newUser and Harness.launch, so they run with no one logged in. The parser test needs no
 * activity.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.fenlezo.qiaoxuan.common.login.act.LoginActivity;
import com.fenlezo.qiaoxuan.common.login.act.PhoneLoginAct;
import com.fenlezo.qiaoxuan.common.model.BeanWrapper;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import server.StubServer;
import unnamed.AppRouter;
import unnamed.ModelParser;

/** The rules the start rests on: the login gate of routes, the hosts retry, the end of a list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartRulesTest {

    @Test
    public void aRouteThatNeedsLoginOpensLoginCarryingItsTargetAndAnOpenRouteOpensAtOnce() throws Exception {
        // With no user logged in, the web route below must be gated. For a new user Harness.launch
        // returns the login screen, as StartTest also checks.
        Harness.newUser();
        Activity login = Harness.launch();
        AppRouter.openUrl(login, "qiaoxuan://m.qiaoxuan.com/h5/web?url=https%3A%2F%2Flocalhost%2F&title=t");
        Intent gate = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        // The gated route's own intent rides inside the login intent under this extra, and it must
        // carry the exact URI that was opened.
        Intent target = gate.getParcelableExtra("start_intent_after_logined");
        assertEquals(Uri.parse("qiaoxuan://m.qiaoxuan.com/h5/web?url=https%3A%2F%2Flocalhost%2F&title=t"), target.getData());

        // The phone-login route opens its screen at once even with no user, so it is not gated.
        AppRouter.openUrl(login, "qiaoxuan://m.qiaoxuan.com/mid/phone/login?type=1");
        assertEquals(PhoneLoginAct.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedHostsRequestIsRetriedTenSecondsLater() throws Exception {
        StubServer server = Harness.server();
        Harness.newUser();
        // This is a one-element array so the lambda can reach the handler it replaces. route
        // returns that previous handler, which the lambda delegates to and the finally block
        // restores.
        StubServer.Handler[] hosts = new StubServer.Handler[1];
        // The request is already counted when the handler runs, so the handler fails only the
        // first hosts request of this launch. For example, with before = 4 the first request makes
        // the count 5 and gets 503, and the retry makes it 6 and is passed on.
        int before = server.requests("/config/hosts").size();
        hosts[0] = server.route("/config/hosts", request -> {
            if (server.requests("/config/hosts").size() == before + 1) {
                request.status = 503;
                return "{}";
            }
            return hosts[0].handle(request);
        });
        try {
            // SystemClock here is Robolectric's clock, which moves as the paused looper is idled
            // forward, so the elapsed check measures scheduled time.
            long start = SystemClock.uptimeMillis();
            assertEquals(LoginActivity.class, Harness.launch().getClass());
            // There must be exactly two requests: the failed one and its single retry.
            assertEquals(before + 2, server.requests("/config/hosts").size());
            assertTrue(SystemClock.uptimeMillis() - start >= 10000);
        } finally {
            // The original handler is put back even if an assertion fails, so later tests get
            // normal hosts answers.
            server.route("/config/hosts", hosts[0]);
        }
    }

    @Test
    public void aListAnswerGivesItsItemsAndWhetherMoreFollow() {
        // parseWrapper takes the JSON, the item class and the key of the item array. meta.hasNext
        // false comes back as the int 0 and meta.total as count.
        BeanWrapper last = ModelParser.parseWrapper("{\"results\":[{\"productId\":\"1\",\"displayName\":\"a\"},"
                + "{\"productId\":\"2\",\"displayName\":\"b\"}],\"meta\":{\"hasNext\":false,\"total\":22}}", SimpleDeal.class, "results");
        assertEquals(2, last.allBeans.size());
        assertEquals("b", ((SimpleDeal) last.allBeans.get(1)).displayName);
        assertEquals(0, last.hasNext);
        assertEquals(22, last.count);
        // The snake_case has_next key is read too, and true becomes 1, even when the results array
        // is empty.
        assertEquals(1, ModelParser.parseWrapper("{\"results\":[],\"meta\":{\"has_next\":true}}", SimpleDeal.class, "results").hasNext);
        // An empty answer still gives a non-null item list, so callers can take its size without a
        // null check.
        assertNotNull(ModelParser.parseWrapper("", SimpleDeal.class, "results").allBeans);
    }
}
