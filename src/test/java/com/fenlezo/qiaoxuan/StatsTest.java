/*
 * Checks the statistics the app sends, as collected in the Stats object of StubServer's backend.
 * These are the launch record with its pipe-separated device header, the page_view and page_out
 * events of the user tab, and the exposures reported after the home deal list scrolls. Each test
 * first makes Wi-Fi the active network, then drives the app and idles until the wanted item shows
 * up in stats.records, stats.events or stats.exposures. last and event return the latest match in
 * those lists.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.Predicate;

import server.Stats;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StatsTest {

    private Stats stats;

    @Before
    public void onWifi() throws Exception {
        // Robolectric's default network has no type name; the device is on wifi here.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // newInstance leaves the type name unset, so mTypeName is filled by reflection. The launch
        // test reads it back as "wifi" in header[3].
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The tests only read this object; the app's requests fill it.
        stats = Harness.server().backend.stats;
    }

    /**
     * Scans the whole list and keeps the last match, so the newest item wins. It returns null when
     * nothing matches.
     */
    private static JsonObject last(Iterable<JsonObject> list, Predicate<JsonObject> match) {
        JsonObject found = null;
        for (JsonObject item : list) {
            if (match.test(item)) {
                found = item;
            }
        }
        return found;
    }

    private JsonObject event(String type, String posType) {
        // Both fields are read with getAsString, so an event that lacks event_type or pos_type
        // throws instead of being skipped.
        return last(stats.events, e -> type.equals(e.get("event_type").getAsString()) && posType.equals(e.get("pos_type").getAsString()));
    }

    @Test
    public void theStartReportsTheLaunchWithTheDeviceHeader() throws Exception {
        Harness.newUser();
        Harness.launch();
        // The launch record is sent asynchronously, so the test idles until it appears before
        // reading it.
        Harness.idleUntil(() -> last(stats.records, r -> "n:launch".equals(r.get("tags").getAsString())) != null);
        JsonObject launch = last(stats.records, r -> "n:launch".equals(r.get("tags").getAsString()));
        assertEquals("r", launch.get("prefix").getAsString());
        // A limit of -1 keeps trailing empty fields, so the count of 18 holds even when the last
        // fields are empty. The default limit would drop them.
        String[] header = launch.get("header").getAsString().split("\\|", -1);
        assertEquals(18, header.length);
        assertEquals("wifi", header[3]);
        assertEquals("1.0.0", header[4]);
        assertEquals("android", header[15]);
    }

    @Test
    public void openingTheUserCentreAndLeavingItReportsItsViewAndTime() throws Exception {
        FragmentActivity home = (FragmentActivity) PhoneLoginTest.loginByPhone("13800000001");
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        Harness.idleUntil(() -> event("page_view", "home") != null);
        // Tab index 3 is the user centre, whose page_view has pos_type user; index 0 below is
        // home.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        Harness.idleUntil(() -> event("page_view", "user") != null);
        // Five seconds on the user centre, then back to home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        Harness.idleUntil(() -> event("page_out", "user") != null);
        JsonObject out = event("page_out", "user");
        // extra is itself a JSON string, so it is parsed again to read timer. After five idled
        // seconds the timer must read from 4 to 6.
        long timer = new com.google.gson.JsonParser().parse(out.get("extra").getAsString()).getAsJsonObject().get("timer").getAsLong();
        assertTrue("timer " + timer, timer >= 4 && timer <= 6);
        // The page_out must follow the page_view in sequence and belong to the same session.
        assertTrue(out.get("seq").getAsInt() > event("page_view", "user").get("seq").getAsInt());
        assertEquals(event("page_view", "user").get("session"), out.get("session"));
    }

    @Test
    public void scrollingTheHomeDealListReportsTheDealsShownWhenItStops() throws Exception {
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        RecyclerView list = home.findViewById(R.id.deal_recycler_view);
        // The test waits for the list to hold more than 20 items, so the 900-pixel scroll has
        // deals to move over.
        Harness.idleUntil(() -> list.getAdapter().getItemCount() > 20);
        list.smoothScrollBy(0, 900);
        // Exposures arrive after the scroll settles, so the test idles until the first one is
        // recorded.
        Harness.idleUntil(() -> !stats.exposures.isEmpty());
        JsonObject shown = stats.exposures.get(0);
        assertEquals("home", shown.get("pos_type").getAsString());
        assertEquals("deallist", shown.get("model_name").getAsString());
        assertEquals("deal", shown.get("sourcetype").getAsString());
        assertTrue(shown.has("id") && shown.has("position") && shown.has("timestamp"));
    }
}
