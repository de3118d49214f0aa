/*
 * Fixed header item for the recommended-deals list: both constructors inflate its layout through
 * trackClick, and setView ignores the position because the content never changes.
 */
package com.fenlezo.qiaoxuan.search.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.views.list.items.AbsItem;

public class SearchListRecommendDealHeader extends AbsItem {
    public SearchListRecommendDealHeader(Context context) {
        super(context);
        trackClick();
    }

    public SearchListRecommendDealHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackClick();
    }

    @Override
    public void setView(int position) {

    }

    protected void trackClick() {
        inflateLayout(R.layout.layer_search_recommend_header);
    }
}
