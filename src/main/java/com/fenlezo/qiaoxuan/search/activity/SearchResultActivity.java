/*
 * Shows search results for a keyword by placing a SearchResultFragment in the layout's container.
 * readIntentExtras takes the keyword from the intent extra and lets a matching deep-link URI
 * override it. It also switches to the no-animation theme when the passed style is 1.
 * showResultFragment then hands that keyword to a new fragment.
 */
package com.fenlezo.qiaoxuan.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.activity.BaseActivity;
import com.fenlezo.qiaoxuan.search.fragment.SearchResultFragment;

/**
 * 搜索结果页
 */
public class SearchResultActivity extends BaseActivity {

    public static final String
    		INTENT_KEY_SEARCH_KEY = "intent_key_searchkey",
    		INTENT_KEY_SEARCH_STYLE = "intent_key_search_style";
    
    /**
     * Null when neither the extra nor a matching deep link supplies one; it is handed to the
     * fragment as it is.
     */
    private String keyword;

    public static void launch(Activity activity, String keyword, int style) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra(INTENT_KEY_SEARCH_KEY, keyword);
        intent.putExtra(INTENT_KEY_SEARCH_STYLE, style);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before setContentView, so its theme is the window's, and before
		// showResultFragment, which needs the keyword.
		readIntentExtras();
        setContentView(R.layout.layer_search_result_activity);
        showResultFragment();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
			if (intent.hasExtra(INTENT_KEY_SEARCH_STYLE)) {
				int style = intent.getIntExtra(INTENT_KEY_SEARCH_STYLE, -1);
				// Only style 1 changes the theme; any other value, including -1 for a missing
				// extra, keeps the current theme.
				if (style == SearchMidPageActivity.INTENT_STYLE_SEARCH_PAGE_NO_ANIM) {
					setTheme(R.style.ContentOverlayForceNoAnimation);
				}
			}
			keyword = (String)intent.getSerializableExtra(INTENT_KEY_SEARCH_KEY);
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            // The URI's keyword query parameter wins over the extra, and if the URI lacks that
            // parameter the keyword becomes null.
            if (data != null && data.toString().startsWith("qiaoxuan://m.qiaoxuan.com/deal/search")) {
                keyword = data.getQueryParameter("keyword");
            }
        }
    }

    private void showResultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // savedInstanceState is not checked, so every onCreate, including a recreation, replaces
        // the container with a fresh fragment.
        SearchResultFragment resultFragment = SearchResultFragment.newInstance(keyword);
        ft.replace(R.id.fragment_container, resultFragment);
        ft.commit();
    }
}
