/*
 * Drives the logged-in home screen under Robolectric with the main looper paused. Each test logs
 * in through PhoneLoginTest.loginByPhone, then advances the looper with Harness.idle and idleUntil
 * while checking what the stub server received and what the views show. The recursive shows helper
 * decides whether some visible TextView in a tree carries an exact text. The stub server is shared
 * by the whole run, so the test that reroutes a path puts the previous handler back in a finally
 * block.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.frgment.CommonWebViewFragment;
import com.fenlezo.qiaoxuan.frgment.MainTabFragment;
import com.fenlezo.qiaoxuan.usercenter.fragment.UserCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {

    /**
     * Searches depth-first and stops at the first match. A TextView counts only if isShown holds
     * for it (it and every ancestor visible, and attached) and its whole text equals the given
     * text; any other leaf gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeShowsTheSessionsAndDealsAndLoadsTheNextPageAtTheEnd() throws Exception {
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        StubServer server = Harness.server();
        RecyclerView list = home.findViewById(R.id.deal_recycler_view);
        // Waiting for exactly one product-list request together with more than 20 rows means the
        // first page has bound and no next-page load has begun yet, so firstPage below counts the
        // first page alone.
        Harness.idleUntil(() -> server.requests("/api/front/product/list").size() == 1 && list.getAdapter().getItemCount() > 20);
        assertEquals("1", server.requests("/api/front/product/list").get(0).param("pageNum"));
        // "10:00" is a session time the stub serves; seeing it shown means the sessions part of
        // home has rendered, as the test name requires.
        Harness.idleUntil(() -> shows(home.getWindow().getDecorView(), "10:00"));
        int firstPage = list.getAdapter().getItemCount();
        // The user scrolls to the end of the first page; reaching it loads the next.
        while (list.canScrollVertically(1) && list.getAdapter().getItemCount() == firstPage) {
            // Each pass scrolls 300 px and idles 20 ms of the app's clock so the list lays out and
            // its scroll listener can ask for more. The loop ends when the list cannot scroll
            // further down or the row count changes.
            list.scrollBy(0, 300);
            Harness.idle();
        }
        Harness.idleUntil(() -> list.getAdapter().getItemCount() > firstPage);
        List<StubServer.Request> pages = server.requests("/api/front/product/list");
        assertEquals("2", pages.get(pages.size() - 1).param("pageNum"));
        // The stub's second page holds 20 deals, so the list must grow by exactly that many: for
        // example, 24 rows become 44.
        assertEquals(firstPage + 20, list.getAdapter().getItemCount());
        Harness.idleUntil(() -> shows(list, "桂花乌龙茶") || shows(list, "保湿面霜"));
    }

    @Test
    public void withTheSessionsFailingHomeStillShowsTheDeals() throws Exception {
        String sessions = "/api/front/activity/xs/session";
        // route returns the handler it replaces, and the test keeps it. The new handler answers
        // every sessions request with status 500 and an empty body.
        StubServer.Handler kept = Harness.server().route(sessions, request -> {
            request.status = 500;
            return "";
        });
        try {
            Activity home = PhoneLoginTest.loginByPhone("13800000001");
            RecyclerView list = home.findViewById(R.id.deal_recycler_view);
            Harness.idleUntil(() -> list.getAdapter().getItemCount() > 20);
        } finally {
            // Restores the sessions route even if the test fails, because later tests share this
            // server and expect sessions to load.
            Harness.server().route(sessions, kept);
        }
    }

    @Test
    public void theBottomTabsShowEachPageAndBackGoesHome() throws Exception {
        FragmentActivity home = (FragmentActivity) PhoneLoginTest.loginByPhone("13800000001");
        StubServer server = Harness.server();
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        // The expected fragment class for each tab index; tabs 1 and 2 are both web pages.
        Class<?>[] pages = {MainTabFragment.class, CommonWebViewFragment.class, CommonWebViewFragment.class, UserCenterFragment.class};
        for (int i = 0; i < 4; i++) {
            tabs.getTabWidget().getChildTabViewAt(i).performClick();
            Harness.idle();
            // The tab host tags each tab's fragment "maintab-" plus its index, so tab 3 is
            // "maintab-3".
            assertEquals(pages[i], home.getSupportFragmentManager().findFragmentByTag("maintab-" + i).getClass());
            assertEquals(i, tabs.getCurrentTab());
        }
        // The user centre shows the user's data from the stub.
        Harness.idleUntil(() -> shows(home.getWindow().getDecorView(), "邀请码：QX8888(点击复制)")
                && shows(home.getWindow().getDecorView(), "12.50元") && server.requests("/api/vip/haveSign").size() > 0);
        // Lets the user-centre work that is still due finish before pressing back.
        Harness.idle();
        // From the user tab (index 3), the first back returns to the home tab and leaves the
        // activity open.
        home.onBackPressed();
        assertEquals(0, tabs.getCurrentTab());
        // A second back on the home tab must not finish the activity.
        home.onBackPressed();
        assertTrue(!home.isFinishing());
    }
}
