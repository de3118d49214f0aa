package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.activity.OneLevelCategoryActivity;
import com.fenlezo.qiaoxuan.activity.SecondLevelCategoryActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.scheme.SchemeInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** The category pages' last deal-list request's parameter (home's list, with no categoryId, may load after). */
    static String asked(StubServer server, String name) {
        List<StubServer.Request> asked = server.requests("/api/front/product/list");
        asked.removeIf(request -> request.param("categoryId") == null);
        return asked.get(asked.size() - 1).param(name);
    }

    /** A logged-in user taps the category (e.g. 食品) in the home header, then 全部食品 in that category's header. */
    static Activity openCategory(String category, boolean all) throws Exception {
        Activity home = PhoneLoginTest.loginByPhone("13800000008");
        tap(home, category);
        Activity page = Harness.follow(home);
        if (!all) {
            return page;
        }
        tap(page, "全部" + category);
        return Harness.follow(page);
    }

    @Test
    public void theHomeIconOpensItsCategoryPageByPage() throws Exception {
        StubServer server = Harness.server();
        Activity food = openCategory("食品", false);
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
    public void aLinkFromOutsideTheAppOpensItsPage() throws Exception {
        PhoneLoginTest.loginByPhone("13800000008");
        // As a browser asks for it: a browsable view of the link, no component named.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qiaoxuan://m.qiaoxuan.com/deal/tag/list?title=母婴&subjectId=7&level=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(SchemeInterceptor.class.getName(), found.name);
        assertTrue(found.exported);
        Activity page = Harness.follow(Robolectric.buildActivity(SchemeInterceptor.class, link).setup().get());
        assertEquals(OneLevelCategoryActivity.class, page.getClass());
        rows(page, 4);
        Harness.idleUntil(() -> text(page.getWindow().getDecorView(), "母婴") != null && text(page.getWindow().getDecorView(), "宝宝辅食机") != null);
    }

    @Test
    public void allOfACategoryOpensSortedByChoice() throws Exception {
        StubServer server = Harness.server();
        Activity all = openCategory("食品", true);
        assertEquals(SecondLevelCategoryActivity.class, all.getClass());
        rows(all, 20);
        Harness.idleUntil(() -> text(all.getWindow().getDecorView(), "坚果礼盒") != null);
        assertEquals("0", asked(server, "filter"));
    }

    @Test
    public void theSortChoiceReloadsTheListInThatOrder() throws Exception {
        StubServer server = Harness.server();
        Activity all = openCategory("家居", true);
        RecyclerView list = rows(all, 6);
        tap(all, "价格");
        Harness.idleUntil(() -> "四件套床品".equals(name(list, 0)));
        assertEquals("3", asked(server, "filter"));
        assertEquals("0", asked(server, "order"));
        // The four laid-out deals. 记忆棉枕头 is a flash deal: sorted by the price its item shows (¥165.6, not 207.0).
        assertEquals(Arrays.asList(52.9, 164.0, 165.6, 179.8), prices(list));
        tap(all, "价格");
        Harness.idleUntil(() -> "不粘炒锅".equals(name(list, 0)));
        assertEquals("1", asked(server, "order"));
        assertEquals(Arrays.asList(259.6, 209.2, 179.8, 165.6), prices(list));
        tap(all, "销量");
        Harness.idleUntil(() -> "1".equals(asked(server, "filter")) && "保温杯".equals(name(list, 1)));
    }

    /** The prices the grid's laid-out deals show, top to bottom. */
    static List<Double> prices(RecyclerView list) {
        List<Double> prices = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String shown = ((TextView) list.getChildAt(i).findViewById(R.id.deal_price)).getText().toString();
            Matcher price = Pattern.compile("¥\\s*([0-9.]+)").matcher(shown);
            price.find();
            prices.add(Double.parseDouble(price.group(1)));
        }
        return prices;
    }

    /** The name on the grid's laid-out deal at this position (the level-2 page has no header row). */
    static String name(RecyclerView list, int position) {
        TextView name = list.getChildAt(position).findViewById(R.id.deal_title_tv);
        return name.getText().toString();
    }
}
