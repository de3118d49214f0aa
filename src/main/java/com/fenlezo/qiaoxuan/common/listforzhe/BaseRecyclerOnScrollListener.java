/*
 * Drives load-more for a RecyclerView. onScrolled records the first and last visible positions,
 * the child count and the item count for the layout manager in use, and onScrollStateChanged reads
 * those fields once scrolling stops to decide whether to load. A load check goes through
 * checkLoadMore and updateFooterState, which act only when the recyclerView field is a
 * HeaderAndFooterRecyclerView: they show a Loading footer and call the subclass's loadMore, or
 * show an end footer once isTheEnd is set. Because the two callbacks share these fields, a load
 * check depends on an earlier onScrolled call having filled them.
 */
package com.fenlezo.qiaoxuan.common.listforzhe;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * BaseRecyclerOnScrollListener是控制项目中Recyclerview的加载更多逻辑的类
 */
public abstract class BaseRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
	protected int lastVisiblePosition;
	protected int firstVisiblePosition;
	protected int childCount;
	protected int itemCount;
	//是否已加载到最后一页
	public boolean isTheEnd = false;
	protected LayoutManagerType layoutManagerType;
	private Context context;
	/**
	 * Only read in this class; checkLoadMore and updateFooterState do nothing while it is null.
	 */
	protected BaseRecyclerView recyclerView;

	public BaseRecyclerOnScrollListener(Context context) {
		this.context = context;
	}

	public enum LayoutManagerType {
		LinearLayout, StaggeredGridLayout, GridLayout
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// Fires when scrolling settles with the visible window within 10 items of the end: first
		// visible 30, 8 children and 45 items give 38 >= 35, so a load check runs. childCount > 0
		// means onScrolled has seen laid-out rows.
		if (childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && firstVisiblePosition + childCount >= itemCount - 10 && itemCount > 0) {
			checkLoadMore(recyclerView);
		}
	}

	//检查加载更多
	public void checkLoadMore(View recyclerView) {
		// Tests the field rather than the view parameter, so a null field makes the call a no-op.
		if (null != this.recyclerView) {
			updateFooterState();
		}
	}

	//更新加载更多的底部状态
	public void updateFooterState() {
		// The constructor's context is cast to Activity here, so it must be an Activity.
		if (null != recyclerView && recyclerView instanceof HeaderAndFooterRecyclerView) {
			if (!isTheEnd) {
				((HeaderAndFooterRecyclerView) recyclerView).setFooterViewState((Activity) context, LoadingFooter.State.Loading);
				loadMore();
			} else {
				((HeaderAndFooterRecyclerView) recyclerView).setFooterViewState((Activity) context, LoadingFooter.State.TheEnd);
			}
		}
	}

	/**
	 * Called only from updateFooterState, right after the footer is switched to Loading and only
	 * while isTheEnd is false.
	 */
	public abstract void loadMore();

	/**
	 * Empty hook that receives the values computed in onScrolled on every scroll event.
	 */
	public void onScrollUpdate(RecyclerView recyclerView, int firstVisibleItem, int visibleCount, int totalCount) {
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// The type is found on the first scroll and cached, so a layout manager swapped in later
		// is still read as the first type.
		if (layoutManagerType == null) {
			if (layoutManager instanceof LinearLayoutManager) {
				layoutManagerType = LayoutManagerType.LinearLayout;
			} else if (layoutManager instanceof GridLayoutManager) {
				layoutManagerType = LayoutManagerType.GridLayout;
			} else if (layoutManager instanceof StaggeredGridLayoutManager) {
				layoutManagerType = LayoutManagerType.StaggeredGridLayout;
			} else {
				throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
			}
		}

		switch (layoutManagerType) {
		case LinearLayout:
			lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
			firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			break;
		case StaggeredGridLayout:
			// Each span reports its own positions; the loops take the largest last and the
			// smallest first, e.g. last positions [10, 12] give 12.
			int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
			int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
			lastVisiblePosition = lastPositions[0];
			firstVisiblePosition = firstPositions[0];
			for (int position : lastPositions) {
				lastVisiblePosition = Math.max(lastVisiblePosition, position);
			}
			for (int position : firstPositions) {
				firstVisiblePosition = Math.min(firstVisiblePosition, position);
			}
			break;
		case GridLayout:
			lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
			firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
			break;

		}
		// getChildCount counts only the children currently laid out, while getItemCount is the
		// adapter's full size.
		childCount = layoutManager.getChildCount();
		itemCount = layoutManager.getItemCount();
		onScrollUpdate(recyclerView, firstVisiblePosition, childCount, itemCount);
	}
}
