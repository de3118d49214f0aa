/*
 * Runs the search entry page: a text box whose edits fetch suggestions from the server, a
 * suggestion list, hot and history panels in a scroll view, and a search button that also acts as
 * cancel. onCreate picks the theme from the intent's style before inflating the layout, then finds
 * views, builds animations, attaches listeners and only then sets the starting state. The button,
 * the keyboard's done key and a suggestion tap all search through performSearch, which opens the
 * result page with animMode and finishes this one.
 */
package com.fenlezo.qiaoxuan.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.activity.BaseContainerViewActivity;
import com.fenlezo.qiaoxuan.search.model.SearchRecommend;
import com.fenlezo.qiaoxuan.search.views.ObservableScrollView;
import com.fenlezo.qiaoxuan.search.views.SearchHistoryView;
import com.fenlezo.qiaoxuan.search.views.SearchZhiDeSouView;

import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.AnimationEndListener;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.EventTracker;
import unnamed.ModelParser;
import unnamed.NetworkWorker;
import unnamed.RequestParams;
import unnamed.SearchHistory;
import unnamed.SearchRecommendAdapter;

/**
 * The mid page of search
 */
public class SearchMidPageActivity extends BaseContainerViewActivity
        implements SearchRecommendAdapter.OnRecommendClickListener,
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private static final int INTENT_STYLE_SEARCH_PAGE = 0;
    /**
     * Package-private so SearchResultActivity can compare the style it receives against it.
     */
    static final int INTENT_STYLE_SEARCH_PAGE_NO_ANIM = 1;
    private static final int INTENT_STYLE_SCAN = 2;
    private static final int INTENT_STYLE_KEYWORD = 3;
    private final static String INTENT_STYLE = "style";
    private final static String INTENT_KEY = "key";
    /**
     * Compared with the search button's current text to decide whether a tap cancels the page or
     * runs a search.
     */
    private static final String TITLE_CANCEL = "\u53d6\u6d88";

    private ListView /*建议搜索列表*/recommendList;
    private EditText /*搜索内容*/searchInput;
    private TextView /*搜索后跳转按钮*/searchButton;
    private ImageView clearButton;
    private ImageView backButton;

    private ObservableScrollView scrollView;

    private RelativeLayout titleBar;
    private RelativeLayout listLayout;
    private RelativeLayout titleLeftLayout;
    private SearchZhiDeSouView hotView;
    private SearchHistoryView historyView;

    private Animation listEnterAnim/*进入动画*/, listExitAnim/*退出动画*/, buttonExitAnim/*搜索按钮退出动画*/, backEnterAnim/*返回键进入动画*/,
            backExitAnim/*返回键退出动画*/, buttonEnterAnim/*搜索按钮进入动画*/, listHideAnim, listDefaultAnim;
    private SearchRecommendAdapter recommendAdapter;
    /**
     * animMode is 0 for styles 0 and 2 and 1 for styles 1 and 3; it stays -1 for any other style,
     * and it is passed on as the result page's style. style keeps the raw intent value, which
     * findViews, setupInitialState, performSearch and exitPage read.
     */
    private int /*转场动画类型,0动画*/animMode = -1, style = -1;// 样式

    /**
     * Opens the page with style 1, the no-animation theme in which the search button and list
     * slide in.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SearchMidPageActivity.class);
        intent.putExtra(INTENT_STYLE, INTENT_STYLE_SEARCH_PAGE_NO_ANIM);
        activity.startActivity(intent);
    }

    /**
     * style should be one of the INTENT_STYLE constants; any other value falls back to the plain
     * ContentOverlay theme and leaves animMode at -1.
     */
    public static void launchWithKeyword(Activity activity, String keyword, int style) {
        Intent intent = new Intent(activity, SearchMidPageActivity.class);
        intent.putExtra(INTENT_STYLE, style);
        intent.putExtra(INTENT_KEY, keyword);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initLayout because setTheme only affects views inflated afterwards, and
        // before findViews, which reads style.
        applyThemeFromStyle();
        verifyIntentData();
        setPvEnabled(true);

        initLayout(R.layout.act_serach_midpage, false);
        // findViews also creates the animations, so bindListeners, which attaches listeners to
        // them, has to follow it.
        findViews();
        bindListeners();
        // Runs after bindListeners, so text set here reaches afterTextChanged and the list
        // animations already have their end listeners.
        setupInitialState();

        showKeyboard();
    }

    private void verifyIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {

            }
        }
    }

    private void applyThemeFromStyle() {
        // A missing extra counts as style 1. Example: launchWithKeyword with style 3 gives the
        // force-no-animation theme and animMode 1, and the result page reads 1 as its own
        // no-animation style.
        style = getIntent().getIntExtra(INTENT_STYLE, SearchMidPageActivity.INTENT_STYLE_SEARCH_PAGE_NO_ANIM);
        if (style == INTENT_STYLE_SEARCH_PAGE) {
            setTheme(R.style.ContentOverlaySearchAnimation);
            animMode = 0;
        } else if (style == INTENT_STYLE_SEARCH_PAGE_NO_ANIM
                || style == INTENT_STYLE_KEYWORD) {
            setTheme(R.style.ContentOverlayForceNoAnimation);
            animMode = 1;
        } else if (style == INTENT_STYLE_SCAN) {
            setTheme(R.style.ContentOverlayTranAnimation);
            animMode = 0;
        } else {
            setTheme(R.style.ContentOverlay);
        }
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(this);// EditText
        searchInput.setOnEditorActionListener(this);
        searchInput.setCursorVisible(true);
        // Called before the click listener below is attached, so it does not run that listener.
        searchInput.performClick();
        clearButton.setOnClickListener(this);// 清空文本
        searchButton.setOnClickListener(this);
        recommendAdapter.setListener(this);

        searchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a box that already holds text fetches suggestions again and scrolls the
                // list back to the top.
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    loadRecommendations(searchInput.getText().toString());
                    recommendList.setVisibility(View.VISIBLE);
                    recommendList.smoothScrollToPosition(0);
                }
                showKeyboard();
            }
        });

        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });

        recommendList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppUtils.hideKeyboard(searchInput);
                // Returning false leaves the touch to the list, so scrolling and item taps still
                // work after the keyboard is hidden.
                return false;
            }
        });

        /*监听进入动画，结束时显示软键盘*/
        listEnterAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The keyboard is shown again once the list has finished sliding in, in addition
                // to the direct showKeyboard call in onCreate.
                AppUtils.showKeyboard(searchInput);
            }
        });

        // listDefaultAnim moves nothing. For every style other than 1, its 200 ms run only delays
        // showing the keyboard.
        listDefaultAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AppUtils.showKeyboard(searchInput);
            }
        });

        historyView.setClearSearchHistory(new SearchHistoryView.ClearHistoryListener() {
            @Override
            public void onClearHistory() {
                historyView.setVisibility(View.GONE);
            }
        });

        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScroll(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                AppUtils.hideKeyboard(searchInput);
            }
        });
        // Replaces the earlier setOnClickListener(this) on the same button, so button taps end up
        // here and not in onClick(View).
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TITLE_CANCEL.equals(searchButton.getText().toString())) {
                    if (SearchHistory.isRapidClick()) {
                        return;
                    }
                    exitPage();
                } else {
                    if (SearchHistory.isRapidClick()) {
                        return;
                    }
                    AppUtils.hideKeyboard(searchInput);
                    // The text is trimmed first and then every semicolon is removed. For example,
                    // " a;b " becomes "ab", while "a ;" becomes "a " and keeps the space. A key
                    // that is empty after this starts no search.
                    String key = searchInput.getText().toString().trim();
                    try {
                        key = key.replaceAll(";", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    searchInput.setCursorVisible(false);
                    performSearch(key);
                    EventTracker.reportEvent("usearch", "4", "0", URLEncoder.encode(key), "page_exchange");
                }
            }
        });
    }

    /**
     * All search paths end here. It closes this page through super.finish so only the result page
     * stays, and for style 3 the result page opens with no transition.
     */
    public void performSearch(String key) {
        // call searchResultActivity
        layout.setLoadStats(1001);
        SearchResultActivity.launch(this, key, animMode);
        if (style == INTENT_STYLE_KEYWORD) {
            overridePendingTransition(0, 0);
        }
        super.finish();
    }

    /**
     * Only a 200 response with a non-empty body is used. The "results" list replaces the adapter's
     * data, and an empty list hides the suggestion list. Parse errors are printed and leave the
     * list as it was, and any other response changes nothing.
     */
    private void loadRecommendations(String key) {
        RequestParams params = new RequestParams();
        params.put("keyword", key);
        String url = ApiUrls.buildUrl(params.build(), ApiUrls.searchSuggestUrl);
        NetworkWorker.getInstance().getAsync(url, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseString) {
                if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
                    try {
                        ArrayList<SearchRecommend> recommends = ModelParser.parseList(responseString, SearchRecommend.class, "results");
                        if (!AppUtils.isEmptyList(recommends)) {
                            recommendAdapter.setRecommends(recommends);
                            recommendAdapter.notifyDataSetChanged();
                        } else {
                            recommendList.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Object[0]);
    }

    private void findViews() {
        recommendList = (ListView) findViewById(R.id.lv_searchpage_recommend_list);
        searchInput = (EditText) findViewById(R.id.et_searchpage_prompt_text_category);
        clearButton = (ImageView) findViewById(R.id.tv_searchpage_cancel_press_category);
        searchButton = (TextView) findViewById(R.id.tv_searchpage_button_category);
        backButton = (ImageView) findViewById(R.id.img_search_page_back);
        titleLeftLayout = (RelativeLayout) findViewById(R.id.title_left_rl_search);
        // Hidden here for style 1 so setupInitialState can make it visible again with its slide-in
        // animation.
        if (style == INTENT_STYLE_SEARCH_PAGE_NO_ANIM) {
            searchButton.setVisibility(View.GONE);
        }
        recommendAdapter = new SearchRecommendAdapter(this);
        recommendList.setAdapter(recommendAdapter);

        titleBar = (RelativeLayout) findViewById(R.id.layer_searchpage_base_title_bar);
        scrollView = (ObservableScrollView) findViewById(R.id.layer_search_page_zhidesou_container);
        hotView = (SearchZhiDeSouView) findViewById(R.id.search_worth_hot);
        historyView = (SearchHistoryView) findViewById(R.id.search_worth_history);

        listLayout = (RelativeLayout) findViewById(R.id.linlay_search_listlay);
        initAnimations();
    }

    /**
     * Durations below are in milliseconds. rect is the visible window area at the moment this
     * runs, and its height sets how far the list's exit and hide animations move it down.
     * listEnterAnim starts one list height below its place and slides up.
     */
    public void initAnimations() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // 搜索按钮动画
        buttonEnterAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0F
        );
        // Slides the button out by one of its own widths to the right; buttonEnterAnim above runs
        // the same move in reverse.
        buttonExitAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0F
        );
        // 返回按钮动画，Animation.ABSOLUTE,其中dpToPx()为绝对坐标转换
        backEnterAnim = new TranslateAnimation(
                -DisplayUtils.dpToPx(this, 40), 0.0F, 0.0F, 0.0f
        );
        backExitAnim = new TranslateAnimation(
                0.0F, -DisplayUtils.dpToPx(this, 50), 0.0f, 0.0f
        );
        // 搜索列表动画,Animation.RELATIVE表示相对坐标
        listEnterAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F
        );
        listExitAnim = new TranslateAnimation(
                0.0F, 0.0F,
                0.0f, DisplayUtils.dpToPx(this, rect.height())
        );
        listHideAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, DisplayUtils.dpToPx(this, rect.height()));
        // Keeps the moved-down position once the animation ends instead of snapping back.
        listHideAnim.setFillAfter(true);
        listDefaultAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0F
        );

        buttonEnterAnim.setDuration(300);
        buttonExitAnim.setDuration(300);
        backEnterAnim.setDuration(300);
        backExitAnim.setDuration(300);
        listEnterAnim.setDuration(350);
        listDefaultAnim.setDuration(200);
        listExitAnim.setDuration(380);
        listHideAnim.setDuration(380);


        // For style 1 the page finishes only after the button has slid out, and with no window
        // transition.
        buttonExitAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                SearchMidPageActivity.super.finish();
                SearchMidPageActivity.super.overridePendingTransition(R.anim.anim_no, R.anim.anim_no);
            }
        });
    }

    private void setupInitialState() {
        // 按钮和搜索框被激活
        if (style == INTENT_STYLE_KEYWORD) {
            clearButton.setVisibility(View.VISIBLE);
            searchButton.setBackgroundColor(getResources().getColor(R.color.white));
            // A non-null keyword set here goes through afterTextChanged, which shows the clear
            // button and fetches suggestions for it.
            searchInput.setText(getIntent().getStringExtra(INTENT_KEY));
            searchInput.requestFocus(); // 获得焦点
            if (TextUtils.isEmpty(searchInput.getText().toString())) {
                loadRecommendations(searchInput.getText().toString());
                recommendList.setVisibility(View.VISIBLE);
                recommendList.smoothScrollToPosition(0);
            }

        }

        if (style == INTENT_STYLE_SEARCH_PAGE_NO_ANIM) {
            searchButton.startAnimation(buttonEnterAnim);
            searchButton.setVisibility(View.VISIBLE);
            listLayout.startAnimation(listEnterAnim);
        } else {
            listLayout.startAnimation(listDefaultAnim);
        }

    }

    /**
     * Styles 0 and 3 finish right away with the search-out transition. Style 1 slides the button
     * out, and that animation's end listener finishes the page; the list slides down only if it is
     * showing. No other style finishes the page here.
     */
    private void exitPage() {
        if (SearchHistory.isRapidClick()) {
            return;
        }
        if (style == INTENT_STYLE_SEARCH_PAGE || style == INTENT_STYLE_KEYWORD) {
            super.finish();
            super.overridePendingTransition(R.anim.anim_search_hold, R.anim.anim_search_out);
            AppUtils.hideKeyboard(searchInput);
        } else if (style == INTENT_STYLE_SEARCH_PAGE_NO_ANIM) {
            searchButton.startAnimation(buttonExitAnim);
            searchButton.setVisibility(View.GONE);

            if (listLayout.getVisibility() == View.VISIBLE) {
                listLayout.startAnimation(listExitAnim);
                listLayout.setVisibility(View.GONE);
            }
            AppUtils.hideKeyboard(searchInput);
        } else if (style == INTENT_STYLE_SCAN) {
            AppUtils.showToast(this, "finishSearch - INTENT_STYLE == 2");
        }
    }


    public void showKeyboard() {
        searchInput.setCursorVisible(true);
        AppUtils.showKeyboard(searchInput);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(View.VISIBLE);
        // An empty or whitespace-only box hides the clear button and the list. Otherwise each edit
        // sends a new suggestion request for the trimmed text.
        if (AppUtils.isEmptyOrNull(searchInput.getText().toString().trim())) {
            clearButton.setVisibility(View.GONE);
            recommendList.setVisibility(View.GONE);
            layout.setLoadStats(1001);
        } else {
            loadRecommendations(searchInput.getText().toString().trim());
            recommendList.setVisibility(View.VISIBLE);
            recommendList.smoothScrollToPosition(0);
            layout.setLoadStats(1001);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for an empty key, or for any action other than done, lets the editor
        // handle the action as usual. Returning true consumes the done key after the search
        // starts.
        boolean flag = false;
        String key = searchInput.getText().toString().trim();
        try {
            key = key.replaceAll(";", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppUtils.isEmptyOrNull(key)) {
            return flag;
        }
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AppUtils.hideKeyboard(searchInput);
            flag = true;
            searchInput.setCursorVisible(false);
            // 搜索按钮，进入搜索
            performSearch(key);
        }
        return flag;
    }

    @Override
    public void onRecommendClick(String key, int position) {
        searchInput.setCursorVisible(false);
        performSearch(key);
        // The reported position is 1-based: the first suggestion, at position 0, is sent as "1".
        EventTracker.reportEvent("lsearch", "1", position + 1 + "", URLEncoder.encode(key), "page_exchange");
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.tv_searchpage_cancel_press_category:// 关闭按钮
                // Clearing the text goes through afterTextChanged, which hides the clear button
                // and the suggestion list.
                searchInput.setText("");
                break;
            default:
                break;
        }
    }
}
