/*
 * PagerAdapter over a list of BannerItemView holders. Each page is the view a holder's getView
 * inflates; it is added to the container and used as its own key. Every change calls
 * notifyDataSetChanged, and because getItemPosition returns POSITION_NONE, the pager then drops
 * and rebuilds every page.
 */
package com.fenlezo.qiaoxuan.common.views.templates.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LoopBannerAdapter extends PagerAdapter {
    private List<BannerItemView> mViews;
    private Context mContext;
    public LoopBannerAdapter(Context context) {
        super();
        mContext = context;
        mViews = new ArrayList<>();
    }

    public void addBannerView(BannerItemView itemView) {
        mViews.add(itemView);
        notifyDataSetChanged();
    }

    public void clearView(){
        mViews.clear();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void notifyList(@SuppressWarnings("rawtypes") List mList) {
        // This keeps the caller's list itself rather than a copy, so a later clearView or clear
        // also empties that list.
        mViews = mList;
        notifyDataSetChanged();
    }

    public void clear() {
        mViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The position indexes the list directly, from 0 to getCount minus 1. A new view is
        // inflated each time a page is created.
        View view = mViews.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
