/*
 * Opens a screen that holds one category fragment, set up from a deep link. onCreate sets the
 * shared category layout, then reads title, subjectId and level from the launching intent's URI,
 * and only then builds the fragment from those three values and places it in the fragment
 * container, so the parsing must come first. BaseActivity's own intent handling has already run
 * inside super.onCreate.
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
import com.fenlezo.qiaoxuan.frgment.OneLevelCategoryFragment;

import unnamed.StringUtils;

public class OneLevelCategoryActivity extends BaseActivity {

    private OneLevelCategoryFragment categoryFragment;

    /**
     * These stay null, and level stays 0, when the intent has no URI, when the URI has another
     * prefix, or when the parameter is absent.
     */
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

            // Only URIs that begin with the tag-list prefix are read; for example
            // ...?title=Shoes&subjectId=12&level=2 gives title "Shoes", subjectId "12" and level
            // 2.
            if(uri!=null && uri.toString().startsWith("qiaoxuan://m.qiaoxuan.com/deal/tag/list")){
                if(uri.getQueryParameterNames().contains("title"))
                    title = StringUtils.isEmpty(uri.getQueryParameter("title"))?"":uri.getQueryParameter("title");
                if(uri.getQueryParameterNames().contains("subjectId"))
                    subjectId = StringUtils.isEmpty(uri.getQueryParameter("subjectId"))?"":uri.getQueryParameter("subjectId");
                // A non-numeric level makes Integer.parseInt throw; level then keeps its default.
                if(uri.getQueryParameterNames().contains("level")) {
                    try {
                        // A level that is present but empty becomes 1, while an absent one leaves
                        // the field at 0.
                        level = StringUtils.isEmpty(uri.getQueryParameter("level"))?1:Integer.parseInt(uri.getQueryParameter("level"));
                    } catch (NumberFormatException e) {
                        // level keeps its current value
                    }
                }
            }
        }
    }

    private void showCategoryFragment(){
        categoryFragment = OneLevelCategoryFragment.newInstance(subjectId,title,level);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container,categoryFragment);
        transaction.commit();
    }

}
