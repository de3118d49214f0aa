/*
 * Builds the horizontally scrolling row of flash-sale sessions on the home page and tracks which
 * one is selected. setData inflates one HomeXsqSessionItemView per item, puts spacer views between
 * them and records the selected position in selectedIndex. A tap on an item, or a call to
 * selectItem, moves the highlight from the old index to the new one and then centres it with
 * scrollToSelected. Only the tap path notifies the listener set through
 * setOnXsqItemViewClickInHeader. setData must run before selectItem, because itemViews is only
 * created there.
 */
package com.fenlezo.qiaoxuan.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.model.XSQSessionItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;

/**
 * 首页 限时抢的场次列表，包括 一排 名称 和 两排 名称日期
 */
public class HomeXsqSessionHeader extends RelativeLayout {

    private Context context;
    private List<XSQSessionItem> items;
    private HorizontalScrollView scrollView;
    private LinearLayout sessionLayout;

    private int selectedIndex; //用来记录选择的位置
    /**
     * Item views in display order. Unlike sessionLayout's children, this list holds no spacers, so
     * index i here is item i of the data.
     */
    private List<HomeXsqSessionItemView> itemViews;

    public HomeXsqSessionHeader(Context context) {
        super(context);
        initView(context);
    }

    public HomeXsqSessionHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeXsqSessionHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_xsq_session_header, this);
        sessionLayout = (LinearLayout) findViewById(R.id.layer_all_session);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
    }

    public void setData(List<XSQSessionItem> items) {
        this.items = items;
        // A null or empty list leaves the views and selection that were built earlier untouched.
        if (this.items != null && this.items.size() > 0) {
            selectedIndex = -1;
            sessionLayout.removeAllViews();
            itemViews = new ArrayList<>();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                HomeXsqSessionItemView itemView = new HomeXsqSessionItemView(context);
                itemView.setData(items.get(i), i, size);
                itemView.setOnXsqItemViewClick(new HomeXsqSessionItemView.OnItemViewClickListener() {
                    @Override
                    public void onItemViewClick(int pos, String time) {
                        // A tap on the item that is already selected does nothing, so the listener
                        // fires only on a real change.
                        if (selectedIndex != pos) {
                            itemViews.get(selectedIndex).setSelect(false);
                            itemViews.get(pos).setSelect(true);
                            selectedIndex = pos;
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(pos, time);
                            }
                            scrollToSelected();
                        }
                    }
                });
                // A spacer goes before every item except the first. For three items the layout
                // children are item, spacer, item, spacer, item.
                if (i != 0) {
                    sessionLayout.addView(LayoutInflater.from(context).inflate(R.layout.home_xsq_session_header_empty_item, null));
                }
                sessionLayout.addView(itemView);
                itemViews.add(itemView);
                // If several items carry selected == 1, the last one becomes selectedIndex. Each
                // item view has already coloured itself from the same flag in its own setData.
                if (items.get(i).selected == 1) {
                    selectedIndex = i;
                }
            }

            // When no item is flagged, the first one is highlighted by default.
            if (this.selectedIndex == -1) {
                selectedIndex = 0;
                itemViews.get(selectedIndex).setSelect(true);
            }
            scrollToSelected();
        }

    }

    /**
     * Scrolls so the selected item sits in the middle of the screen, using offset = left -
     * (screenWidth - width) / 2. For example, left 600, width 200 and screenWidth 1080 give 600 -
     * 440 = 160. The work is posted so that getLeft and getWidth are read after newly added views
     * have had a chance to lay out. smoothScrollTo clamps a negative offset near the start to 0.
     */
    private void scrollToSelected() {
        if (itemViews != null && itemViews.size() > 0 && itemViews.size() > this.selectedIndex) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(itemViews.get(selectedIndex).getLeft() - (DisplayUtils.screenWidth - itemViews.get(selectedIndex).getWidth()) / 2, 0);
                }
            }, 0);
        }
    }

    /**
     * Restores a horizontal pixel offset read earlier with getScrollStatus. It applies at once,
     * with no animation.
     */
    public void setScrollStatus(int curPosition){
        this.scrollView.setScrollX(curPosition);
    }

    public int getScrollStatus(){
       return this.scrollView.getScrollX();
    }

    /**
     * Unlike a tap, this moves the highlight without calling itemClickListener. It also runs when
     * position already equals selectedIndex.
     */
    public void selectItem(int position){
        itemViews.get(selectedIndex).setSelect(false);
        itemViews.get(position).setSelect(true);
        selectedIndex = position;
        scrollToSelected();
    }

    private OnItemClickListener itemClickListener;

    public void setOnXsqItemViewClickInHeader(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String timeStamp);
    }
}
