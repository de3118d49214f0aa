/*
 * Abstract RecyclerView base that adds no behaviour of its own. It only requires each subclass to
 * report how many header and footer views it holds and where a middle empty-state view sits, so
 * code holding the base type can ask for these without knowing the subclass.
 */
package com.fenlezo.qiaoxuan.common.views.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView扩展类
 */
public abstract class BaseRecyclerView extends RecyclerView {
    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 头部view的个数
     * @return
     */
    public abstract int getHeaderViewCount();

    /**
     * 中间空状态view的位置
     * @return
     */
    public abstract int getMiddleEmptyViewPosition();

    /**
     * 底部view的个数
     * @return
     */
    public  abstract int getFooterViewCount();
}
