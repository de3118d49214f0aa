/*
 * Static tip banner item that only inflates a fixed top-image layout. setView ignores the position
 * and no deal field is read, so it can sit in the list without setSimpleDeal.
 */
package com.fenlezo.qiaoxuan.common.views.list.items;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlezo.qiaoxuan.R;

public class HomeListTipItem extends AbsItem{

    public HomeListTipItem(Context context) {
        super(context);
        initLayout();

    }

    public HomeListTipItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }


    protected void initLayout() {
        inflateLayout(R.layout.layer_home_deal_list_top_image);
    }


    @Override
    public void setView(int position) {

    }
}
