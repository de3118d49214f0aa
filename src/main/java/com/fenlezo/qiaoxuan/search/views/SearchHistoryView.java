/*
 * Shows the user's stored search keywords as tappable chips in a flow layout, under a title row
 * that holds a clear button. The constructor inflates the layout, builds the title row and then
 * calls loadHistory. loadHistory reads the history string from SearchHistory, parses it as a JSON
 * array and adds one chip for each non-empty entry. Tapping a chip reports an event, opens the
 * results screen for that keyword and finishes the hosting Activity. The clear button asks for
 * confirmation, then empties both the chips and the stored history and notifies an optional
 * ClearHistoryListener.
 */
package com.fenlezo.qiaoxuan.search.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.search.activity.SearchResultActivity;

import java.net.URLEncoder;

import unnamed.AppUtils;
import unnamed.CommonDialog;
import unnamed.DisplayUtils;
import unnamed.EventTracker;
import unnamed.JsonArrayWrapper;
import unnamed.SearchHistory;

public class SearchHistoryView extends LinearLayout {

    /**
     * Set only when the view is created with an Activity context; the title views, the clear
     * dialog and startSearch all rely on it.
     */
    private Activity activity;
    /**
     * Assigned in loadHistory, which the constructor calls, so showClearDialog can clear it later.
     */
    private FlowLayout historyFlowLayout;
    private ClearHistoryListener clearListener;
    private LinearLayout titleLayout;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // The layout must be inflated before initTitle and loadHistory, since both look up
        // children of this layout by id.
        LayoutInflater.from(getContext()).inflate(R.layout.layer_search_midpage_history_view, this);
        initTitle();
        loadHistory();
    }

    private void initTitle() {
        titleLayout = (LinearLayout) findViewById(R.id.title_search_sousuo_lishi);
        titleLayout.addView(createTitleView());
        titleLayout.addView(createClearButton());
    }

    /**
     * Appends chips to the flow layout without removing any already there. When nothing is stored,
     * the title row is hidden; otherwise its visibility is left as the layout sets it.
     */
    public void loadHistory() {
        historyFlowLayout = (FlowLayout) findViewById(R.id.layer_search_lishi_flowlayout);
        String historyWords = SearchHistory.getSearchHistory();
        if (AppUtils.isEmptyOrNull(historyWords)) {
            setTitleOfZhidesou(false);
        } else {
            JsonArrayWrapper jsonArray = new JsonArrayWrapper(historyWords);

            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (!AppUtils.isEmptyOrNull(jsonArray.getString(i))) {
                        final String keyword = jsonArray.getString(i);
                        // index is the position in the stored array and counts skipped empty
                        // entries, so for ["a", "", "b"] the chip for b reports position 3 (index
                        // 2 + 1).
                        final int index = i;
                        HistoryItemView historyItemView = new HistoryItemView(getContext(), jsonArray.getString(i));
                        historyItemView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        historyItemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!TextUtils.isEmpty(keyword)) {
                                        // The position is sent 1-based and the keyword
                                        // URL-encoded; any exception from reporting or launching
                                        // is caught and printed rather than thrown out of the
                                        // click handler.
                                        EventTracker.reportEvent("search", "2", index + 1 + "",
                                                URLEncoder.encode(keyword), "page_exchange");
                                        startSearch(keyword);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        historyFlowLayout.addView(historyItemView);
                    }
                }
            }
        }
    }

    /**
     * Passes -1 as the third launch argument and finishes the hosting Activity, so going back from
     * the results skips this page.
     */
    public void startSearch(String keyword) {
        SearchResultActivity.launch(activity, keyword, -1);
        activity.finish();
    }

    private TextView createTitleView() {
        TextView textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(Color.parseColor("#403E3A"));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DisplayUtils.dpToPx(activity, 3.5f);
        params.gravity = Gravity.LEFT;
        // Weight 1 lets the title take the spare width of the row, leaving the clear button at its
        // own fixed width.
        params.weight = 1;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.LEFT);
        textView.setText("搜索历史");
        return textView;
    }

    private ImageView createClearButton() {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.search_clear_history);
        // The width is 100 raw pixels, not density-scaled; the height fills the title row.
        LayoutParams params = new LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = DisplayUtils.dpToPx(activity, 2.5f);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        return imageView;
    }

    private void showClearDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setMessage("确认删除所有历史记录？");
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the title, drops the chips and wipes the stored history before
                        // notifying the listener, so the listener sees an already empty history.
                        setTitleOfZhidesou(false);
                        historyFlowLayout.removeAllViews();
                        SearchHistory.clearSearchHistory();
                        if (clearListener != null) {
                            clearListener.onClearHistory();
                        }
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * GONE removes the title row from layout instead of only making it invisible; the chips are
     * not affected.
     */
    public void setTitleOfZhidesou(boolean isShow) {
        if (isShow) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    public void setClearSearchHistory(ClearHistoryListener listener) {
        this.clearListener = listener;
    }

    class HistoryItemView extends RelativeLayout {

        public HistoryItemView(Context context, String text) {
            super(context);
            bindWord(text);
        }

        public void bindWord(String text) {
            LayoutInflater.from(getContext()).inflate(R.layout.layer_search_history_item_view, this);
            TextView textView = (TextView) findViewById(R.id.tv_search_lishi_item);
            // Appending "" turns a null text into the string "null" rather than passing null.
            textView.setText(text + "");
        }
    }

    /**
     * Called only after the user confirms clearing, once the stored history has been wiped.
     */
    public interface ClearHistoryListener {
        void onClearHistory();
    }

}
