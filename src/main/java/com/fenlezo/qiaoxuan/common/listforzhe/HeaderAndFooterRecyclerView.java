/*
 * RecyclerView that installs a HeaderAndFooterRecyclerViewAdapter: setAdapter keeps the caller's
 * adapter as innerAdapter and hands the wrapper, outerAdapter, to RecyclerView. Header and footer
 * views are counted, added and read through the wrapper. The load-more listener drives the footer
 * through setFooterViewState, which adds a LoadingFooter the first time and afterwards only
 * changes that footer's state.
 */
package com.fenlezo.qiaoxuan.common.listforzhe;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.HeaderAndFooterRecyclerViewAdapter;

public class HeaderAndFooterRecyclerView extends BaseRecyclerView {
	private HeaderAndFooterRecyclerViewAdapter outerAdapter;
	private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;

	public HeaderAndFooterRecyclerView(Context context) {
		super(context);
	}

	public HeaderAndFooterRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderAndFooterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Adapter getInnerAdapter() {
		return innerAdapter;
	}

	public Adapter getOuterAdapter() {
		return outerAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {

		// A wrapper is used as is; a new wrapper is created around each different plain adapter set.
		if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
			outerAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
		} else if (null == outerAdapter || adapter != this.innerAdapter) {
			outerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
		}
		this.innerAdapter = adapter;

		super.setAdapter(outerAdapter);
	}

	@Override
	public int getHeaderViewCount() {
		return null != outerAdapter ? outerAdapter.getHeaderViewsCount() : 0;
	}

	@Override
	public int getFooterViewCount() {
		return null != outerAdapter ? outerAdapter.getFooterViewsCount() : 0;
	}

	public void addFooterView(View footer) {
		if (null != footer) {
			// Builds a wrapper when an inner adapter exists but no wrapper has been made yet.
			if (null != innerAdapter && null == outerAdapter && !(innerAdapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
				outerAdapter = new HeaderAndFooterRecyclerViewAdapter(innerAdapter);
			}
			// Only one footer is kept; once one exists, later calls add nothing.
			if (null != outerAdapter && outerAdapter.getFooterViewsCount() == 0) {
				outerAdapter.addFooterView(footer);
			}
		} else {
			// A null footer throws instead of being ignored.
			throw new RuntimeException("footer is null");
		}
	}

	public void setFooterViewState(Activity activity, LoadingFooter.State status) {
		if (getFooterViewCount() > 0) {
			// A footer that is not a LoadingFooter keeps its look; the state is not applied to it.
			if (getFooterView() instanceof LoadingFooter) {
				((LoadingFooter) getFooterView()).setState(status);
			}
		} else {
			LoadingFooter footer = new LoadingFooter(activity);
			footer.setState(status);
			addFooterView(footer);
		}
	}

	public LoadingFooter.State getFooterViewState() {
		if (getFooterViewCount() > 0) {
			return ((LoadingFooter) getFooterView()).getState();
		}
		// Without a footer the reported state is Normal.
		return LoadingFooter.State.Normal;
	}

	public View getFooterView() {
		return null == outerAdapter ? null : outerAdapter.getFooterView();
	}

	public View getHeaderView() {
		return null == outerAdapter ? null : outerAdapter.getHeaderView();
	}
}
