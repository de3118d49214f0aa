/*
 * Shows the "everyone is searching" recommended words as colored chips. The constructor inflates
 * the layout and adds the title, then fetches the recommendation JSON on a background thread. It
 * posts the response to the UI thread, where showRecommendWords parses the "results" list into
 * chips. The whole view is shown when the list has entries and hidden otherwise. Tapping a chip
 * either opens search results for the word or routes to the chip's jumpUrl, depending on hitType,
 * and reports an event.
 */
package com.fenlezo.qiaoxuan.search.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.search.activity.SearchResultActivity;
import com.fenlezo.qiaoxuan.search.model.EveryoneIsSearchingModel;

import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.AppRouter;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.EventTracker;
import unnamed.ModelParser;
import unnamed.NetworkWorker;
import unnamed.RequestParams;

public class SearchZhiDeSouView extends LinearLayout {

    private Activity activity;
    private FlowLayout flowLayout;
    private LinearLayout titleLayout;

    public SearchZhiDeSouView(Context context) {
        this(context, null);
    }

    public SearchZhiDeSouView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchZhiDeSouView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.layer_search_midpage_zhidesou_view, this);
        initTitle();

        // The blocking network call runs off the UI thread, and titleLayout.post hands the
        // response back to the UI thread, where views may be changed. A failed request is only
        // printed, so the view keeps its inflated state.
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    new RequestParams();
                    String recommendJson = NetworkWorker.getInstance()
                            .getSync(ApiUrls.searchEveryoneUrl);
                    titleLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            showRecommendWords(recommendJson);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initTitle() {
        titleLayout = (LinearLayout) findViewById(R.id.title_search_zhidesou);
        titleLayout.addView(createTitleView());

    }

    private TextView createTitleView() {
        TextView textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#403E3A"));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setText("大家都在搜");
        return textView;
    }

    public void showRecommendWords(String recommend) {
        // flowLayout is first assigned here, which is why getFlowLayoutChildCount checks it for
        // null.
        flowLayout = (FlowLayout) findViewById(R.id.layer_search_zhidesou_flowlayout);
        try {
            ArrayList<EveryoneIsSearchingModel> list = ModelParser
                    .parseList(recommend, EveryoneIsSearchingModel.class, "results");
            // A null or empty list hides the whole view; a parse exception skips to the outer
            // catch and leaves visibility unchanged.
            if (list != null && list.size() > 0) {
                setVisibility(VISIBLE);
                for (int i = 0; i < list.size(); i++) {
                    // Each entry has its own try, so after a failing entry the loop still builds
                    // the chips that follow.
                    try {
                    final EveryoneIsSearchingModel model = list.get(i);
                    final int index = i;
                    RecommendWordView recommendWordView = new RecommendWordView(getContext(),
                            model.recommendWord, model.fontColor, model.rimColor);
                    recommendWordView.setLayoutParams(
                            new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    recommendWordView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // hitType 0 searches the word and 1 opens jumpUrl; any other value
                            // only reports the event.
                            if (model.hitType == 0) {
                                SearchResultActivity
                                        .launch(activity, model.recommendWord, -1);
                            } else if (model.hitType == 1) {
                                AppRouter.openUrl(activity, model.jumpUrl);
                            }
                            // Reports a 1-based position together with the URL-encoded word.
                            EventTracker.reportEvent("hotsearch", "3", index + 1 + "",
                                    URLEncoder.encode(model.recommendWord), "page_exchange");
                        }
                    });
                    flowLayout.addView(recommendWordView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                setVisibility(GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until a response has been shown, since flowLayout is set only in
     * showRecommendWords.
     */
    public int getFlowLayoutChildCount() {
        if (flowLayout == null) {
            return 0;
        }
        return flowLayout.getChildCount();
    }

    /**
     * Hides or shows only the title row; the chips and the view's own visibility are untouched.
     */
    public void setTitleOfZhidesou(boolean isShow) {
        if (isShow) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    class RecommendWordView extends RelativeLayout {

        public RecommendWordView(Context context, String word, String fontColor,
                String rimColor) {
            super(context);
            bind(word, fontColor, rimColor);
        }

        @SuppressLint("SetTextI18n")
        public void bind(String word, String fontColor, String rimColor) {
            LayoutInflater.from(getContext()).inflate(R.layout.layer_search_zhidesou_item_view, this);
            TextView textView = (TextView) findViewById(R.id.tv_searchv_item);
            if (!AppUtils.isEmptyOrNull(fontColor)) {
                // Server colors come without alpha; the "#FF" prefix makes them opaque, so
                // "FF5000" becomes "#FFFF5000". A malformed value throws, and the catch in
                // showRecommendWords then skips only that chip.
                textView.setTextColor(Color.parseColor("#FF" + fontColor));
            }
            // A rim color gives the chip a white fill with a 0.5 dp border in that color; without
            // one, the item layout's own background stays.
            if (!AppUtils.isEmptyOrNull(rimColor)) {
                int rimColorInt = Color.parseColor("#FF" + rimColor);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.WHITE);
                drawable.setStroke(DisplayUtils.dpToPx(getContext(), 0.5f), rimColorInt);
                textView.setBackgroundDrawable(drawable);
            }
            // Appending "" shows a null word as the text "null" instead of passing null.
            textView.setText(word + "");
        }
    }
}
