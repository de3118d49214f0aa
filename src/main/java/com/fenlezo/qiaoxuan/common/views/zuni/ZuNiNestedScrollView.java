/*
 * Gives a NestedScrollView an elastic overscroll. When a drag starts at, or reaches, the top or
 * bottom edge, dragging further past that edge moves the first child by half the finger travel. On
 * release or cancel the child is put back at its resting bounds with a short slide.
 * onFinishInflate captures the child, onLayout records its resting bounds, and dispatchTouchEvent
 * moves the child relative to those bounds, always passing the event on for normal scrolling.
 */
package com.fenlezo.qiaoxuan.common.views.zuni;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class ZuNiNestedScrollView extends NestedScrollView {

	/**
	 * First child at inflation time; if there was none, the touch handling falls straight through
	 * to the parent class.
	 */
	private View contentView;

	private float startY;
	/**
	 * Resting bounds, refreshed after each layout; both the pull and the snap-back place the child
	 * relative to them.
	 */
	private Rect originalRect = new Rect();
	private boolean atTopOnDown = false;
	private boolean atBottomOnDown = false;
	private boolean isPulling = false;

	public ZuNiNestedScrollView(Context context) {
		super(context);
	}

	public ZuNiNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZuNiNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView != null) {
			originalRect.set(contentView.getLeft(), contentView.getTop(),
					contentView.getRight(), contentView.getBottom());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (contentView == null) {
			return super.dispatchTouchEvent(event);
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				atTopOnDown = isAtTop();
				atBottomOnDown = isAtBottom();
				startY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (atTopOnDown || atBottomOnDown) {
					float moveY = event.getY();
					int childOffset = (int) (moveY - startY);
					// The pull works only away from the edge that was reached; when content fits
					// entirely, both flags are true and either direction pulls.
					boolean isNeedToClip = (atTopOnDown && childOffset > 0)
							|| (atBottomOnDown && childOffset < 0)
							|| (atBottomOnDown && atTopOnDown);
					if (isNeedToClip) {
						// Example: a 100 px downward drag from the top moves the child 50 px.
						childOffset = (int) (childOffset * 0.5f);
						contentView.layout(originalRect.left,
								originalRect.top + childOffset,
								originalRect.right,
								originalRect.bottom + childOffset);
						isPulling = true;
					}
				} else {
					// A drag that did not start at an edge keeps re-sampling its start point and
					// edge state, so the pull begins where scrolling reaches the edge.
					startY = event.getY();
					atTopOnDown = isAtTop();
					atBottomOnDown = isAtBottom();
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (isPulling) {
					// The animation is built from the pulled top before the layout is reset, so
					// the child visibly slides back over 300 ms.
					TranslateAnimation ta = new TranslateAnimation(0, 0,
							contentView.getTop(), originalRect.top);
					ta.setDuration(300);
					contentView.startAnimation(ta);

					contentView.layout(originalRect.left, originalRect.top,
							originalRect.right, originalRect.bottom);

					atTopOnDown = false;
					atBottomOnDown = false;
					isPulling = false;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isAtTop() {

		boolean isAtTop = getScrollY() == 0;
		boolean isAtTop2 = contentView.getHeight() < getHeight() + getScrollY();

		return isAtTop || isAtTop2;
	}

	private boolean isAtBottom() {

		// Example: a 1000 px child in a 400 px view is at the bottom once scrollY reaches 600; a
		// child shorter than the view always counts as at the bottom.
		boolean isAtBottom = contentView.getHeight() <= getHeight() + getScrollY();
		return isAtBottom;
	}
}
