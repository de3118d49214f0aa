/*
 * Keeps the current sort as the filter and order pair. onClick works out a new pair, stores it,
 * repaints the four labels and the price icon through updateStatus, and only then calls the
 * listener, which reads the pair back through getFilter and getOrder. init inflates the layout,
 * sends all four options to onClick and paints the starting state of overall with no direction.
 * Taps that leave the pair unchanged neither repaint nor notify.
 */
package com.fenlezo.qiaoxuan.view;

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

/**
 * Sort bar of the level-2 category page, sent with the deal list as filter and order. filter is
 * the option: 0 overall, 1 sales, 2 commission, 3 price. order is the direction: -1 none (overall),
 * 0 up, 1 down. A tap that changes either one tells the listener.
 */
public class CategorySortHeaderView extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept only so updateTextColor can look up colour resources.
     */
    private Context context;
    private LinearLayout overallLayout, salesLayout, commissionLayout, priceLayout;
    private TextView overallText, salesText, commissionText, priceText;
    private ImageView priceIcon;

    /**
     * The starting pair is overall with no direction, which is also what the overall option sets.
     */
    private int filter = 0;
    private int order = -1;

    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnSortTypeChangedListener sortTypeChangedListener;

    public CategorySortHeaderView(Context context) {
        super(context);
        init(context);
    }

    public CategorySortHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategorySortHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layer_category_sort_header, this);
        overallLayout = (LinearLayout) findViewById(R.id.layer_category_sort_overall);
        salesLayout = (LinearLayout) findViewById(R.id.layer_category_sort_sales);
        commissionLayout = (LinearLayout) findViewById(R.id.layer_category_sort_commission);
        priceLayout = (LinearLayout) findViewById(R.id.layer_category_sort_price);
        overallText = (TextView) findViewById(R.id.tv_category_sort_overall);
        salesText = (TextView) findViewById(R.id.tv_category_sort_sales);
        commissionText = (TextView) findViewById(R.id.tv_category_sort_commission);
        priceText = (TextView) findViewById(R.id.tv_category_sort_price);
        priceIcon = (ImageView) findViewById(R.id.img_category_sort_price);
        overallLayout.setOnClickListener(this);
        salesLayout.setOnClickListener(this);
        commissionLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        // Commission is shown only to VIP users, as on the search page.
        commissionLayout.setVisibility(Tao800Application.isVipUser() ? VISIBLE : GONE);
        // Paints the starting state so the overall label is highlighted and the price icon is
        // neutral before any tap.
        updateStatus();
    }

    @Override
    public void onClick(View v) {
        // Starting from the current pair means a tap on any other view leaves it unchanged, and
        // the check below then returns early.
        int newFilter = filter;
        int newOrder = order;
        if (v == overallLayout) {
            newFilter = 0;
            newOrder = -1;
        } else if (v == salesLayout) {
            newFilter = 1;
            // Sales and commission always sort downward, so tapping them again changes nothing.
            newOrder = 1;
        } else if (v == commissionLayout) {
            newFilter = 2;
            newOrder = 1;
        } else if (v == priceLayout) {
            // Price starts going up and turns round on each further tap.
            newFilter = 3;
            // Only a second tap while price is already going up turns it down. From any other
            // option, or from price going down, the order becomes 0 (up), so taps on price
            // alternate 0, 1, 0.
            newOrder = filter == 3 && order == 0 ? 1 : 0;
        }
        // Tapping the option already chosen (other than price) changes nothing.
        if (newFilter == filter && newOrder == order) {
            return;
        }
        filter = newFilter;
        order = newOrder;
        // The labels are repainted before the listener runs, so the bar already shows the new sort
        // while the list reloads.
        updateStatus();
        if (sortTypeChangedListener != null) {
            sortTypeChangedListener.onSortTypeChanged();
        }
    }

    private void updateStatus() {
        updateTextColor(overallText, filter == 0);
        updateTextColor(salesText, filter == 1);
        updateTextColor(commissionText, filter == 2);
        updateTextColor(priceText, filter == 3);
        // The icon shows a direction only for price; every other option resets it to the neutral
        // picture.
        if (filter != 3) {
            priceIcon.setImageResource(R.drawable.sort_default_icon);
        } else {
            priceIcon.setImageResource(order == 0 ? R.drawable.sort_up_icon : R.drawable.sort_down_icon);
        }
    }

    private void updateTextColor(TextView textView, boolean isActive) {
        // Exactly one label is gold at a time, because updateStatus passes true only for the label
        // whose index equals filter.
        textView.setTextColor(context.getResources().getColor(isActive ? R.color.app_base_gold_color : R.color.color666));
    }

    public int getFilter() {
        return filter;
    }

    public int getOrder() {
        return order;
    }

    public void setOnSortTypeChangedListener(OnSortTypeChangedListener listener) {
        sortTypeChangedListener = listener;
    }

    public interface OnSortTypeChangedListener {
        void onSortTypeChanged();
    }
}
