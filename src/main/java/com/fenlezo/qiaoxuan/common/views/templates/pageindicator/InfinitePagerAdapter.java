/*
 * Wraps another PagerAdapter and reports an almost unlimited page count, so a ViewPager can keep
 * swiping in one direction. Before a page is created or destroyed, its virtual position is folded
 * into the wrapped adapter's range with a modulo. Update, state and view-matching calls go
 * straight to the wrapped adapter. The banner helpers cast that adapter to LoopBannerAdapter, so
 * they need that type; only clear() checks the type first.
 */
package com.fenlezo.qiaoxuan.common.views.templates.pageindicator;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.qiaoxuan.common.views.templates.banner.BannerItemView;
import com.fenlezo.qiaoxuan.common.views.templates.banner.LoopBannerAdapter;

import java.util.List;

public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * Wrapped adapter that owns the real pages; every delegated call reads it, so it must not be
     * null.
     */
    private PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    /**
     * Requires the wrapped adapter to be a LoopBannerAdapter, otherwise the cast throws.
     */
    public void clearView() {
        ((LoopBannerAdapter) getRealAdapter()).clearView();
    }

    @Override
    public int getCount() {
        // effectively endless so the pager can keep looping
        return Integer.MAX_VALUE;
    }

    public void addBannerView(BannerItemView bannerItemView) {
        ((LoopBannerAdapter) getRealAdapter()).addBannerView(bannerItemView);
    }

    public void notifyList(List datas) {
        ((LoopBannerAdapter) getRealAdapter()).notifyList(datas);
    }

    public void clear() {
        if (getRealAdapter() instanceof LoopBannerAdapter) {
            ((LoopBannerAdapter) getRealAdapter()).clear();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // The wrapped adapter's answer decides whether pages are rebuilt after
        // notifyDataSetChanged.
        return adapter.getItemPosition(object);
    }

    /**
     * @return the {@link #getCount()} result of the wrapped adapter
     */
    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // map the virtual position onto the wrapped adapter's range
        if (getRealCount() == 0) {
            // With no real pages nothing is created, and null becomes the page object.
            return null;
        }
        // Example: with 3 real pages, virtual position 7 maps to 7 % 3 = 1.
        int virtualPosition = position % getRealCount();
        return adapter.instantiateItem(view, virtualPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A zero real count would make the modulo divide by zero, so a View page is removed from
        // the container directly instead.
        if (getRealCount() == 0) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
            return;
        }
        int virtualPosition = position % getRealCount();
        adapter.destroyItem(container, virtualPosition, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        adapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }
}
