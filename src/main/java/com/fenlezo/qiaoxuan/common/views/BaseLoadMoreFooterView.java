/*
 * A list footer that shows one of four sublayouts through showState: loading, session-no-more,
 * no-more or error. A separate int state, set through setState, rotates the progress arrow and
 * updates its text as the state changes. showSessionNoMore and showNoMore replace footerText,
 * which setState displays for states 0 and 1. A click on the error layout forwards to the
 * OnErrListener, if one is set.
 */
package com.fenlezo.qiaoxuan.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;

/**
 * 默认的加载更多
 */
public class BaseLoadMoreFooterView extends FrameLayout {
	public LinearLayout loadingLayout, sessionNoMoreLayout, noMoreLayout, errLayout;
	private OnErrListener errListener;
	public enum STATE {
		LOADING, SESSION_NO_MORE, NO_MORE, ERR
	}

	/**
	 * Each branch makes exactly one of the four layouts visible and hides the other three.
	 */
	public void showState(STATE state) {
		switch (state) {
			case LOADING:
				showLoading();
				break;
			case SESSION_NO_MORE:
				showSessionNoMore();
				break;
			case NO_MORE:
				showNoMore();
				break;
			case ERR:
				showErr();
				break;
		}
	}

	public BaseLoadMoreFooterView(Context context) {
		super(context);
		initView(context, null);
	}

	public BaseLoadMoreFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public BaseLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	public ImageView progressView;
	public TextView contentText;

	/**
	 * rotateUp turns the arrow 0→180 degrees around its centre. rotateDown continues 180→360,
	 * which brings it back to its starting orientation.
	 */
	private final RotateAnimation rotateUp = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	private final RotateAnimation rotateDown = new RotateAnimation(180, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	private RotateAnimation currentAnimation;


	/**
	 * Set through setState. The code reacts only to the values 0 to 3.
	 */
	private int state = 0;
	private String loadingText = "loading more";
	/**
	 * Replaced in initView by a string resource and switched again by showSessionNoMore and
	 * showNoMore.
	 */
	private String footerText = "no more";

	protected void initView(Context context, AttributeSet attrs) {
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot set to true, the returned view is this FrameLayout, so the lookups
		// below search the inflated children.
		View itemView = inflater.inflate(R.layout.item_load_more_default, this, true);
		sessionNoMoreLayout = (LinearLayout)itemView.findViewById(R.id.ll_session_nomore);
		contentText = (TextView) itemView.findViewById(R.id.tv_content);
		progressView = (ImageView) itemView.findViewById(R.id.progress_view);
		loadingLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading);
		noMoreLayout = (LinearLayout) itemView.findViewById(R.id.ll_nomore);
		errLayout = (LinearLayout) itemView.findViewById(R.id.ll_err);
		footerText = context.getString(R.string.app_no_more_data);
	}

	public int getState() {
		return state;
	}

	/**
	 * If the progress view is missing or gone, the state is only recorded. Otherwise 1→2 rotates
	 * the arrow up, and 2→3, 2→0 or 2→1 rotates it down. For example, 1→2→0 turns the arrow up and
	 * back, then shows footerText. Any other value, such as 5, is stored without touching a view.
	 */
	public void setState(int newState) {
		if (progressView == null || progressView.getVisibility() == View.GONE) {
			this.state = newState;
			return;
		}
		if (newState == 2) {
			contentText.setText(R.string.app_release_to_next);
			if (this.state == 1) {
				currentAnimation = rotateUp;
				currentAnimation.setDuration(500);
				progressView.setAnimation(currentAnimation);
				currentAnimation.start();
				currentAnimation.setFillAfter(true);
			}
		} else if (newState == 3) {
			if (this.state == 2){
				currentAnimation = rotateDown;
				currentAnimation.setDuration(500);
				progressView.setAnimation(currentAnimation);
				currentAnimation.start();
				currentAnimation.setFillAfter(true);
			}
			contentText.setText(R.string.app_changing_to_next);
		} else if (newState == 0 || newState == 1) {
			if (this.state == 2){
				currentAnimation = rotateDown;
				currentAnimation.setDuration(500);
				progressView.setAnimation(currentAnimation);
				currentAnimation.start();
				currentAnimation.setFillAfter(true);
			}
			contentText.setText(footerText);
		}
		this.state = newState;
	}

	/**
	 * @decription 返回下边距
	 */
	public int getBottomMargin() {
		// The cast holds only while sessionNoMoreLayout's parent is a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sessionNoMoreLayout.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * @decription 设置下边距，负值时忽略
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sessionNoMoreLayout.getLayoutParams();
		lp.bottomMargin = height;
		// Reassigning the params makes the changed margin take effect in the next layout pass.
		sessionNoMoreLayout.setLayoutParams(lp);
	}

	private void showLoading() {
		loadingLayout.setVisibility(VISIBLE);
		sessionNoMoreLayout.setVisibility(GONE);
		noMoreLayout.setVisibility(GONE);
		errLayout.setVisibility(GONE);
	}

	private void showSessionNoMore() {
		footerText = getContext().getString(R.string.app_pull_to_next);
		loadingLayout.setVisibility(GONE);
		sessionNoMoreLayout.setVisibility(VISIBLE);
		noMoreLayout.setVisibility(GONE);
		errLayout.setVisibility(GONE);
	}

	private void showNoMore() {
		footerText = getContext().getString(R.string.app_no_more_data);
		loadingLayout.setVisibility(GONE);
		sessionNoMoreLayout.setVisibility(GONE);
		noMoreLayout.setVisibility(VISIBLE);
		errLayout.setVisibility(GONE);
	}

	private void showErr() {
		loadingLayout.setVisibility(GONE);
		sessionNoMoreLayout.setVisibility(GONE);
		noMoreLayout.setVisibility(GONE);
		errLayout.setVisibility(VISIBLE);
		// The listener field is read at click time, so a listener set after showErr still receives
		// the retry.
		errLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (errListener != null) {
					errListener.onRetry();
				}
			}
		});
	}

	public void setOnErrListener(OnErrListener errListener) {
		this.errListener =  errListener;
	}

	public interface OnErrListener {
		void onRetry();
	}
}
