/*
 * Shows the second-level category screen: the launching URI supplies title, subjectId and level,
 * and these are handed to a new SecondLevelCategoryFragment placed in the fragment container.
 * onCreate parses before it builds the fragment because newInstance reads the fields at that
 * moment. Later intents are not parsed again by this class.
 */
package com.fenlezo.qiaoxuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.activity.BaseActivity;
import com.fenlezo.qiaoxuan.frgment.SecondLevelCategoryFragment;

import unnamed.StringUtils;

public class SecondLevelCategoryActivity extends BaseActivity {

    private SecondLevelCategoryFragment categoryFragment;

    private String subjectId;
    private String title;
    private int level;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_category_activity);
        parseIntentIfAny();
        showCategoryFragment();
    }

    private void parseIntentIfAny(){
        Intent intent = getIntent();
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        if(intent!=null){
            Uri uri = intent.getData();

            // The match is a plain string prefix, so a one-level tag-list URI does not match here;
            // without a match all three fields keep their defaults of null, null and 0.
            if(uri!=null && uri.toString().startsWith("qiaoxuan://m.qiaoxuan.com/deal/second/tag/list")){
                if(uri.getQueryParameterNames().contains("title"))
                    title = StringUtils.isEmpty(uri.getQueryParameter("title"))?"":uri.getQueryParameter("title");
                if(uri.getQueryParameterNames().contains("subjectId"))
                    subjectId = StringUtils.isEmpty(uri.getQueryParameter("subjectId"))?"":uri.getQueryParameter("subjectId");
                // A level that is not an integer makes Integer.parseInt throw; level then keeps its default.
                if(uri.getQueryParameterNames().contains("level")) {
                    try {
                        level = StringUtils.isEmpty(uri.getQueryParameter("level"))?1:Integer.parseInt(uri.getQueryParameter("level"));
                    } catch (NumberFormatException e) {
                        // level keeps its current value
                    }
                }
            }
        }
    }

    private void showCategoryFragment(){
        categoryFragment = SecondLevelCategoryFragment.newInstance(subjectId,title,level);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragment is already in the container, so a fragment restored
        // after recreation is swapped out rather than stacked; commit applies the change
        // asynchronously.
        transaction.replace(R.id.fragment_container,categoryFragment);
        transaction.commit();
    }
}
