/*
 * Renders one flash-sale session tab, either as a single title line or as a title above a
 * sale-status line, and reports taps to the header that owns it. setData picks the layout from
 * item.dateType, fills in the text, installs the click handler and applies the first highlight
 * through setSelect. setSelect reads the stored item, so it must only be called after setData. A
 * tap that comes within one second of the last accepted tap is dropped. The timestamp for this is
 * static, so the throttle is shared by every item view rather than kept per view.
 */
package com.fenlezo.qiaoxuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.model.XSQSessionItem;

/**
 * 单个场次查看
 */
public class HomeXsqSessionItemView extends RelativeLayout {
    private Context context;
    private LinearLayout twoLineLayout;
    private TextView topText;
    private TextView bottomText;
    private TextView oneLineText;
    private View bottomLine;
    /**
     * Public fields set by setData: position is the index reported on taps, and count is the total
     * number of sessions passed in by the header.
     */
    public int count;
    public int position;
    private XSQSessionItem item;

    public HomeXsqSessionItemView(Context context) {
        super(context);
        initView(context);
    }

    public HomeXsqSessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeXsqSessionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_xsq_session_header_item, this);
        twoLineLayout = (LinearLayout) findViewById(R.id.layer_two_text);
        topText = (TextView) findViewById(R.id.two_line_text_top);
        bottomText = (TextView) findViewById(R.id.two_line_text_bottom);
        oneLineText = (TextView) findViewById(R.id.one_line_text);
        bottomLine = findViewById(R.id.bottom_line);
    }

    public void setData(final XSQSessionItem item, int position, final int count) {
        this.position = position;
        this.count = count;
        this.item = item;
        if (isOneLineDate()) {
            twoLineLayout.setVisibility(GONE);
            oneLineText.setVisibility(VISIBLE);
            oneLineText.setText(item.title);
        } else {
            twoLineLayout.setVisibility(VISIBLE);
            oneLineText.setVisibility(GONE);
            topText.setText(item.title);
            // Types 1, 2 and 3 map to the labels for already started, in progress and starting
            // soon. Any other type leaves bottomText showing whatever it showed before.
            switch (item.type) {
                case 1:
                    bottomText.setText("已开抢");
                    break;
                case 2:
                    bottomText.setText("开抢中");
                    break;
                case 3:
                    bottomText.setText("即将开抢");
                    break;
            }
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 1000 ms throttle suppresses double taps. The listener receives the stored
                // position and the item's time string.
                if (!isRepeatClick(1000)) {
                    if (HomeXsqSessionItemView.this.clickListener != null) {
                        clickListener.onItemViewClick(HomeXsqSessionItemView.this.position, item.time);
                    }
                }
            }
        });
        setSelect(item.selected == 1);
    }


    /**
     * A dateType of 1 or 3 uses the one-line title; every other value uses the two-line layout.
     */
    private boolean isOneLineDate() {
        return item.dateType == 1 || item.dateType == 3;
    }

    /**
     * Static, so one timestamp covers all item views in the process.
     */
    private static long lastClickTime;

    /**
     * Returns true when the last accepted tap was less than dealy ms ago, and stores the time only
     * for taps it accepts. For example, with last 1000, now 1500 and dealy 1000, the gap of 500 is
     * below 1000, so it returns true and lastClickTime stays 1000. At 2100 the gap is 1100, so it
     * returns false and stores 2100. A gap of zero or less counts as not repeated.
     */
    public synchronized boolean isRepeatClick(int dealy) {
        long time = System.currentTimeMillis();
        boolean equ = (time - lastClickTime > 0 && ((time - lastClickTime) < dealy));

        if (!equ) {
            lastClickTime = time;
        }
        return equ;
    }


    private OnItemViewClickListener clickListener;

    public void setOnXsqItemViewClick(OnItemViewClickListener onItemViewClickListener) {
        this.clickListener = onItemViewClickListener;
    }


    /**
     * Selected draws the gold colour and shows the underline. Unselected uses separate colour
     * resources for the title and status lines and hides the underline with INVISIBLE, so the item
     * keeps its height.
     */
    public void setSelect(boolean select) {
        if (select) {
            if (isOneLineDate()) {
                oneLineText.setTextColor(context.getResources().getColor(R.color.app_base_gold_color));
            } else {
                topText.setTextColor(context.getResources().getColor(R.color.app_base_gold_color));
                bottomText.setTextColor(context.getResources().getColor(R.color.app_base_gold_color));
            }
            bottomLine.setVisibility(VISIBLE);
        } else {
            if (isOneLineDate()) {
                oneLineText.setTextColor(context.getResources().getColor(R.color.main_tab_unselected));
            } else {
                topText.setTextColor(context.getResources().getColor(R.color.main_tab_unselected));
                bottomText.setTextColor(context.getResources().getColor(R.color.deal_list_price_with_line));
            }
            bottomLine.setVisibility(INVISIBLE);
        }
    }

    interface OnItemViewClickListener {
        void onItemViewClick(int position, String timeStamp);
    }
}
