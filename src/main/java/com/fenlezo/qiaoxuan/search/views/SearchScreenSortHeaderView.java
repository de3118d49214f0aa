/*
 * Draws the sort tab bar and keeps track of which sort is in force. A tap writes the wanted
 * screen_type and sort_type into pendingStatus. If that differs from appliedStatus, the old tab is
 * drawn inactive and the new one active, pendingStatus is cloned into appliedStatus, and the
 * listener is told. Callers read the result through getSortType and getOrderType, which both read
 * appliedStatus. The commission tab is shown only to VIP users.
 */
package com.fenlezo.qiaoxuan.search.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.search.model.SearchScreenSortStatusModel;

public class SearchScreenSortHeaderView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private LinearLayout comprehensiveLayout, priceLayout, commissionLayout, salesLayout;
    private TextView comprehensiveText, priceText, commissionText, salesText;
    private ImageView priceIcon;

    /**
     * pendingStatus is reused for every tap; appliedStatus holds the sort last drawn and reported,
     * and is kept as a separate clone so later taps don't change it.
     */
    private SearchScreenSortStatusModel pendingStatus, appliedStatus;

    private SortTypeChangedListener sortTypeChangedListener;

    public SearchScreenSortHeaderView(Context context) {
        super(context);
        init(context);
    }

    public SearchScreenSortHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchScreenSortHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layer_search_sort_header, this);
        bindViews();
        pendingStatus = new SearchScreenSortStatusModel();
        appliedStatus = new SearchScreenSortStatusModel();
        // Highlights the tab matching the new model's default screen_type.
        updateStatus(appliedStatus, true);
    }

    private void bindViews() {
        comprehensiveLayout = (LinearLayout) findViewById(R.id.layer_sort_type_zonghe);
        priceLayout = (LinearLayout) findViewById(R.id.layer_sort_type_price);
        commissionLayout = (LinearLayout) findViewById(R.id.layer_sort_type_yongjing);
        salesLayout = (LinearLayout) findViewById(R.id.layer_sort_type_xiaoliang);
        comprehensiveText = (TextView) findViewById(R.id.tv_sort_type_zonghe);
        priceText = (TextView) findViewById(R.id.tv_sort_type_price);
        commissionText = (TextView) findViewById(R.id.tv_sort_type_yongjing);
        salesText = (TextView) findViewById(R.id.tv_sort_type_xiaoliang);
        priceIcon = (ImageView) findViewById(R.id.img_sort_type_price);
        comprehensiveLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        commissionLayout.setOnClickListener(this);
        salesLayout.setOnClickListener(this);
        // Hidden with GONE for non-VIP users, so the other tabs take up its space.
        if (Tao800Application.isVipUser()) {
            commissionLayout.setVisibility(VISIBLE);
        } else {
            commissionLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // screen_type codes: 0 comprehensive, 1 sales, 2 commission, 3 price; sort_type is -1 for
        // comprehensive and 1 for sales and commission.
        if (v == comprehensiveLayout) {
            setPendingStatus(0, -1);
        } else if (v == priceLayout) {
            // Price toggles: the first tap sets sort 0 (up arrow), a tap while price with 0 is
            // applied sets 1 (down arrow), and the next tap goes back to 0.
            if (appliedStatus.screen_type == 3 &&
                    appliedStatus.sort_type == 0) {
                setPendingStatus(3, 1);
            } else {
                setPendingStatus(3, 0);
            }
        } else if (v == commissionLayout) {
            setPendingStatus(2, 1);
        } else if (v == salesLayout) {
            setPendingStatus(1, 1);
        }
        notifyIfChanged();
    }

    private void setPendingStatus(int orderType, int sortType) {
        pendingStatus.screen_type = orderType;
        pendingStatus.sort_type = sortType;
    }

    private void notifyIfChanged() {
        // Tapping the tab already applied, e.g. sales with (1, 1), returns here with no redraw and
        // no callback.
        if (pendingStatus.isSameStatus(appliedStatus)) {
            return;
        }
        // The old tab is cleared before the new one is set; when both are price, the reverse order
        // would end with gray price text and the default icon.
        updateStatus(appliedStatus, false);
        updateStatus(pendingStatus, true);
        try {
            appliedStatus = (SearchScreenSortStatusModel) pendingStatus.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sortTypeChangedListener != null) {
            sortTypeChangedListener.onSortTypeChanged();
        }
    }

    private void updateStatus(SearchScreenSortStatusModel sortStatusModel, boolean isSelected) {
        // screen_type values outside 0 to 3 match no case and leave every tab unchanged.
        switch (sortStatusModel.screen_type) {
            case 0:
                updateTextColor(comprehensiveText, isSelected);
                break;
            case 1:
                updateTextColor(salesText, isSelected);
                break;
            case 2:
                updateTextColor(commissionText, isSelected);
                break;
            case 3:
                updateTextColor(priceText, isSelected);
                updateIcon(priceIcon, isSelected, sortStatusModel.sort_type);
                break;
        }
    }

    private void updateIcon(ImageView iconView, boolean isActive, int sortType) {
        // Active with 0 shows the up arrow and with 1 the down arrow; inactive or -1 shows the
        // default icon; any other active value leaves the icon as it was.
        if (isActive && sortType != -1) {
            if (sortType == 0) {
                iconView.setImageResource(R.drawable.sort_up_icon);
            } else if (sortType == 1) {
                iconView.setImageResource(R.drawable.sort_down_icon);
            }
        } else {
            iconView.setImageResource(R.drawable.sort_default_icon);
        }
    }

    private void updateTextColor(TextView textView, boolean isActive) {
        if (isActive) {
            textView.setTextColor(context.getResources().getColor(R.color.app_base_gold_color));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.color666));

        }
    }

    public int getSortType() {
        return appliedStatus.getSortType();
    }

    public int getOrderType() {
        return appliedStatus.getOrderType();
    }

    public void setOnSortTypeChangedListener(SortTypeChangedListener listener) {
        sortTypeChangedListener = listener;
    }

    public interface SortTypeChangedListener {
        void onSortTypeChanged();
    }

}
