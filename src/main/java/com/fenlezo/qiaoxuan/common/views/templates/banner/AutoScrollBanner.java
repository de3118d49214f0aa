/*
 * Banner view that inflates its layout, wires a looping pager to an InfinitePagerAdapter wrapping
 * a LoopBannerAdapter, and links a page indicator to that pager. showBannerViews builds one
 * BannerItemView per model, hands them to the adapter, sets the paging and indicator flags by item
 * count, and jumps to a start page. Window visibility changes pause and recover the pager's auto
 * cycle, while startSroll and stopSroll start or stop it outright. The click listener must be set
 * before showBannerViews, because it is copied into each item only when the items are built.
 */
package com.fenlezo.qiaoxuan.common.views.templates.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenlezo.qiaoxuan.common.views.templates.pageindicator.InfinitePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import com.fenlezo.qiaoxuan.R;
import unnamed.DisplayUtils;

/**
 * 自动滚动的banner
 *
 */
public class AutoScrollBanner extends RelativeLayout {
    private Context mContext;
    BannerItemView.OnItemImageClickListener listener;
    private LoopViewPager mViewPager;
    private PagerAdapter mBannerAdater;
    private LoopBezierPageIndicator mPageIndicator;

    public AutoScrollBanner(Context context) {
        super(context);
        init(context);
    }

    public AutoScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoScrollBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors run this setup.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.auto_scroll_banner, this);
        mViewPager = (LoopViewPager) findViewById(R.id.vp_ad_view_pager);
        mBannerAdater = new InfinitePagerAdapter(new LoopBannerAdapter(mContext));
        mViewPager.setAdapter(mBannerAdater);
        mPageIndicator = (LoopBezierPageIndicator) findViewById(R.id.idc_ad_indicator);
        mPageIndicator.setViewPager(mViewPager);

        // The pager's existing layout params are edited in place. The width is fixed to
        // DisplayUtils.screenWidth, so it does not follow the banner's own width, and the height
        // fills the banner.
        LayoutParams params = (LayoutParams) mViewPager.getLayoutParams();
        params.width = DisplayUtils.screenWidth;
        params.height = LayoutParams.MATCH_PARENT;

    }

    /**
     * 显示item的界面
     */
    public void showBannerViews(List<BannerModel> bannerModel) {
        // A null list keeps the current pages and only swaps in the default banner background. An
        // empty list takes the multi-item branch below, but it never starts scrolling because its
        // size is not above one.
        if (null != bannerModel) {
            setVisibility(View.VISIBLE);
            // One banner turns off swiping and the indicator's circle. Two or more banners turn
            // both on.
            if (bannerModel.size() == 1) {
                mViewPager.setNoScroll(true);
                mPageIndicator.setNeedCircle(false);
            } else {
                mViewPager.setNoScroll(false);
                mPageIndicator.setNeedCircle(true);
            }
            mPageIndicator.setRealCount(bannerModel.size(), 0);
            mViewPager.setPageSize(bannerModel.size());
            ((InfinitePagerAdapter) mBannerAdater).clearView();
            List<View> viewslist = new ArrayList<View>();
            // Item views are rebuilt from scratch on every call, so each item gets whatever
            // listener is set at this moment.
            for (int i = 0, len = bannerModel.size(); i < len; i++) {
                BannerItemView bannerItemView = new BannerItemView(mContext);
                if (null != listener) {
                    bannerItemView.setOnItemClickListener(listener);
                }
                bannerItemView.setBannerModel(bannerModel.get(i));
                viewslist.add(bannerItemView);
            }
            ((InfinitePagerAdapter) mBannerAdater).notifyList(viewslist);
            mViewPager.setAdapter(mBannerAdater);
            // Auto scrolling starts only with more than one banner. A single banner stops any
            // cycle left running from an earlier list.
            if (dataVisibility()) {
                if (null != mViewPager) {
                    if (bannerModel.size() > 1) {
                        startSroll();
                    } else {
                        stopSroll();
                    }
                } else {
                    stopSroll();
                }
            }
            mPageIndicator.setVisibility(VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            // The start page is a hundred times the banner count, so 3 banners open at item 300.
            int start = bannerModel.size() * 100;
            mViewPager.setCurrentItem(start);
        } else {
            mPageIndicator.setBackground(null);
            mViewPager.setBackgroundResource(R.drawable.default_img_banner);
        }
    }

    private boolean dataVisibility() {
        return getVisibility() == View.VISIBLE;
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The cycle is paused while the window is hidden and recovered when it becomes visible
        // again.
        if (visibility == View.VISIBLE) {
            recoverCycle();
        } else {
            pauseAutoCycle();
        }
    }

    public void startSroll() {
        if (null != mViewPager) {
            mViewPager.startAutoCycle();
        }
    }

    public void stopSroll() {
        if (null != mViewPager) {
            mViewPager.stopAutoCycle();
        }
    }

    public void pauseAutoCycle() {
        if (null != mViewPager) {
            mViewPager.pauseAutoCycle();
        }
    }

    public void recoverCycle() {
        if (null != mViewPager) {
            mViewPager.recoverCycle();
        }
    }

    /**
     * The listener is only stored here. It reaches the items the next time showBannerViews builds
     * them.
     */
    public void setOnItemClickListener(final BannerItemView.OnItemImageClickListener listener) {
        this.listener = listener;
    }
}
