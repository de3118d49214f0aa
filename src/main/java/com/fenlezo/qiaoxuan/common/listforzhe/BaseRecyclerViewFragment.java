/*
 * Base fragment for RecyclerView lists built on BaseDataLoadedFragment. It registers itself as the
 * layout's load-error listener, records when each load finishes, and passes total counts to an
 * optional float tool. The error, empty and no-more callbacks set load state 1003 whichever branch
 * runs. Retry checks the network first, then either restarts loading under state 1002 or shows a
 * toast and sets state 1005.
 */
package com.fenlezo.qiaoxuan.common.listforzhe;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.fenlezo.qiaoxuan.common.fragment.BaseDataLoadedFragment;
import com.fenlezo.qiaoxuan.common.views.BaseLayout;
import com.fenlezo.qiaoxuan.common.views.FloatToolsController;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.AppUtils;
import unnamed.NetworkUtils;

/**
 * 基于BaseDataLoadedFragment封装的RecyclerVieW的Fragment基类
 */
public abstract class BaseRecyclerViewFragment extends BaseDataLoadedFragment implements BaseLayout.OnLoadErrorListener {
	protected RecyclerView recyclerView;
	/**
	 * Milliseconds since the epoch when onDataLoaded last ran; 0 until the first load completes.
	 */
	protected long lastLoadTime = 0;
	protected BaseRecyclerAdapter adapter;
	protected FloatToolsController floatTools;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// baseLayout is dereferenced right after super.onActivityCreated, so it must exist by
		// then.
		baseLayout.setOnLoadErrorListener(BaseRecyclerViewFragment.this);
	}

	@Override
	protected void onPageChanged(int currentPage) {

	}


	@Override
	protected void onDataLoaded(List dataList, int nextCursor, int totalCounts, boolean isLastPage) {
		lastLoadTime = System.currentTimeMillis();
		if(floatTools != null){
			// The float tool is optional; without it the total count is dropped.
			floatTools.setTotalCounts(totalCounts);
		}
	}

	/**
	 * 检查Adapter是否null或者数据为空
	 */
	private boolean isDataEmpty() {
		// Counts data rows only: 12 items with 1 header and 1 footer leave 10, so the list is not
		// empty. A null adapter counts as empty.
		return null == adapter || adapter.getItemCount() - adapter.getHeaderCount() - adapter.getFooterCount() == 0;
	}


	@Override
	protected void onLoadErrorWithCode(String errorMsg, Throwable ex, int errorCode) {
		if (isDataEmpty()) {
			baseLayout.setLoadStats(1003);
		} else {
			baseLayout.setLoadStats(1003);
		}
	}

	@Override
	protected void onLoadFailed(String errorMsg, Throwable ex) {
		baseLayout.setLoadStats(1003);
	}

	@Override
	protected void onEmptyState() {
		if (isDataEmpty()) {
			baseLayout.setLoadStats(1003);
		} else {
			baseLayout.setLoadStats(1003);
		}
	}

	@Override
	protected void onNoMoreData() {
		if (isDataEmpty()) {
			baseLayout.setLoadStats(1003);
		} else {
			baseLayout.setLoadStats(1003);
		}
	}

	/**
	 * 从错误界面重新加载
	 */
	@Override
	public void onAgainRefresh() {
		if (NetworkUtils.isNetworkAvailable()) {
			// Skips the call while a load is in progress, so repeated retries do not start
			// overlapping requests.
			if (!isLoading()) {
				startLoading();
			}
		} else {
			AppUtils.showToast(getActivity(), "亲，请检查您的网络连接~");
			baseLayout.setLoadStats(1005);
		}
	}

	/**
	 * 开始加载网络数据
	 */
	public void startLoading() {
		// The loading state is shown before loadData starts the request.
		baseLayout.setLoadStats(1002);
		loadData();
	}

}
