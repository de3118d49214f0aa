package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.search.activity.SearchMidPageActivity;
import com.fenlezo.qiaoxuan.search.activity.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import unnamed.SearchHistory;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {

    /** The search page as the home title bar's search button opens it (SearchMidPageActivity.launch), after the start. */
    static Activity searchPage() throws Exception {
        Activity first = Harness.launch();
        SearchMidPageActivity.launch(first);
        return Harness.follow(first);
    }

    /** Types the word into the search box and taps the search button: the result page. */
    static Activity search(Activity page, String word) throws Exception {
        ((EditText) page.findViewById(R.id.et_searchpage_prompt_text_category)).setText(word);
        page.findViewById(R.id.tv_searchpage_button_category).performClick();
        return Harness.follow(page);
    }

    /** The texts of the views with the id that a list shows now, top to bottom. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static List<String> dealTitles(Activity results, int count) throws InterruptedException {
        RecyclerView list = results.findViewById(R.id.deal_recycler_view);
        Harness.idleUntil(() -> texts(list, R.id.deal_title_tv).size() >= count);
        return texts(list, R.id.deal_title_tv).subList(0, count);
    }

    @Test
    public void typingAWordOnTheSearchPageFromHomeShowsSuggestions() throws Exception {
        Tao800Application.logout(); // an earlier test's user stays logged in for the run
        Activity home = PhoneLoginTest.loginByPhone("13800000009");
        Harness.idleUntil(() -> home.findViewById(R.id.right_second_image_in_base_title_bar) != null);
        home.findViewById(R.id.right_second_image_in_base_title_bar).performClick();
        Activity page = Harness.follow(home);
        ((EditText) page.findViewById(R.id.et_searchpage_prompt_text_category)).setText("运动");
        ListView suggestions = page.findViewById(R.id.lv_searchpage_recommend_list);
        Harness.idleUntil(() -> suggestions.getAdapter().getCount() > 0);
        shadowOf(suggestions).populateItems();
        // The category finds five deals, the one deal name with the word one.
        assertEquals(List.of("运动", "休闲运动裤"), texts(suggestions, R.id.tv_item_search_list));
    }

    @Test
    public void searchingShowsTheFoundDealsThenRecommendationsAndRemembersTheWord() throws Exception {
        StubServer server = Harness.server();
        Activity results = search(searchPage(), "牛肉干");
        assertEquals(SearchResultActivity.class, results.getClass());
        // Opened from the search page without animation, the result page has none either.
        assertEquals(R.style.NoWindowAnimation, results.getWindow().getAttributes().windowAnimations);
        assertEquals(List.of("手工牛肉干"), dealTitles(results, 1));
        List<StubServer.Request> searches = server.requests("/api/front/search/list");
        StubServer.Request request = searches.get(searches.size() - 1);
        assertEquals("牛肉干", request.param("keyword"));
        assertEquals("0", request.param("sortType"));
        // One result: the recommended deals of its category follow under their header.
        assertEquals(List.of("手工牛肉干", "手撕面包", "东北黑木耳"), dealTitles(results, 3));
        // The result page's search box goes back to the search page with the word, now first in the history.
        results.findViewById(R.id.et_searchpage_prompt_text_category).performClick();
        Activity page = Harness.follow(results);
        assertEquals("牛肉干", ((EditText) page.findViewById(R.id.et_searchpage_prompt_text_category)).getText().toString());
        assertEquals("牛肉干", texts(page.findViewById(R.id.layer_search_lishi_flowlayout), R.id.tv_search_lishi_item).get(0));
    }

    @Test
    public void sortingByPriceOrdersTheDealsUpThenDown() throws Exception {
        Activity results = search(searchPage(), "运动");
        dealTitles(results, 1); // the first page, sorted overall
        results.findViewById(R.id.layer_sort_type_price).performClick();
        // The price shown: the flash-sale price where a deal has one (跑步鞋 55.4 instead of 69.3).
        RecyclerView list = results.findViewById(R.id.deal_recycler_view);
        Harness.idleUntil(() -> texts(list, R.id.deal_title_tv).subList(0, 2).equals(List.of("跳绳", "跑步鞋")));
        results.findViewById(R.id.layer_sort_type_price).performClick();
        Harness.idleUntil(() -> texts(list, R.id.deal_title_tv).subList(0, 2).equals(List.of("瑜伽垫", "休闲运动裤")));
    }

    @Test
    public void hotWordsAreColouredByRankAndATapSearchesOrOpensTheirRoute() throws Exception {
        Activity page = searchPage();
        ViewGroup words = page.findViewById(R.id.layer_search_zhidesou_flowlayout);
        Harness.idleUntil(() -> words.getChildCount() > 0);
        // The best-selling categories, then the best-selling deals.
        assertEquals(List.of("食品", "日用", "数码", "美妆", "运动", "手撕面包", "东北黑木耳", "柠檬红茶"), texts(words, R.id.tv_searchv_item));
        assertEquals(Color.parseColor("#FF5000"), ((TextView) words.getChildAt(0).findViewById(R.id.tv_searchv_item)).getCurrentTextColor());
        words.getChildAt(0).performClick();
        // A category word searches it: its deals by sales.
        assertEquals(List.of("手撕面包"), dealTitles(Harness.follow(page), 1));
        // A deal's word opens its jump URL, the result page's route.
        words.getChildAt(5).performClick();
        Activity routed = Harness.follow(page);
        assertEquals(SearchResultActivity.class, routed.getClass());
        assertEquals(List.of("手撕面包"), dealTitles(routed, 1));
    }

    @Test
    public void historyShowsTheTenNewestWordsOnceEach() throws Exception {
        for (int i = 1; i <= 12; i++) {
            SearchHistory.addSearchKeyword("词" + i);
        }
        SearchHistory.addSearchKeyword("词5");
        Activity page = searchPage();
        assertEquals(List.of("词5", "词12", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3"),
                texts(page.findViewById(R.id.layer_search_lishi_flowlayout), R.id.tv_search_lishi_item));
    }

    @Test
    public void clearingTheHistoryAfterConfirmingEmptiesIt() throws Exception {
        SearchHistory.addSearchKeyword("跳绳");
        Activity page = searchPage();
        ViewGroup title = page.findViewById(R.id.title_search_sousuo_lishi);
        title.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.search_worth_history).getVisibility());
        assertEquals("", SearchHistory.getSearchHistory());
    }

    @Test
    public void searchingABlankBoxStaysOnThePage() throws Exception {
        StubServer server = Harness.server();
        int searches = server.requests("/api/front/search/list").size();
        Activity page = searchPage();
        ((EditText) page.findViewById(R.id.et_searchpage_prompt_text_category)).setText(" ; ");
        page.findViewById(R.id.tv_searchpage_button_category).performClick();
        assertTrue(shadowOf(page).getNextStartedActivity() == null && !page.isFinishing());
        assertEquals(searches, server.requests("/api/front/search/list").size());
    }
}
