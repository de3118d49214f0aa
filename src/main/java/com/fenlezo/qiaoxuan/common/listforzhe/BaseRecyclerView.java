/*
 * Abstract RecyclerView that adds only header and footer counts, which subclasses supply; the
 * scroll listener holds a reference of this type.
 */
package com.fenlezo.qiaoxuan.common.listforzhe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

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

	public abstract int getHeaderViewCount();

	public abstract int getFooterViewCount();
}
