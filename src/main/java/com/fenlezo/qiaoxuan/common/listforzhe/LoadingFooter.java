/*
 * Footer view whose parts are ViewStubs in common_list_footer. Each part is inflated the first
 * time its state is entered and is shown or hidden after that. setState records the new state,
 * hides the parts that already exist, and shows the part for that state; FavorSuggest, NoMore and
 * TheEnd share the end view. Asking for the current state again returns at once.
 */
package com.fenlezo.qiaoxuan.common.listforzhe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import unnamed.ScreenInfo;

public class LoadingFooter extends LinearLayout {
	public enum State {
		Normal, TheEnd, Loading, NoData, NoMore, ClickLoadMore,FavorSuggest
	}

	/**
	 * Starts as Normal, so the setState(Normal) call in initView returns early, and a new footer
	 * shows no inflated part until another state is set.
	 */
	protected State state = State.Normal;
	public View loadingView;
	public View noDataView;
	public View endView;
	public View errorView;
	public View clickLoadMoreView;
	private ProgressFooter progressBar;
	private TextView tipText;

	public LoadingFooter(Context context) {
		super(context);
		initView(context);
	}

	public LoadingFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadingFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {
		inflate(context, R.layout.common_list_footer, this);
		setOnClickListener(null);
		setState(State.Normal, true);
	}

	public State getState() {
		return state;
	}

	public void setState(State status) {
		setState(status, true);
	}

	public void setState(final State status, boolean showView) {
		// Because of this early return, calling with the same state but a different showView
		// leaves visibility unchanged.
		if (state == status)
			return;
		state = status;
		switch (status) {

		case ClickLoadMore:
			if (null != loadingView) {
				loadingView.setVisibility(View.GONE);
			}
			if (null != endView) {
				endView.setVisibility(View.GONE);
			}

			if (null != noDataView) {
				noDataView.setVisibility(View.GONE);
			}
			if (null != errorView) {
				errorView.setVisibility(View.GONE);
			}

			// Inflating a ViewStub replaces it in the layout, so later findViewById calls for the
			// stub would find nothing; the null check makes sure each stub is inflated only once.
			if (null == clickLoadMoreView) {
				clickLoadMoreView = ((ViewStub) findViewById(R.id.end_no_click_load_more)).inflate();
				clickLoadMoreView.getLayoutParams().width = ScreenInfo.screenWidth;
			} else {
				clickLoadMoreView.setVisibility(View.VISIBLE);
			}
			// This final call decides visibility: with showView false the view stays hidden even
			// though the state is recorded.
			clickLoadMoreView.setVisibility(showView ? View.VISIBLE : View.GONE);
			break;

		// Normal hides every part that has been inflated and inflates nothing.
		case Normal:
			setOnClickListener(null);

			if (null != loadingView) {
				loadingView.setVisibility(View.GONE);
			}
			if (null != endView) {
				endView.setVisibility(View.GONE);
			}

			if (null != noDataView) {
				noDataView.setVisibility(View.GONE);
			}
			if (null != errorView) {
				errorView.setVisibility(View.GONE);
			}
			if (null != clickLoadMoreView) {
				clickLoadMoreView.setVisibility(View.GONE);
			}

			break;
		case Loading:
			setOnClickListener(null);

			if (null != endView) {
				endView.setVisibility(View.GONE);
			}
			if (null != noDataView) {
				noDataView.setVisibility(View.GONE);
			}
			if (null != errorView) {
				errorView.setVisibility(View.GONE);
			}

			if (null != clickLoadMoreView) {
				clickLoadMoreView.setVisibility(View.GONE);
			}

			if (null == loadingView) {
				// progressBar and tipText are looked up only on this first inflation and are
				// reused on every later Loading state.
				loadingView = ((ViewStub) findViewById(R.id.loading_viewstub)).inflate();
				progressBar = (ProgressFooter) loadingView.findViewById(R.id.progress_bar);
				tipText = (TextView) loadingView.findViewById(R.id.tv_empty_tip);
			} else {
				loadingView.setVisibility(View.VISIBLE);
			}
			loadingView.getLayoutParams().width = ScreenInfo.screenWidth;
			loadingView.setVisibility(showView ? View.VISIBLE : View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// The tip text is set again on each entry into Loading.
			tipText.setText("努力加载中...");
			break;
		case NoData:
			if (null != loadingView) {
				loadingView.setVisibility(View.GONE);
			}
			if (null != endView) {
				endView.setVisibility(View.GONE);
			}

			if (null == noDataView) {
				noDataView = ((ViewStub) findViewById(R.id.end_notata)).inflate();
				// The no-data view is sized to the full screen height as well as its width.
				noDataView.getLayoutParams().height = ScreenInfo.screenHeight;
				noDataView.getLayoutParams().width = ScreenInfo.screenWidth;
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
			noDataView.setVisibility(showView ? View.VISIBLE : View.GONE);
			break;

		// These three cases fall through to share the same end view and handling.
		case FavorSuggest:
		case NoMore:
		case TheEnd:
			setOnClickListener(null);
			if (null != loadingView) {
				loadingView.setVisibility(View.GONE);
			}

			if (null != noDataView) {
				noDataView.setVisibility(View.GONE);
			}

			if (null == endView) {
				endView = ((ViewStub) findViewById(R.id.end_viewstub)).inflate();
				endView.getLayoutParams().width = ScreenInfo.screenWidth;
			} else {
				endView.setVisibility(View.VISIBLE);
			}

			if (null != errorView) {
				errorView.setVisibility(View.GONE);
			}

			if (null != clickLoadMoreView) {
				clickLoadMoreView.setVisibility(View.GONE);
			}

			// As in the other cases, showView decides the end view's final visibility after it is
			// inflated or re-shown.
			endView.setVisibility(showView ? View.VISIBLE : View.GONE);
			break;
		default:
			break;
		}
	}
}
