/*
 * A RecyclerView that swaps its own visibility with an external empty view according to the
 * adapter's item count. When a scroll comes to rest with the last item flush against the bottom
 * edge, it also scrolls back 3dp. setAdapter moves the data observer from the old adapter to the
 * new one and checks the count at once. setEmptyView does not check, so an empty view set after
 * the adapter takes effect only on the next data change.
 */
package com.fenlezo.qiaoxuan.common.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;

public class EmptySupportRecyclerView extends RecyclerView {
	private View emptyView;

	public EmptySupportRecyclerView(Context context) {
		super(context);

		initScrollListener();
	}

	public EmptySupportRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		initScrollListener();
	}

	public EmptySupportRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initScrollListener();
	}

	// 滚动停止且最后一项贴底时，向上回滚3dp
	private void initScrollListener() {
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
					case SCROLL_STATE_IDLE:
						LayoutManager lm = getLayoutManager();
						// The cast requires a LinearLayoutManager or a subclass of it. Any other
						// layout manager, or none, fails here when a scroll stops.
						LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
						// For example, with 20 items this runs only when position 19 is the last
						// visible one.
						if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
							View childAt = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
							// The last child is flush when its bottom equals the list height.
							// After the 3dp scroll that equality no longer holds, so the next idle
							// state does not scroll again.
							if (childAt != null && (childAt.getBottom() == recyclerView.getHeight())) {
								smoothScrollBy(0, -DisplayUtils.dpToPx(getContext(), 3.0F));
							}
						}
						break;
				}
			}
		});
	}

	// 每次刷新自动判断是否显示EmptyView
	private AdapterDataObserver dataObserver = new AdapterDataObserver() {
		// Reached by full notifyDataSetChanged and, via the overrides below, by item-range
		// inserts and removals.
		@Override
		public void onChanged() {
			// Nothing changes when the adapter or the empty view is null. At zero items the list
			// itself goes GONE and the empty view is shown.
			Adapter adapter = getAdapter();
			if (adapter != null && emptyView != null) {
				if (adapter.getItemCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					setVisibility(View.VISIBLE);
				}
			}
		}

		// Item changes and moves keep the count, so only inserts and removals need this re-check.
		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			onChanged();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			onChanged();
		}
	};

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered first so that its later changes no longer toggle
		// visibility.
		final Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(dataObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(dataObserver);
		}

		// Checks the count immediately. With a null adapter this does nothing, and both views keep
		// their last visibility.
		dataObserver.onChanged();
	}

	public View getEmptyView() {
		return emptyView;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}
}
