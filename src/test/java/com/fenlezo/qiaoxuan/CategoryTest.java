package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.activity.OneLevelCategoryActivity;
import com.fenlezo.qiaoxuan.activity.SecondLevelCategoryActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import unnamed.ApiUrls;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CategoryTest {

    /**
     * A login outlives its test in the JVM's statics: each test starts as a new user and leaves none
     * behind. (Only a started app logs out: before the first start the hosts are not applied yet.)
     */
    @Before
    @After
    public void newUser() {
        if (Tao800Application.isLoggedIn()) {
            Tao800Application.logout();
        }
    }

    /** The shown text view under root with exactly this text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the text on the activity's screen, then taps the clickable view holding it. */
    static void tap(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        Harness.idleUntil(() -> text(root, text) != null);
        View view = text(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits until the deal grid holds this many rows (header included). */
    static RecyclerView rows(Activity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.deal_recycler_view);
        Harness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The last deal-list request's parameter. */
    static String asked(StubServer server, String name) {
        List<StubServer.Request> asked = server.requests("/api/front/product/list");
        return asked.get(asked.size() - 1).param(name);
    }

    /** A logged-in user taps 食品 in the home header, then 全部食品 in that category's header. */
    static Activity openFood(boolean allFood) throws Exception {
        Activity home = PhoneLoginTest.loginByPhone("13800000008");
        tap(home, "食品");
        Activity food = Harness.follow(home);
        if (!allFood) {
            return food;
        }
        tap(food, "全部食品");
        return Harness.follow(food);
    }

    @Test
    public void theHomeIconOpensItsCategoryPageByPage() throws Exception {
        StubServer server = Harness.server();
        Activity food = openFood(false);
        assertEquals(OneLevelCategoryActivity.class, food.getClass());
        View screen = food.getWindow().getDecorView();
        // The template header of subject 4, then the category's first 20 deals.
        RecyclerView list = rows(food, 21);
        Harness.idleUntil(() -> text(screen, "食品") != null && text(screen, "全部食品") != null && text(screen, "坚果礼盒") != null);
        assertEquals("4", asked(server, "categoryId"));
        list.scrollBy(0, 100000);
        rows(food, 24);
        assertEquals("2", asked(server, "pageNum"));
        // The search button in the title bar opens the search page.
        food.findViewById(R.id.right_first_image_in_base_title_bar).performClick();
        assertEquals(ApiUrls.searchPageUrl, Harness.follow(food).getIntent().getStringExtra("intent_key_h5_fragment_url"));
    }

    @Test
    public void allOfACategoryOpensSortedByChoice() throws Exception {
        StubServer server = Harness.server();
        Activity all = openFood(true);
        assertEquals(SecondLevelCategoryActivity.class, all.getClass());
        rows(all, 20);
        Harness.idleUntil(() -> text(all.getWindow().getDecorView(), "坚果礼盒") != null);
        assertEquals("0", asked(server, "filter"));
    }

    @Test
    public void theSortChoiceReloadsTheListInThatOrder() throws Exception {
        StubServer server = Harness.server();
        Activity all = openFood(true);
        RecyclerView list = rows(all, 20);
        tap(all, "价格");
        Harness.idleUntil(() -> "土蜂蜜".equals(first(list)));
        assertEquals("3", asked(server, "filter"));
        assertEquals("0", asked(server, "order"));
        tap(all, "价格");
        Harness.idleUntil(() -> "桂花乌龙茶".equals(first(list)));
        assertEquals("1", asked(server, "order"));
        tap(all, "销量");
        Harness.idleUntil(() -> "手撕面包".equals(first(list)));
        assertEquals("1", asked(server, "filter"));
    }

    /** The name on the first deal of the grid (the level-2 page has no header row). */
    static String first(RecyclerView list) {
        TextView name = list.getChildAt(0).findViewById(R.id.deal_title_tv);
        return name.getText().toString();
    }
}
